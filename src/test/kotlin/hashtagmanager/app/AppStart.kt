package hashtagmanager.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The README's start command: runs the app under Robolectric from the launcher that the manifest declares, then
 * follows each activity that it starts, writing a PNG of each screen to target/screens/ and printing the texts shown.
 * Where a screen waits for the person (the first-run walkthrough), it taps Continue and closes the dialog that opens.
 * Then it starts the app from the launcher a second time, as the next run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * Relative to the working directory the tests run in.
     */
    private val screens = File("target/screens").apply { mkdirs() }
    private var shot = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Host.online(app)
        println("application: ${app.javaClass.name}")
        // Fails at once if the manifest declares no launcher activity.
        follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        println("next run")
        follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    private fun follow(launcher: Intent) {
        val parents = ArrayDeque<Pair<Activity, Intent>>()
        var intent: Intent?
        var activity = launch(launcher)
        // At most 16 screens per run, so screens that keep starting each other cannot loop
        // forever.
        val last = shot + 16
        while (shot < last) {
            waitFor(activity)
            show(activity.javaClass.simpleName, activity.window.decorView)
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing) {
                show("${activity.javaClass.simpleName}-dialog", dialog.window!!.decorView)
                // Cancelling runs the dialog's cancel listener; the idle that follows lets its
                // callbacks run.
                dialog.cancel()
                shadowOf(Looper.getMainLooper()).idle()
            }
            intent = shadowOf(activity).nextStartedActivity
            if (intent != null) {
                // A finishing activity is not kept as a parent, since it can no longer take a
                // result.
                if (!activity.isFinishing) parents.addLast(activity to intent)
                activity = launch(intent)
                continue
            }
            val next = activity.findViewById<View>(R.id.continue_bt)
            if (!activity.isFinishing && next != null && next.visibility == View.VISIBLE) {
                next.performClick()
                continue
            }
            // The finished child reports RESULT_OK to the screen that started it, and following
            // goes back there.
            if (activity.isFinishing && parents.isNotEmpty()) {
                val (parent, started) = parents.removeLast()
                shadowOf(parent).receiveResult(started, Activity.RESULT_OK, null)
                activity = parent
                continue
            }
            // Nothing was started, there is no Continue button and no parent is waiting: this run
            // is over.
            break
        }
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Background work (config fetch, backend calls, the time server) finishes in real time. */
    private fun waitFor(activity: Activity) {
        for (wait in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing) break
            // A showing dialog ends the wait only after more than 20 rounds, about 4 seconds.
            if (ShadowDialog.getLatestDialog()?.isShowing == true && wait > 20) break
            Thread.sleep(100)
        }
    }

    private fun show(name: String, root: View) {
        shot++
        println("screen $shot: $name")
        texts(root).forEach { println("  text: $it") }
        // A view that was never laid out has no size, and a bitmap cannot be made with zero width
        // or height.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The two-digit number keeps the files sorted in the order shown, as in
            // 03-SplashActivity.png.
            File(screens, "%02d-%s.png".format(shot, name)).outputStream()
                .use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}

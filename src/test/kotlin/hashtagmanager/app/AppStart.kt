package hashtagmanager.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command: runs the app under Robolectric from the launcher that the manifest declares, then
 * follows each activity that it starts, writing a PNG of each screen to target/screens/ and printing the texts shown.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Host.online(app)
        println("application: ${app.javaClass.name}")
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val screens = File("target/screens").apply { mkdirs() }
        var step = 0
        while (intent != null && step < 8) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Background work (config fetch, backend calls, the time server) finishes in real time.
            for (wait in 0 until 300) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                if (shadowOf(activity).peekNextStartedActivity() != null) break
                Thread.sleep(100)
            }
            step++
            val root = activity.window.decorView
            println("screen $step: ${type.simpleName}")
            texts(root).forEach { println("  text: $it") }
            if (root.width > 0 && root.height > 0) {
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File(screens, "%02d-%s.png".format(step, type.simpleName)).outputStream()
                    .use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

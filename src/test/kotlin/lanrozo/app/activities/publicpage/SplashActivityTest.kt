/*
 * Runs SplashActivity from a launcher intent with the host online and steps the main looper until
 * it starts a screen or shows a dialog, then checks the outcome. A first run goes to the
 * walkthrough; once the walkthrough id is marked seen, the splash goes home, carrying the deep
 * link that makes home open the message center. With appWorking set to "N" the splash stops at a
 * dialog with the configured message.
 */
package lanrozo.app.activities.publicpage

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import hashtagmanager.app.Host
import hashtagmanager.app.waitUntil
import lanrozo.app.App
import lanrozo.app.activities.homepage.HomePageActivity
import lanrozo.app.activities.messagecenter.MessageCenterActivity
import lanrozo.app.activities.walkthrough.WalkthroughActivity
import lanrozo.app.enums.PageDeepLinks
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.RemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /** Runs the splash from the launcher until it opens a screen or shows a dialog. */
    private fun runSplash(intent: Intent = Intent(App.instance, SplashActivity::class.java)): SplashActivity {
        Host.online(RuntimeEnvironment.getApplication())
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // At most 200 rounds of 100 ms looper time plus a 50 ms real sleep; the check comes first,
        // and peekNextStartedActivity leaves the intent queued for the test.
        for (wait in 0 until 200) {
            if (shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog()?.isShowing == true) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        return splash
    }

    @Test
    fun firstRunFetchesTheConfigAndOpensTheWalkthrough() {
        val started = shadowOf(runSplash()).peekNextStartedActivity()
        assertEquals(WalkthroughActivity::class.java.name, started?.component?.className)
    }

    @Test
    fun aLaterRunGoesStraightHomeWhichOpensTheDeepLinkedMessageCenter() {
        // Marks the current walkthrough id as seen so the splash skips it; the !! fails if
        // RemoteConfig gives no walkthrough info.
        AppPreferences.markAlternateSeen(RemoteConfig.getWalkthroughInfo()!!.id)
        val splash = runSplash(Intent(App.instance, SplashActivity::class.java)
            .putExtra(PageDeepLinks.KEY, PageDeepLinks.MESSAGE_CENTER.value))
        // The intent is consumed here and then used to build home, so home receives the deep-link
        // extra.
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(HomePageActivity::class.java.name, home?.component?.className)
        // The splash finishes itself after handing off to home.
        assertTrue(waitUntil { splash.isFinishing })

        val homePage = Robolectric.buildActivity(HomePageActivity::class.java, home).setup().get()
        assertEquals(MessageCenterActivity::class.java.name, shadowOf(homePage).nextStartedActivity?.component?.className)
    }

    @Test
    fun appWorkingNoBlocksTheAppWithItsMessage() {
        // The splash reads these defaults: appWorking "N" blocks the app and appWorkingMessage is
        // the text it shows.
        App.instance.mFirebaseRemoteConfig.setDefaultsAsync(mapOf<String, Any>("appWorking" to "N", "appWorkingMessage" to "Back soon"))
        val splash = runSplash()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Back soon", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertNull(shadowOf(splash).peekNextStartedActivity())

        // The positive button closes the splash, which the finishing check confirms.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
    }
}

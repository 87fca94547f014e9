/*
 * Drives WebViewActivity under Robolectric with an intent that carries url and title extras. It
 * checks what the activity loads and shows, and how its WebViewClient routes links. It also checks
 * that both the toolbar home view and the android home menu item finish the activity. The client
 * is read from the WebView's shadow, and shouldOverrideUrlLoading is called directly, so no page
 * is fetched. Started activities are read back from the activity's shadow queue.
 */
package lanrozo.app.activities.webview

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import hashtagmanager.app.R
import hashtagmanager.app.idle
import hashtagmanager.app.views
import lanrozo.app.App
import lanrozo.app.customview.MyProgressDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** The web view that settings and the message center open. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun loadsThePageKeepsItsHostSendsOtherHostsOutsideAndRcBlocksAll() {
        val intent = Intent(App.instance, WebViewActivity::class.java)
            .putExtra("url", "https://example.org/terms").putExtra("title", "Terms")
        // setup() runs the activity through create, start and resume, so the page has already been
        // requested before the first assertion.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val web = activity.findViewById<WebView>(R.id.web_view)
        assertEquals("https://example.org/terms", shadowOf(web).lastLoadedUrl)
        assertEquals("Terms", activity.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.tv_title).text.toString())

        val client = shadowOf(web).webViewClient
        // A link on the same host returns false, so the WebView loads it itself and no intent is
        // queued. A link to another host returns true and queues one ACTION_VIEW intent with that
        // URL.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/privacy"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example.net/page"))
        val outside = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals(Uri.parse("https://other.example.net/page"), outside.data)

        // With the remote-config default overrideUrlWebView set to 1, the client claims every URL,
        // on the same host or not, yet starts no activity.
        App.instance.mFirebaseRemoteConfig.setDefaultsAsync(mapOf<String, Any>("overrideUrlWebView" to 1))
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/privacy"))
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example.net/page"))
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.findViewById<View>(R.id.home).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPageThatFinishesAtOnceHidesTheSpinnerAndTheHomeItemGoesBack() {
        val intent = Intent(App.instance, WebViewActivity::class.java).putExtra("url", "https://example.org/terms")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val web = activity.findViewById<WebView>(R.id.web_view)
        // The spinner is shown by hand first, so the check below proves that onPageFinished hides
        // it, not that it was never shown.
        activity.showProgressInActivity()
        shadowOf(web).webViewClient.onPageFinished(web, "https://example.org/terms")
        idle()
        // Walks every view under the root container and requires that none is a visible
        // MyProgressDialog.
        assertTrue(views(activity.rootContainer()).none { it is MyProgressDialog && it.visibility == View.VISIBLE })

        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }
}

/*
 * Shows a URL passed in the intent extras inside a WebView, after clearing its cache, history and
 * cookies. onCreate reads the url, the toolbar mode and the view. onPostCreate, which runs after
 * onCreate, wires the clients, loads the page and hides the view behind a progress indicator. When
 * the page finishes, WebClientImpl strips the header and footer elements, reveals the view and
 * dismisses the progress. Link taps are cancelled, kept in the view or sent to another app,
 * depending on a remote config value and the link's host.
 */
package lanrozo.app.activities.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.RemoteConfigParam

class WebViewActivity : BaseActivity() {

    override fun hasAdBanner(): Boolean = false

    private lateinit var webView: WebView
    private lateinit var url: String

    /**
     * Returns the mode picked in onCreate from the "toolbarType" extra.
     */
    override fun getToolbarType(): ToolbarMode {
        return toolbarType
    }

    private lateinit var toolbarType: ToolbarMode

    @SuppressWarnings("deprecation")
    private fun clearCookies() {
        // API 22 and later clear cookies through CookieManager and flush them to storage; older
        // versions wrap the removal in a CookieSyncManager sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val manager = CookieSyncManager.createInstance(App.instance)
            manager.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            manager.stopSync()
            manager.sync()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // A missing extra leaves the url empty.
        url = intent.extras?.getString("url") ?: ""
        // Picks the first mode whose type equals the extra; when the extra is missing it is
        // compared as "", and no match falls back to TITLE.
        toolbarType = ToolbarMode.values().firstOrNull {
            it.type == (intent.extras?.getString("toolbarType") ?: "")
        } ?: ToolbarMode.TITLE
        webView = findViewById(R.id.web_view)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar home arrow goes through the normal back handling, and the item is still
        // passed to super.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private class WebChromeClientImpl : WebChromeClient()

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        webView.webViewClient = WebClientImpl()
        webView.webChromeClient = WebChromeClientImpl()
        webView.settings.javaScriptEnabled = true
        /**
         * Cache, history and cookies are cleared before loadUrl, so the page loads without earlier
         * session state.
         */
        webView.clearCache(true)
        webView.clearHistory()
        clearCookies()
        webView.loadUrl(url)
        showProgressInActivity()
        /**
         * The view stays hidden until onPageFinished makes it visible, with the progress indicator
         * showing in the meantime.
         */
        webView.visibility = View.GONE
        /**
         * Force dark is set only where the WebView supports it, and it follows the app's current
         * dark mode.
         */
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            if (GeneralKTUtil.isDarkModeActive()) {
                WebSettingsCompat.setForceDark(
                    webView.settings,
                    WebSettingsCompat.FORCE_DARK_ON
                )
            } else {
                WebSettingsCompat.setForceDark(
                    webView.settings,
                    WebSettingsCompat.FORCE_DARK_OFF
                )
            }
        }
        title = intent.extras?.getString("title") ?: getString(R.string.app_name_)
    }

    private inner class WebClientImpl : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            // Each script runs in the loaded page and removes the element with id header, then the
            // one with id footer.
            view.loadUrl("javascript:document.getElementById('header').parentElement.removeChild(document.getElementById('header'));")
            view.loadUrl("javascript:document.getElementById('footer').parentElement.removeChild(document.getElementById('footer'));")
            view.visibility = View.VISIBLE
            dismissProgressInActivity()
        }

        // Links on the start page's host stay in the WebView; others open externally
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Any positive remote value cancels every link: returning true stops the WebView from
            // loading the link, and no external app is started.
            if (RemoteConfigParam.OverrideUrlWebView.instance.value > 0) {
                return true
            }
            // Compares only hosts: a link to another path on the start page's host returns false,
            // so the WebView loads it, while a different subdomain counts as external.
            if (Uri.parse(url).host == Uri.parse(this@WebViewActivity.url).host) {
                return false
            }
            // Other links go to ACTION_VIEW, and true is returned whether or not an app opened
            // them.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // no installed app handles the link, so it is not followed
            }
            return true
        }
    }
}

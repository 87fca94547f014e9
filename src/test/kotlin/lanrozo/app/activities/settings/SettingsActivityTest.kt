/*
 * Drives SettingsActivity and DonateUsActivity for an unpaid user by clicks. Settings items are
 * found by their header text, each click is followed by idle, and the outcome is read from the
 * next started intent, the latest dialog or the fragment list. The donate test posts SKU details
 * into the shared AppComponents live data and reads the prices the buttons show.
 */
package lanrozo.app.activities.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.android.billingclient.api.SkuDetails
import dravirio.soc.src.AppComponents
import dravirio.soc.src.buypage.BuyProDialogFragment
import hashtagmanager.app.R
import hashtagmanager.app.idle
import hashtagmanager.app.views
import lanrozo.app.activities.webview.WebViewActivity
import lanrozo.app.billing.BillingHelper
import lanrozo.app.customview.SettingsListItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The settings items and the donate screen, unpaid. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun eachSettingsItemDoesItsAction() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        // Items are keyed by their visible header text, which the click helper looks up through
        // the string resource.
        val items = views(settings.window.decorView).filterIsInstance<SettingsListItemView>()
            .associateBy { it.findViewById<TextView>(R.id.tv_text_header).text.toString() }
        // The click goes to the item's main_content child, not the item view, and idle lets the
        // resulting work run.
        val click = { text: Int -> items.getValue(settings.getString(text)).findViewById<View>(R.id.main_content).performClick(); idle() }
        // Takes the intent off the queue, so each started activity is checked once.
        val started = { text: Int -> click(text); shadowOf(settings).nextStartedActivity }

        // FAQ, terms and privacy open in the app's web view with their RC urls and the item's title.
        for ((text, url) in listOf(R.string.faq to "https://example.com/faq", R.string.terms to "https://example.com/terms",
                R.string.privacy to "https://example.com/privacy")) {
            val page = started(text)
            assertEquals(WebViewActivity::class.java.name, page.component!!.className)
            assertEquals(url, page.getStringExtra("url"))
            assertEquals(settings.getString(text), page.getStringExtra("title"))
        }
        // Manage subscriptions and rate open the store.
        started(R.string.manage_subs).let {
            // Manage subscriptions sends a plain view intent to the store's subscriptions page.
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://play.google.com/store/account/subscriptions", it.dataString)
        }
        // Rate opens the store page named by the app's package.
        assertEquals("market://details?id=${settings.packageName}", started(R.string.rate).dataString)

        // Restore: nothing bought on this device.
        click(R.string.restore_subs)
        // With nothing bought, restore shows the first restore message.
        val restore = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(settings.getString(R.string.restore_subs_message_1),
            restore.findViewById<TextView>(android.R.id.message)!!.text.toString())
        restore.dismiss()

        // Upgrade opens the pro page.
        click(R.string.upgrade_to_pro)
        // Upgrade adds a BuyProDialogFragment to the settings screen's fragments.
        assertTrue(settings.supportFragmentManager.fragments.any { it is BuyProDialogFragment })

        // The theme choice starts on the system default; picking Dark turns night mode on.
        click(R.string.choose_theme)
        val theme = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 2 is the system default; position 1, picked next, is Dark.
        assertEquals(2, theme.listView.checkedItemPosition)
        theme.listView.performItemClick(null, 1, 1L)
        idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // Picking an entry closes the theme dialog.
        assertFalse(theme.isShowing)
    }

    @Test
    fun theDonateButtonsShowTheStorePricesAndLeaveTheAppUnpaid() {
        val donate = Robolectric.buildActivity(DonateUsActivity::class.java).setup().get()
        // Prices are given by the SKU details' price strings; for example 2990000 micros is 2.99
        // dollars, matching "$2.99".
        AppComponents.getInstance().getInAppSkuDetails().setValue(mutableMapOf(
            "hm_donate_3" to SkuDetails("""{"productId":"hm_donate_3","type":"inapp","price":"$2.99","price_amount_micros":2990000,"price_currency_code":"USD"}"""),
            "hm_donate_10" to SkuDetails("""{"productId":"hm_donate_10","type":"inapp","price":"$9.99","price_amount_micros":9990000,"price_currency_code":"USD"}""")))
        idle()
        assertEquals("$2.99", donate.findViewById<TextView>(R.id.tv_dollar3).text.toString())
        assertEquals("$9.99", donate.findViewById<TextView>(R.id.tv_dollar10).text.toString())

        donate.findViewById<View>(R.id.bt_donate3).performClick()
        idle()
        // After the click, billing is still reported as unavailable.
        assertFalse(BillingHelper.isAvailable())
    }
}

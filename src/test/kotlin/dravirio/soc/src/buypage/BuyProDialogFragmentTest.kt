package dravirio.soc.src.buypage

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.SkuDetails
import dravirio.soc.src.AppComponents
import hashtagmanager.app.R
import hashtagmanager.app.idle
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.billing.BillingHelper
import lanrozo.app.util.RemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The pro page shows the RC feature pages and the products the billing layer holds; buying ends unpaid. */
@RunWith(RobolectricTestRunner::class)
class BuyProDialogFragmentTest {

    /**
     * A subscription as Play billing describes it in JSON; an empty trial means the product has no
     * free trial.
     */
    private fun sku(id: String, price: String, micros: Long, period: String, trial: String = "") = SkuDetails(
        """{"productId":"$id","type":"subs","price":"$price","price_amount_micros":$micros,"price_currency_code":"USD",""" +
            """"subscriptionPeriod":"$period","freeTrialPeriod":"$trial","title":"Pro","description":"Pro"}"""
    )

    @Test
    fun theProPageShowsTheFeaturePagesAndThePricesAndTrialOfTheProducts() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // Keyed by product id; these stand in for what the billing layer would have loaded from
        // the store.
        AppComponents.getInstance().getSubSkuDetails().setValue(mutableMapOf(
            "hm_pro_month_v2" to sku("hm_pro_month_v2", "$4.99", 4_990_000, "P1M"),
            "hm_pro_6_month_v2" to sku("hm_pro_6_month_v2", "$17.99", 17_990_000, "P6M"),
            "hm_pro_12_month_v3" to sku("hm_pro_12_month_v3", "$29.99", 29_990_000, "P1Y", "P1W")))

        BillingHelper.showProDialog(activity)
        // Lets the dialog's fragment transaction commit before it is looked up.
        idle()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>().single()
        val root = page.requireView()

        // One page per RC proFeatures feature, in order.
        assertEquals(RemoteConfig.getProFeatures().features.size, root.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        val titles = page.childFragmentManager.fragments.filterIsInstance<GPProDialogContentFragment>()
            .map { it.requireView().findViewById<TextView>(R.id.tv_title).text.toString() }
        assertEquals(RemoteConfig.getProFeatures().features.map { it.title }, titles)

        // Classic layout: month, six months, year, each with its price per month; the yearly trial heads the page.
        val price = { id: Int -> root.findViewById<android.view.View>(id).findViewById<TextView>(R.id.text_price).text.toString() }
        // Per month: 17.99 / 6 = 2.998, shown as $3.00; 29.99 / 12 = 2.499, shown as $2.50.
        assertEquals(listOf("$4.99", "$3.00", "$2.50"), listOf(price(R.id.price_item_first), price(R.id.price_item_second), price(R.id.price_item_third)))
        // The yearly product's P1W trial reads as a 1-week free trial.
        assertEquals(activity.getString(R.string.free_trial_period_format, "1-" + activity.getString(R.string.week)),
            root.findViewById<TextView>(R.id.app_name).text.toString())

        // Buying the year: the store gives nothing under Robolectric, so the app stays unpaid.
        root.findViewById<android.view.View>(R.id.price_item_third).performClick()
        idle()
        // Billing never connects here, so no purchase flow can start.
        assertFalse(BillingHelper.isAvailable())
        assertNotEquals(true, App.instance.proStatus.value)
        // A purchase that never starts leaves the page open.
        assertTrue(page.isAdded)
    }

    @Test
    fun theProPageOpensAgainAfterTheScreenThatShowedItWasRecreated() {
        val controller = Robolectric.buildActivity(BaseActivity::class.java).setup()
        BillingHelper.showProDialog(controller.get())
        idle()
        // A rotation while the page is open: the screen and its page are made anew, and the person closes the page.
        controller.recreate()
        idle()
        val activity = controller.get()
        // After recreation exactly one page exists, the restored one.
        activity.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>().single().dismiss()
        idle()

        BillingHelper.showProDialog(activity)
        idle()
        // A second show gives one page, not a leftover beside a new one.
        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>().size)
    }
}

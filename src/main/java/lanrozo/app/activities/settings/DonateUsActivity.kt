/*
 * Shows three donation buttons, each buying its own fixed product id through BillingHelper, and
 * fills the matching price labels from the sku details map that the app's billing client publishes
 * as LiveData. onCreate binds all six views before it wires the buttons and observes the map, so
 * the price callback never reaches an unassigned view. The title is set afterwards in
 * onPostCreate.
 */
package lanrozo.app.activities.settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.billing.BillingHelper

class DonateUsActivity : BaseActivity() {
    private lateinit var donate3Button: Button
    private lateinit var donate5Button: Button
    private lateinit var donate10Button: Button
    private lateinit var dollar3TextView: TextView
    private lateinit var dollar5TextView: TextView
    private lateinit var dollar10TextView: TextView


    /**
     * The view argument is unused. Each handler differs only in its product id, which must match
     * the key updatePrices reads for the label beside that button.
     */
    private fun onDonate3Clicked(v: View) {
        BillingHelper.startPurchase("hm_donate_3", this)
    }

    private fun onDonate5Clicked(v: View) {
        BillingHelper.startPurchase("hm_donate_5", this)
    }

    private fun onDonate10Clicked(v: View) {
        BillingHelper.startPurchase("hm_donate_10", this)
    }

    /**
     * The nullable cast lets a missing or null entry be skipped, so that label keeps its earlier
     * text. A map holding only the 5 entry updates just that one label.
     */
    private fun updatePrices(skuDetails: Map<String, Any?>) {
        (skuDetails["hm_donate_3"] as SkuDetails?)?.let { donate3 ->
            dollar3TextView.text = donate3.price
        }
        (skuDetails["hm_donate_5"] as SkuDetails?)?.let { donate5 ->
            dollar5TextView.text = donate5.price
        }
        (skuDetails["hm_donate_10"] as SkuDetails?)?.let { donate10 ->
            dollar10TextView.text = donate10.price
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donate_us)
        donate3Button = findViewById(R.id.bt_donate3)
        donate5Button = findViewById(R.id.bt_donate5)
        donate10Button = findViewById(R.id.bt_donate10)
        dollar3TextView = findViewById(R.id.tv_dollar3)
        dollar5TextView = findViewById(R.id.tv_dollar5)
        dollar10TextView = findViewById(R.id.tv_dollar10)

        donate3Button.setOnClickListener {
            onDonate3Clicked(it)
        }
        donate5Button.setOnClickListener {
            onDonate5Clicked(it)
        }
        donate10Button.setOnClickListener {
                onDonate10Clicked(it)

        }

        // fill prices
        App.app.gpClient.skuDetails.observe(this) { skuDetails ->
            updatePrices(skuDetails)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setTitle(R.string.donate_us)
    }
}

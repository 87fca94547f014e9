package dravirio.soc.src

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Asks the store for one product's details; the callback gets null when the store gives none.
 */
fun BillingClient.fetchSkuDetails(sku: String, skuType: String, callback: (SkuDetails?) -> Unit) {
    val params = SkuDetailsParams.newBuilder()
        .setSkusList(listOf(sku))
        .setType(skuType)
        .build()
    querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // The reply is filtered by sku, so a reply without this product also gives null.
            callback(skuDetailsList?.firstOrNull { it.sku == sku })
        } else {
            Log.d("BillingLifecycle", "Sku details of $sku not loaded: ${billingResult.responseCode}")
            // Any response other than OK reports null to the callback instead of throwing.
            callback(null)
        }
    }
}

/**
 * Acknowledges every bought purchase not acknowledged yet, as the store requires.
 */
fun BillingClient.acknowledgePurchases(purchases: List<Purchase>?) {
    // Pending and already acknowledged purchases are skipped; a null list does nothing.
    purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }?.forEach {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(it.purchaseToken)
            .build()
        // The result is only logged; a failed acknowledgement is not retried here.
        acknowledgePurchase(params) { billingResult ->
            Log.d("BillingLifecycle", "Acknowledge purchase response: ${billingResult.responseCode}")
        }
    }
}

/**
 * The product a purchase is for; a subscription purchase holds one product.
 */
val Purchase.sku: String
    get() = skus[0]

package hashtagmanager.app

import com.android.billingclient.api.Purchase
import dravirio.soc.src.prefs.GPPreferences
import lanrozo.app.App
import lanrozo.app.billing.InAppSKUConstants

/**
 * A test's own purchase: billing hands the app an owned pro subscription whose token the server verified active (3).
 * Only tests call this; the app itself stays unpaid under Robolectric.
 */
fun ownVerifiedPro() {
    val token = "test-token"
    // Saved before the purchase is handed over, so the token is already found verified.
    GPPreferences.factory.getInstance().saveVerificationResult(token, 3, System.currentTimeMillis())
    // The first pro product stands for any; the token matches the verification saved above.
    App.instance.gpClient.handlePurchases(listOf(Purchase(
        """{"orderId":"GPA.1","packageName":"${App.instance.packageName}","productId":"${InAppSKUConstants.getProSkus().first()}",""" +
            """"purchaseTime":1,"purchaseState":0,"purchaseToken":"$token","acknowledged":true}""", "signature")))
}

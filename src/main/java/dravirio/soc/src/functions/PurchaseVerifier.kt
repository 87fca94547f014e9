/*
 * Sends Play Billing purchases to Firebase callable functions for verification or restore,
 * attaching the device's messaging token, and applies verification results that arrive later as a
 * JSON message. askForVerificationIfRequired keeps only the purchases whose stored ask time has
 * expired and passes them to callSubscriptionVerification, which stamps a new ask time before
 * calling. processNotificationData stores each token's result, forwards purchase events and raises
 * the completion and invalid-purchase signals. firebaseFunctions must be assigned before any token
 * listener fires.
 */
package dravirio.soc.src.functions

import com.android.billingclient.api.Purchase
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.messaging.FirebaseMessaging
import dravirio.soc.src.AppComponents
import dravirio.soc.src.sku
import dravirio.soc.src.models.PurchaseInputContainer
import dravirio.soc.src.models.PurchaseInputData
import dravirio.soc.src.models.SubscriptionNotificationModel
import dravirio.soc.src.prefs.GPPreferences
import dravirio.soc.src.util.GPUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PurchaseVerifier {

    /**
     * Being lateinit, reading it before assignment throws inside the token listener.
     */
    lateinit var firebaseFunctions: FirebaseFunctions

    private fun sendRestoreRequest(container: PurchaseInputContainer, task: Task<String>){
        // If the token fetch fails, the request is still sent, with notificationToken left as the
        // container was built.
        if (task.isSuccessful && task.result != null)
            container.notificationToken = task.result!!

        val requestData = container.manualMap()

        firebaseFunctions.getHttpsCallable("subsVerify-subsRestoreCall")
                .call(requestData)
    }

    fun askForVerificationIfRequired(purchases: List<Purchase>) {
        GlobalScope.launch{

            val nowTime = GPUtil.getCurrentTime()
            val expiredAskTimePurchases = arrayListOf<Purchase>()

            for (purchase in purchases)
                // All purchases are checked against the same nowTime, so one pass gives one
                // consistent cutoff.
                if (GPPreferences.factory.getInstance().isVerificationExpired(purchase.purchaseToken, nowTime))
                    expiredAskTimePurchases.add(purchase)

            if (expiredAskTimePurchases.isNotEmpty())
                callSubscriptionVerification(expiredAskTimePurchases)
        }
    }

    /**
     * Unlike callSubscriptionVerification, this saves no ask time, so a restore does not push back
     * the next expiry check; an empty list sends nothing.
     */
    fun sendVerificationRequest(purchases: List<Purchase>) {
        if (purchases.isNotEmpty()){
            val listItems = arrayListOf<PurchaseInputData>()

            for (purchase in purchases)
                // The callable gets the sanitized token, while preferences are keyed by the raw
                // purchaseToken.
                listItems.add(PurchaseInputData(GPUtil.sanitizeToken(purchase.purchaseToken), purchase.sku, AppComponents.instance.getInstance().purchaseManager().getAdsModel()))

            val requestDataContainer = PurchaseInputContainer(listItems)

            FirebaseMessaging.getInstance().token
                    .addOnCompleteListener { task -> sendRestoreRequest(requestDataContainer, task) }

        }
    }

    fun callSubscriptionVerification(purchases : List<Purchase>) {
        if (purchases.isNotEmpty()) {
            GlobalScope.launch{

                val nowTime = GPUtil.getCurrentTime()
                val listItems = arrayListOf<PurchaseInputData>()

                for (purchase in purchases) {
                    //Save now time for next ask
                    GPPreferences.factory.getInstance().saveVerificationAskTime(purchase.purchaseToken, nowTime)
                    listItems.add(PurchaseInputData(GPUtil.sanitizeToken(purchase.purchaseToken), purchase.sku, AppComponents.instance.getInstance().purchaseManager().getAdsModel()))
                }


                val requestDataContainer = PurchaseInputContainer(listItems)

                FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String?> ->
                    if (task.isSuccessful && task.result != null)
                        requestDataContainer.notificationToken = task.result!!

                    val requestData = requestDataContainer.manualMap()

                    firebaseFunctions.getHttpsCallable("subsVerify-subsVerificationCall")
                            .call(requestData)
                }
            }
        }
    }

    fun processNotificationData(remoteMessage: String){
        GlobalScope.launch{

            val nowTime = GPUtil.getCurrentTime()

            // A malformed message makes fromJson throw inside the coroutine, before any result is
            // saved.
            val notificationModel = GPUtil.gson.fromJson(remoteMessage, SubscriptionNotificationModel::class.java)

            var anyInvalidPurchase = false
            var anyTotallyInvalidPurchases = false

            for (item in notificationModel.getTokens()){
                //One item cause for application invalid
                if (!anyInvalidPurchase && !item.isValid())
                    anyInvalidPurchase = true

                // This is checked apart from isValid, so an item can be invalid without being
                // totally invalid, raising only the first callback.
                if (!anyTotallyInvalidPurchases && item.isTotallyInValid())
                    anyTotallyInvalidPurchases = true

                //Save restore result on preferences for later usage
                GPPreferences.factory.getInstance().saveVerificationResult(item.purchaseToken, item.validation, nowTime)

                if (item.purchaseEventData != null)
                    AppComponents.instance.getInstance().purchaseManager().onPurchaseEvent(item.purchaseEventData)
            }

            with(AppComponents.instance){
                //broadcast verification completed
                getInstance().verificationCompleted().postValue(true)

                //Save last verify reLookup time for check later
                getInstance().purchaseManager().saveLastVerificationTime()

                // Invalid-purchase handlers run only after completion is posted and the
                // verification time is saved.
                if (anyInvalidPurchase)
                    getInstance().purchaseManager().onInvalidPurchase()

                if (anyTotallyInvalidPurchases)
                    getInstance().purchaseManager().onTotallyInvalidPurchase()
            }

        }
    }
}

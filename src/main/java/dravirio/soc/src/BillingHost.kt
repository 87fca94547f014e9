package dravirio.soc.src

import android.app.Activity
import androidx.lifecycle.LiveData
import dravirio.soc.src.models.GPAdsModel
import dravirio.soc.src.models.PromoParamsAbstract
import dravirio.soc.src.models.SubsEventData

/**
 * What the app hands to billing (AppComponents): its product ids, promo state, time source and
 * the callbacks billing raises.
 */
interface BillingHost {
    /** The monthly subscription product id. */
    val monthlySku: String
    /** The yearly product id without any promo. */
    val yearlySku: String
    /** The yearly product id to buy: the promo one while a promo runs. */
    val skuForPurchase: String
    val promoSku: String
    val proStatusValue: String
    val isRunningInTest: Boolean
    val deviceFirstOpenTime: Long
    /** The running promo (yearly offer); null or a dummy when there is none. */
    val subscriptionPageCloseDelay: LiveData<PromoParamsAbstract?>

    /** Milliseconds before the pro page shows its close button. */
    fun getCloseButtonDelay(): Long

    /** The current time from a time server, waiting at most the given milliseconds. */
    suspend fun calculateDelay(time: Long): Long

    /**
     * May return null, so callers must handle a host with no model.
     */
    fun getIRData(): GPAdsModel?
    fun onSubscriptionPurchased(activity: Activity)
    fun onBillingScreenRequested(activity: Activity)
    fun onExternalPageRequested(activity: Activity)
    /**
     * The callbacks from here on take no data apart from the event; the host decides what to do
     * from its own state.
     */
    fun onAppSourceWarning()
    fun onPurchaseEvent(eventData: SubsEventData)
    fun onSubscriptionFlowDismissed()
    fun onSubscriptionClosed()
    fun onProDialogRequested()
    fun onPurchaseStateChanged()

    /** Called after the owned purchases were read and handed to verification. */
    fun onPurchasesHandled()

    /** Re-evaluates which yearly promo runs now. */
    fun checkIfYearlyPromoAvailable()
}

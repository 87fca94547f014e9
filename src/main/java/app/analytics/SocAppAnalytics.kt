/*
 * Records install-referrer campaign data once and logs purchase events to Firebase Analytics and,
 * when a logger is set, to the Facebook app-events logger. A caller gets the single instance from
 * getInstance, which also connects the referrer client; that step initialises socPrefs, which
 * logPurchaseEvent and irData read. Campaign details are logged when the referrer data is first
 * saved. Each purchase is checked against stored transaction ids and the first-init time, then
 * classified as trial, conversion or renewal, and sent to each platform according to its bit mask.
 */
package app.analytics

import android.content.Context
import android.os.Bundle

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import quanovel.app.models.IRDataModel
import quanovel.app.prefs.SocAnalyticsPref

/**
 * The private constructor makes getInstance the only way to build this; facebookLogger starts null
 * there and can be assigned later.
 */
class SocAppAnalytics private constructor(
    private val contextProvider: () -> Context,
    val firebaseAnalytics: FirebaseAnalytics,
    var facebookLogger: AppEventsLogger?,
    val irCallback: ((IRDataModel?) -> Unit)?,
    private val eventLoggedChecker: EventLoggedChecker
) {
    private lateinit var socPrefs: SocAnalyticsPref
    private lateinit var referrerClient: InstallReferrerClient
    /**
     * Read from preferences on every access, so it reflects the latest saved referrer data and
     * needs socPrefs set first.
     */
    val irData: IRDataModel?
        get() = socPrefs.getIRData()

    /**
     * Both lateinit fields are assigned before the early return, so they are initialised even when
     * referrer data no longer needs fetching.
     */
    private fun setupReferrerClient() {
        socPrefs = SocAnalyticsPref.getInstance(contextProvider())
        referrerClient = InstallReferrerClient.newBuilder(contextProvider()).build()
        if (!socPrefs.needsToInitializeIR()) {
            return
        }
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        try {
                            // Any throw from saving, logging or the callback marks the referrer as
                            // failed. Response codes not matched below leave the stored state
                            // unchanged.
                            socPrefs.IRSave(referrerClient)
                            logCampaignEvents()
                            irCallback?.invoke(irData)

                        }catch (ex:Throwable){
                            socPrefs.IRFailed()
                        }
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        socPrefs.IRFailed()
                    }

                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        socPrefs.IRFailed()
                    }
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
                socPrefs.IRFailed()
            }
        })
    }

    private fun logCampaignEvents() {
        // Does nothing if no referrer data was saved. The same five UTM fields are sent as two
        // separate events.
        irData?.let {
            val campaignEventBundle = Bundle()
            campaignEventBundle.putString("source", it.getSource())
            campaignEventBundle.putString("medium", it.getMedium())
            campaignEventBundle.putString("campaign", it.getCampaign())
            campaignEventBundle.putString("term", it.getUtmTerm())
            campaignEventBundle.putString("content", it.getUtmContent())
            firebaseAnalytics.logEvent("campaign_details", campaignEventBundle)
            firebaseAnalytics.logEvent("app_open", campaignEventBundle)
        }
    }

    fun logPurchaseEvent(
        timeStamp: Long,
        transactionId: String,
        currency: String,
        value: Double,
        itemSku: String,
        itemName: String,
        purchaseType: Int?,
        paymentState: Int,
        previousPaymentState: Int,
        isFreeTrialActive: Boolean,
        isRenew:Boolean,
        itemCategory: String,
        itemVariant:String,
        itemBrand: String,
        tax: Double = 0.0,
        shipping: Double = 0.0,
        affiliation: String = "Google Store",
        logItemId: Boolean = false,
        logFirebase: Int = 0x0F,
        logFacebook: Int = 0x0F
    ) {
        // Two early exits: the id is already recorded in preferences, or the purchase is not later
        // than the first initialisation time.
        if (socPrefs.isTransactionLogged(transactionId)) return
        if (timeStamp <= socPrefs.firstInitTime) return

        GlobalScope.launch {
            // The default checker from getInstance always returns true, so with it no events are
            // sent and the id is only recorded below.
            if (!eventLoggedChecker.isEventLogged(transactionId)) {
                val isTest = purchaseType == 0
                // Reads the number after "..": "GPA.1234..2" gives 3, and an id without ".." falls
                // back to "-1", giving 0. A non-numeric suffix makes toInt throw, so the id is not
                // recorded.
                val subscriptionNo = transactionId.substringAfter("..","-1").toInt() + 1
                // Only paymentState 1 counts as paid; any other state reports revenue 0.0.
                val isPaid = paymentState == 1
                val trueRevenue = if (isPaid) value else 0.0
                // A trial start needs subscriptionNo 0, state 2 and an active trial. A conversion
                // needs the ".." suffix 0 (subscriptionNo 1) after a previous state of 2.
                val freeTrial = isFreeTrialActive && subscriptionNo==0 && paymentState==2
                val conversion = isPaid && subscriptionNo==1 && previousPaymentState==2
                // A conversion is never also reported as a renewal.
                val renew = if(conversion) false else (isPaid && isRenew)

                // bit flags: 0x01 purchase, 0x02 free trial start, 0x04 conversion, 0x08 renewal
                if (logFirebase > 0) {
                    // Test purchases (purchaseType 0) go to separate "_test" event names so they
                    // stay apart from real ones.
                    val eventSuffix = if (isTest) "_test" else ""
                    val purchase = "purchase$eventSuffix"
                    val startFreeTrial = "purchase_start_free_trial$eventSuffix"
                    val convert = "purchase_convert$eventSuffix"
                    val renewSub = "purchase_renew$eventSuffix"
                    val quantity = 1L

                    val itemBundle = Bundle()
                    itemBundle.putString("item_id", itemSku)
                    itemBundle.putString("item_name", itemName)
                    itemBundle.putString("item_category", itemCategory)
                    itemBundle.putString("item_variant", itemVariant)
                    itemBundle.putString("item_brand", itemBrand)
                    itemBundle.putLong("quantity", quantity)
                    itemBundle.putDouble("price", trueRevenue)

                    // All four Firebase events share this one parameter bundle, which carries the
                    // single item bundle under "items".
                    val purchaseParams = ParametersBuilder().apply {
                        param("transaction_id", transactionId)
                        param("affiliation", affiliation)
                        param("currency", currency)
                        param("value", trueRevenue)
                        param("tax", tax)
                        param("shipping", shipping)
                        if (logItemId) {
                            param("item_id", itemSku)
                            param("item_name", itemName)
                        }
                        param("items", arrayOf(itemBundle))
                    }

                    // With the default mask 0x0F, purchase is always logged and the other three
                    // are logged when their condition holds.
                    if (logFirebase and 0x01 == 0x01) {
                        firebaseAnalytics.logEvent(purchase, purchaseParams.bundle)
                    }
                    if (logFirebase and 0x02 == 0x02 && freeTrial) {
                        firebaseAnalytics.logEvent(startFreeTrial, purchaseParams.bundle)
                    }
                    if (logFirebase and 0x04 == 0x04 && conversion) {
                        firebaseAnalytics.logEvent(convert, purchaseParams.bundle)
                    }
                    if (logFirebase and 0x08 == 0x08 && renew) {
                        firebaseAnalytics.logEvent(renewSub, purchaseParams.bundle)
                    }
                }

                if (logFacebook > 0) {
                    try {
                        // A test purchase takes "Test" even if bit 0x10 is set. Because 0x10 only
                        // changes the suffix, a mask of 0x10 alone passes the > 0 check but logs
                        // nothing.
                        val suffix = if (isTest) {
                            "Test"
                        } else if (logFacebook and 0x10 == 0x10) {
                            // for custom event, the normal subscription event won't be logged.
                            "Custom"
                        } else {
                            ""
                        }

                        val subscribe = "Subscribe$suffix"
                        val startTrial = "StartTrial$suffix"
                        val convert = "SubscriptionConversion$suffix"
                        val renewSub = "SubscriptionRenew$suffix"

                        val paramFb = Bundle().apply {
                            putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, transactionId)
                            putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
                            putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, itemSku)
                        }

                        if (logFacebook and 0x01 == 0x01) {
                            // Safe call: these are no-ops while facebookLogger is null, its value
                            // after getInstance.
                            facebookLogger?.logEvent(subscribe, trueRevenue, paramFb)
                        }
                        if (logFacebook and 0x02 == 0x02 && freeTrial) {
                            facebookLogger?.logEvent(startTrial, trueRevenue, paramFb)
                        }
                        if (logFacebook and 0x04 == 0x04 && conversion) {
                            facebookLogger?.logEvent(convert, trueRevenue, paramFb)
                        }
                        if (logFacebook and 0x08 == 0x08 && renew) {
                            facebookLogger?.logEvent(renewSub, trueRevenue, paramFb)
                        }
                    } catch (ex: Throwable) {
                    }
                }
            }

            // Runs whether or not the checker allowed logging, so a later call with the same id
            // returns at the first check.
            socPrefs.transactionLogged(transactionId)
        }


    }

    companion object {
        private var instance: SocAppAnalytics? = null


        /**
         * Only the first call builds the instance and starts the referrer connection; later calls
         * return it and ignore their arguments.
         */
        fun getInstance(
            contextProvider: () -> Context,
            firebaseAnalytics: FirebaseAnalytics,
            irCallback: ((IRDataModel?) -> Unit)? = null,
            eventLoggedChecker : EventLoggedChecker = object : EventLoggedChecker{
                override suspend fun isEventLogged(transactionId: String): Boolean {
                    return true
                }
            }
        ): SocAppAnalytics {
            if (instance == null) {
                instance = SocAppAnalytics(
                    contextProvider,
                    firebaseAnalytics,
                    null,
                    irCallback,
                    eventLoggedChecker
                )
                instance!!.setupReferrerClient()
            }
            return instance!!
        }
    }
}

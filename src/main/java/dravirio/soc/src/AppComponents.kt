/*
 * Wraps the Play Billing client as one shared object that loads product details, reads owned
 * subscriptions, starts purchases and feeds a pro page. The companion's create builds the single
 * instance and then runs initializeRepository, which fills the LiveData that the billing callbacks
 * later update; the constructor itself starts the store connection. After a successful setup,
 * subscription and one-time product details are fetched into two maps merged by skuDetails, and
 * owned subscriptions are read and passed to handlePurchases, which asks for verification,
 * publishes the list and tells the BillingHost. launchPurchase picks the one-time or subscription
 * path, and the one-time path consumes owned one-time products before the flow opens. Settings,
 * PurchaseManager and TimeProvider expose host-supplied values and callbacks.
 */
package dravirio.soc.src

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.bumptech.glide.Glide
import com.google.firebase.functions.FirebaseFunctions
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dravirio.soc.src.buypage.BuyProDialogFragment
import dravirio.soc.src.buypage.GPProDialogInfoContainer
import dravirio.soc.src.functions.PurchaseVerifier
import dravirio.soc.src.models.GPAdsModel
import dravirio.soc.src.models.PromoParamsAbstract
import dravirio.soc.src.models.SubsEventData
import dravirio.soc.src.prefs.GPPreferences
import dravirio.soc.src.util.GPUtil
import lanrozo.app.billing.BillingHelper
import lanrozo.app.billing.InAppSKUConstants
import lanrozo.app.util.ExternalIntents
import lanrozo.app.util.RemoteConfigParam
import java.lang.reflect.Modifier
import java.text.DateFormat

/**
 * Built only through the companion's create. contextProvider is called at construction and again
 * in initializeRepository. subSkus can grow through addSubSkus, while oneTimeSkus stays fixed and
 * decides which path launchPurchase takes.
 */
class AppComponents private constructor(
    val contextProvider: () -> Context,
    private var subSkus: List<String>,
    private val oneTimeSkus: List<String>,
    private val serverFunctions: FirebaseFunctions,
    val deviceId: String,
    val listener: BillingHost,
    val delayMillis: Long,
    val timeoutMillis: Long
) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Built during construction with this object as the purchases listener, so the result of every
     * purchase flow comes back to onPurchasesUpdated.
     */
    val billingClient: BillingClient = BillingClient.newBuilder(contextProvider())
        .enablePendingPurchases()
        .setListener(this)
        .build()

    /**
     * Maps from product id to details. querySkuDetails writes into the existing map object and
     * then posts it again, so anyone holding the map sees new entries even before the post
     * arrives.
     */
    private val subSkuDetails: MutableLiveData<MutableMap<String, SkuDetails>> = MutableLiveData()
    private val inAppSkuDetails: MutableLiveData<MutableMap<String, SkuDetails>> = MutableLiveData()

    /**
     * Details of every product, subscriptions and one-time products together; a read at any time
     * gives what both lists hold then.
     */
    val skuDetails: LiveData<Map<String, SkuDetails>> = object : MediatorLiveData<Map<String, SkuDetails>>() {
        init {
            // A change in either source recomputes the whole merge, so the emitted map always
            // holds both kinds. As with any MediatorLiveData, the sources are only watched while
            // skuDetails has an active observer.
            addSource(subSkuDetails) { setValue(mergedSkuDetails()) }
            addSource(inAppSkuDetails) { setValue(mergedSkuDetails()) }
        }

        override fun getValue(): Map<String, SkuDetails> = mergedSkuDetails()
    }

    /**
     * Set when a verification answer was handled; every answer makes the app read the purchase
     * state again.
     */
    private val verificationCompleted: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * What the pro page shows: its layout, products, promo, close-button delay and links.
     */
    val settings = Settings()

    private val purchaseManager = PurchaseManager()

    private val timeProvider = TimeProvider()

    private var purchases: MutableLiveData<List<Purchase>> = MutableLiveData()

    private var inAppPurchaseInProgress: MutableLiveData<Boolean> = MutableLiveData()

    private var loading: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Kotlin runs initializers and init blocks in order, so every property above already exists
     * here. The maps have no value yet, so querySkuDetails relies on initializeRepository having
     * filled them by the time the setup callback runs.
     */
    init{
        if(!billingClient.isReady) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...")
            billingClient.startConnection(this)
        }
    }

    /**
     * The readiness check only logs. The launch is tried either way, its response code is only
     * logged, and the outcome arrives later in onPurchasesUpdated.
     */
    private fun launchSubscriptionFlow(activity: Activity, skuDetails: SkuDetails) {
        val billingParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
        Log.d("BillingLifecycle", "Launching billing flow with sku: $skuDetails")
        if(!billingClient.isReady) {
            Log.d("BillingLifecycle", "BillingClient is not ready to start billing flow")
        }
        val responseCode = billingClient.launchBillingFlow(activity, billingParams).responseCode
        Log.d("BillingLifecycle", "Launch Billing Flow Response Code: $responseCode")
    }

    /**
     * Only an OK result is acted on. Even then the passed list is not used; owned subscriptions
     * are read again from the store. Cancel, already-owned, developer error and every other code
     * are only logged.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d("BillingLifecycle", "onPurchasesUpdated, response code: ${billingResult.responseCode}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            queryExistingPurchases()
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d("BillingLifecycle", "User canceled the purchase")
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d("BillingLifecycle", "The user already owns this item")
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            Log.d("BillingLifecycle", "Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.")
        } else {
            Log.d("BillingLifecycle", "See error code in BillingClient.BillingResponse: ${billingResult.responseCode}")
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d("BillingLifecycle", "onBillingSetupFinished: ${billingResult.responseCode}")
        // Details are queried asynchronously, while the purchase read is synchronous.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            querySkuDetails()
            queryExistingPurchases()
        } else {
            // Without a store there are no verified purchases: the pro status is answered (unpaid),
            // posted, as this can come from startConnection inside the constructor.
            android.os.Handler(android.os.Looper.getMainLooper()).post { listener.onPurchasesHandled() }
        }
    }

    /**
     * Only logs; nothing here starts a new connection.
     */
    override fun onBillingServiceDisconnected() {
        Log.d("BillingLifecycle", "onBillingServiceDisconnected")
    }

    /**
     * Sends two asynchronous queries, one for subscription ids and one for one-time ids. A failed
     * or empty answer leaves that map as it was. A successful one adds or replaces entries by id
     * and keeps ids the store did not return.
     */
    private fun querySkuDetails() {
        val subParams = SkuDetailsParams.newBuilder()
                .setSkusList(subSkus)
                .setType(BillingClient.SkuType.SUBS)
                .build()
        billingClient.querySkuDetailsAsync(subParams, { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
                // The !! expects initializeRepository to have set this map; entries go into the
                // existing map object, not a copy.
                val skuDetails = subSkuDetails.value!!
                skuDetailsList.forEach {
                    skuDetails.put(it.sku, it)
                }
                // Only subscription details are cached in GPPreferences. initializeRepository
                // reads them back on the next start, so prices exist before the store answers.
                GPPreferences.factory.getInstance().saveSkuDetails(skuDetails)
                // postValue is used because the callback may run off the main thread. If several
                // posts arrive before the main thread runs, only the last value is delivered.
                subSkuDetails.postValue(skuDetails)
            }
        })

        val inAppParams = SkuDetailsParams.newBuilder()
                .setSkusList(oneTimeSkus)
                .setType(BillingClient.SkuType.INAPP)
                .build()
        billingClient.querySkuDetailsAsync(inAppParams, { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
                val skuDetails = inAppSkuDetails.value!!
                skuDetailsList.forEach {
                    skuDetails.put(it.sku, it)
                }
                inAppSkuDetails.postValue(skuDetails)
            }
        })
    }

    /**
     * Reads owned one-time products synchronously and keeps those whose id is in oneTimeSkus, so a
     * product bought before is consumed and can be bought again.
     */
    private fun launchInAppFlow(activity: Activity, skuDetails: SkuDetails) {
        val billingParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
        Log.d("BillingLifecycle", "Launching billing flow inapp with sku: $skuDetails")
        if(!billingClient.isReady) {
            Log.d("BillingLifecycle", "BillingClient is not ready to start billing flow")
        }
        // A null list from the store is treated as nothing owned.
        val oneTimeProducts = billingClient.queryPurchases(BillingClient.SkuType.INAPP).purchasesList ?: mutableListOf()
        val mOneTimePurchases = mutableListOf<Purchase>()
        oneTimeProducts.forEach {
            if (oneTimeSkus.contains(it.sku))
                mOneTimePurchases.add(it)
        }
        // With nothing owned the flow opens at once. Otherwise inAppPurchaseInProgress stays true
        // until ConsumeCallback has heard back for every consume.
        if(mOneTimePurchases.size == 0) {
            billingClient.launchBillingFlow(activity, billingParams)
        } else {
            // Owned one-time products are consumed first; the flow is launched once all are consumed
            inAppPurchaseInProgress.postValue(true)
            // One callback instance is shared by all consume calls so it can count them. With two
            // owned products, the second answer opens the flow.
            val consumeListener = ConsumeCallback(mOneTimePurchases,this, activity, billingParams)
            mOneTimePurchases.forEach {
                billingClient.consumeAsync(
                        ConsumeParams.newBuilder().setPurchaseToken(it.purchaseToken).build(),
                        consumeListener
                )
            }
        }
    }

    /**
     * The !! throws NullPointerException on a null id before anything is queried. When the lookup
     * yields null details, nothing is launched and no error is reported.
     */
    fun purchaseInApp(activity: Activity, oneTimeProduct: String?) {
        billingClient.fetchSkuDetails(oneTimeProduct!!, BillingClient.SkuType.INAPP, { skuDetails ->
            if (skuDetails != null) {
                launchInAppFlow(activity, skuDetails)
            }
        })
    }

    /**
     * Works like purchaseInApp but for subscription ids, ending in launchSubscriptionFlow.
     */
    fun purchaseSubscription(activity: Activity, subscriptionSku: String?) {
        billingClient.fetchSkuDetails(subscriptionSku!!, BillingClient.SkuType.SUBS, { skuDetails ->
            if (skuDetails != null) {
                launchSubscriptionFlow(activity, skuDetails)
            }
        })
    }

    /**
     * Passes the payload straight to PurchaseVerifier; nothing here parses it.
     */
    fun onRemoteMessage(remoteMessage: String) {
        PurchaseVerifier.processNotificationData(remoteMessage)
    }

    /**
     * Only hands the list to PurchaseVerifier.sendVerificationRequest; nothing is written here.
     */
    fun savePurchases(list: List<Purchase>) {
        PurchaseVerifier.sendVerificationRequest(list)
    }

    fun showPurchaseDialog(
            activity: AppCompatActivity,
            content: GPProDialogInfoContainer,
            tag: String?,
            listener: DialogInterface.OnDismissListener?
    ): BuyProDialogFragment {
        val prices = subSkuDetails.value

        // With no subscription prices, details are requested again. The dialog is shown at once
        // and does not wait for the answer.
        if(prices.isNullOrEmpty()) {
            querySkuDetails()
        }
        val dialog = BuyProDialogFragment.newInstance(content, tag)
        dialog.showIn(activity)
        listener?.let { dialog.setDismissListener(it) }
        return dialog
    }

    /**
     * Reads owned subscriptions only, not one-time products. When the client is not ready, it
     * returns without touching purchases, loading or the host.
     */
    fun queryExistingPurchases() {
        if(!billingClient.isReady) {
            Log.d("BillingLifecycle", "BillingClient is not ready to query for existing purchases")
            return
        }
        // queryPurchases answers synchronously, so handlePurchases has run before this method
        // returns.
        val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if(result.purchasesList == null) {
            Log.d("BillingLifecycle", "Update purchase: Null purchase list")
            handlePurchases(null)
        } else {
            handlePurchases(result.purchasesList)
        }
    }

    fun addSubSkus(subSkus: List<String>){
        // A LinkedHashSet keeps first-seen order and drops duplicates: [m, y] plus [y, w] gives
        // [m, y, w].
        this.subSkus = (LinkedHashSet<String>().let {
            it.addAll(this.subSkus)
            it.addAll(subSkus)
            it
        }).toList()

        // Queries all subscription ids again, not just the new ones, and the one-time ids too.
        querySkuDetails()
    }

    fun getInAppPurchaseInProgress(): MutableLiveData<Boolean> {
        return inAppPurchaseInProgress
    }

    /**
     * purchases is null only before initializeRepository sets an empty list. After that, the
     * stored list is returned without asking the store again. Before that, the synchronous read
     * fills it when the client is ready; otherwise an empty list comes back.
     */
    fun getPurchases(): List<Purchase> {
        if(purchases.value == null) {
            queryExistingPurchases()
        }
        return purchases.value ?: mutableListOf()
    }

    fun getLoading(): MutableLiveData<Boolean> {
        return loading
    }

    fun getInAppSkuDetails(): MutableLiveData<MutableMap<String, SkuDetails>> {
        return inAppSkuDetails
    }

    fun getSubSkuDetails(): MutableLiveData<MutableMap<String, SkuDetails>> {
        return subSkuDetails
    }

    fun getValidPurchases(): List<Purchase> {
        if (purchases.value == null) {
            queryExistingPurchases()
        }
        val p = purchases.value

        val validPurchases = mutableListOf<Purchase>()
        p?.forEach {
            // Keeps the purchases whose token GPPreferences reports through needsVerification.
            // Like getPurchases, it reads the store only while no list has been set.
            if (GPPreferences.factory.getInstance().needsVerification(it.purchaseToken)) {
                validPurchases.add(it)
            }
        }
        return validPurchases
    }

    /**
     * Owned when the store lists a purchase of the product whose token has a verified active
     * result.
     */
    fun isSkuOwned(sku: String?): Boolean {
        return getPurchases().any {
            it.skus.contains(sku) && GPPreferences.factory.getInstance().isSubscriptionActive(it.purchaseToken)
        }
    }

    fun verificationCompleted(): MutableLiveData<Boolean> = verificationCompleted

    /** Set each time the owned purchases were read. */
    val purchasesUpdated: LiveData<Boolean>
        get() = loading

    fun getInstance(): AppComponents = this

    /** Buys a one-time product or a subscription, as the product id is. */
    fun launchPurchase(activity: Activity, sku: String) {
        // Any id not in oneTimeSkus, even one missing from subSkus, takes the subscription path.
        if (oneTimeSkus.contains(sku)) purchaseInApp(activity, sku) else purchaseSubscription(activity, sku)
    }

    fun purchaseManager(): PurchaseManager = purchaseManager

    fun timeProvider(): TimeProvider = timeProvider

    /**
     * Adding two maps keeps the right-hand value on a shared key, so a one-time product wins over
     * a subscription with the same id. A missing map counts as empty.
     */
    private fun mergedSkuDetails(): Map<String, SkuDetails> =
        (subSkuDetails.value ?: emptyMap<String, SkuDetails>()) + (inAppSkuDetails.value ?: emptyMap())

    /**
     * Takes the owned purchases the store listed; a purchase counts for pro only once its token
     * has a verified active result.
     */
    internal fun handlePurchases(purchaseList: List<Purchase>?) {
        // Must run on the main thread, because purchases is written with setValue.
        Log.d("BillingLifecycle", "Handling ${purchaseList?.size} purchase(s)")
        // Verification is asked for before the list is published; a null list skips it.
        purchaseList?.let {
            PurchaseVerifier.askForVerificationIfRequired(purchaseList)
        }

        // A null list is stored as empty, so readers see no owned purchases rather than null.
        purchases.setValue(purchaseList ?: emptyList())
        // loading is posted, so observers of purchasesUpdated hear of it after purchases already
        // holds the new list. The host is told synchronously right after.
        loading.postValue(true)
        listener.onPurchasesHandled()
        // Acknowledgement comes last, after the host has been told, and the list passed may be
        // null.
        billingClient.acknowledgePurchases(purchaseList)
    }

    /**
     * Called by create straight after construction. setValue here throws off the main thread, so
     * create must run on the main thread.
     */
    private fun initializeRepository() {
        val prefs = GPPreferences.factory
        // Creates the GPPreferences instance first, because every later getInstance call on it in
        // this class depends on it.
        prefs.getOrCreateInstance(contextProvider())

        val purchaseList: List<Purchase> = emptyList()
        purchases.setValue(purchaseList)
        loading.setValue(true)

        // Subscription details start from the copy querySkuDetails saved, loaded for the current
        // subSkus. One-time details start empty and are never cached.
        subSkuDetails.setValue(prefs.getInstance().loadSkuDetails(subSkus).toMutableMap())
        inAppSkuDetails.setValue(mutableMapOf())

        PurchaseVerifier.firebaseFunctions = serverFunctions
        // This class never removes the observer. It fires for each value set, and not before the
        // first one.
        verificationCompleted.observeForever { listener.onPurchaseStateChanged() }
    }

    /**
     * Counts consume answers for one in-app launch. Every answer counts, failed ones included, and
     * the flow opens when the count reaches the number of owned products.
     */
    class ConsumeCallback(private val purchases: List<Purchase>, private val appComponents: AppComponents, private val activity: Activity, private val billingParams: BillingFlowParams) : ConsumeResponseListener {
        private var completedCount = 0

        override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
            // Because only equality is checked, the flow opens once, on the last expected answer.
            completedCount++
            if(completedCount == purchases.size) {
                appComponents.getInAppPurchaseInProgress().postValue(false)
                appComponents.billingClient.launchBillingFlow(activity, billingParams)
            }
        }
    }

    /**
     * An inner class, so each getter reads the host or remote config at call time, and values can
     * change between reads.
     */
    inner class Settings {
        /** "horizontal", "vertical" or "classic". */
        val layoutType: String
            get() = RemoteConfigParam.ProDialogLayoutType.instance.getValue()

        /**
         * The monthly and original yearly ids come from the host, not from subSkus.
         */
        val monthlyId: String
            get() = listener.monthlySku

        /** The page's third product; this app sells six months there. */
        val weeklyId: String
            get() = InAppSKUConstants.getSixMonthSku()

        /** The yearly product to buy: the promo one while a promo runs. */
        val yearlyId: String
            get() = listener.skuForPurchase

        val yearlyOriginalId: String
            get() = listener.yearlySku

        /** The product selected when no product saves more than another. */
        val defaultSku: String
            get() = listener.skuForPurchase

        val yearlyPromo: LiveData<PromoParamsAbstract?>
            get() = listener.subscriptionPageCloseDelay

        /**
         * Looks again for a running promo; the answer arrives through yearlyPromo.
         */
        fun refresh() {
            listener.checkIfYearlyPromoAvailable()
        }

        /** Milliseconds the close button stays hidden. */
        fun getCountDownMillis(): Long = listener.getCloseButtonDelay()

        /**
         * A promo with its own description needs both yearly prices to fill it, so its countdown
         * is shown only when both are known.
         */
        fun getRequireYearlyOriginal(): Boolean = !yearlyPromo.value?.descriptionText.isNullOrBlank()

        fun openTerms(activity: Activity) {
            ExternalIntents.openTermsPage(activity)
        }

        fun openPrivacy(activity: Activity) {
            ExternalIntents.openPrivacyPolicy(activity)
        }

        fun restorePurchases(activity: Activity) {
            BillingHelper.showRestoreDialog(activity)
        }
    }

    /**
     * Forwards purchase events, ad data and the rejected-source warning to the host, and records
     * when verification last happened.
     */
    inner class PurchaseManager {
        fun getAdsModel(): GPAdsModel? = listener.getIRData()

        fun onPurchaseEvent(eventData: SubsEventData) {
            listener.onPurchaseEvent(eventData)
        }

        /**
         * Stores GPUtil's current time, so GPPreferences must already exist, which
         * initializeRepository ensures.
         */
        fun saveLastVerificationTime() {
            GPPreferences.factory.getInstance().saveLastVerificationTime(GPUtil.getCurrentTime())
        }

        fun onInvalidPurchase() {
            Log.d("BillingLifecycle", "A purchase was not verified as active")
        }

        /** A purchase the server rejected as not bought from the store. */
        fun onTotallyInvalidPurchase() {
            listener.onAppSourceWarning()
        }
    }

    /**
     * AppComponents under the name the pro page's views use.
     */
    object BillingManager {
        /**
         * Reading this before create has run throws, as with any unset lateinit property. The
         * JvmName gives Java the same getter name as the companion's.
         */
        val instance: AppComponents
            @JvmName("instanceValue") get() = AppComponents.instance
    }

    inner class TimeProvider {
        /** The current time from a time server, waiting at most timeoutMillis. */
        suspend fun currentTime(timeoutMillis: Long): Long = listener.calculateDelay(timeoutMillis)

        /** When the app was first opened on this device. */
        fun startTime(): Long = listener.deviceFirstOpenTime
    }

    companion object {
        /**
         * Renaming the Java getter to instanceValue keeps it apart from the companion's
         * getInstance method, which would otherwise have the same JVM signature.
         */
        @get:JvmName("instanceValue")
        lateinit var instance: AppComponents
            private set

        /**
         * A shared Gson that skips static fields, formats dates in DateFormat.FULL style and
         * leaves characters such as < and > unescaped.
         */
        val gson: Gson = GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).setDateFormat(DateFormat.FULL, DateFormat.FULL).disableHtmlEscaping().create()

        fun create(
                contextProvider: () -> Context,
                subSkus: List<String>,
                oneTimeSkus: List<String>,
                serverFunctions: FirebaseFunctions,
                deviceId: String,
                listener: BillingHost,
                delayMillis: Long,
                timeoutMillis: Long
        ): AppComponents {
            // Only the first call builds the instance. Later calls ignore every argument,
            // including new product lists or a new host, and return the first instance.
            if (!::instance.isInitialized) {
                instance = AppComponents(contextProvider, subSkus, oneTimeSkus, serverFunctions, deviceId, listener, delayMillis, timeoutMillis)
                instance.initializeRepository()
            }
            return instance
        }

        /**
         * Warms Glide's cache for each URL with the given context; nothing is shown, and failures
         * are not reported here.
         */
        fun preloadImages(urls: List<String>, context: Context) {
            for (url in urls) {
                Glide.with(context)
                        .asDrawable()
                        .load(url)
                        .preload()
            }
        }

        /**
         * Loads an image into the given ImageView, showing the given drawable as placeholder.
         * A null or blank path is replaced with "_".
         */
        fun loadImage(context: Context, imagePath: String?, imageView: ImageView, placeholderId: Int) {
            val nonNullImagePath = if (imagePath.isNullOrBlank()) "_" else imagePath
            Glide.with(context)
                    .load(nonNullImagePath)
                    .placeholder(ContextCompat.getDrawable(context, placeholderId))
                    .into(imageView)
        }
        /**
         * Unlike reading instance directly, this fails with an IllegalStateException that names
         * the cause when create has not run.
         */
        fun getInstance(): AppComponents {
            if (!::instance.isInitialized) {
                throw IllegalStateException("GP Client is not initialized")
            }
            return instance
        }
    }
}

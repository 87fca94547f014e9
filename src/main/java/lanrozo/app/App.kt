/*
 * Application class that starts the app's services when the process starts and acts as the billing
 * host for the subscription library. onCreate first sets the static instance. It then initializes
 * Firebase, starts a remote config fetch, and builds the database, API client, billing client,
 * analytics and review prompter in that order. It also wires two tag-manager LiveData streams to
 * callable hashtag-set actions. Only after the fetch completes and the config is activated does
 * initAppServices apply remote values to the Facebook SDK, topic subscriptions, rate thresholds,
 * image preloading and pro SKUs.
 */
package lanrozo.app

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.Configuration

import androidx.multidex.MultiDexApplication

import com.facebook.appevents.AppEventsLogger
import com.facebook.FacebookSdk
import com.facebook.internal.FetchedAppGateKeepersManager
import com.google.android.gms.security.ProviderInstaller
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import app.analytics.EventLoggedChecker
import app.analytics.SocAppAnalytics

import app.network.ApiClient

import dravirio.soc.src.AppComponents as AppComponentsHolder
import dravirio.soc.src.BillingHost
import dravirio.soc.src.models.GPAdsModel
import dravirio.soc.src.models.PromoParamsAbstract
import dravirio.soc.src.models.SubsEventData

import hashtagmanager.app.R

import lanrozo.app.activities.BaseActivity
import lanrozo.app.appdata.room.AppDatabase
import lanrozo.app.appdata.room.tables.Words
import lanrozo.app.billing.BillingHelper
import lanrozo.app.billing.BillingNavigator
import lanrozo.app.billing.InAppSKUConstants
import lanrozo.app.callables.input.HashtagSetActionInput
import lanrozo.app.callables.input.HashtagSetActionType
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.firestore.FirestoreProvider
import lanrozo.app.network.NetworkErrorHandler
import lanrozo.app.notification.NotificationHelper as AppNotifications
import lanrozo.app.notification.NotificationChannels
import lanrozo.app.tags.TagManager
import lanrozo.app.callables.CallableServices
import lanrozo.app.util.RemoteConfig
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.ExternalIntents
import lanrozo.app.util.RemoteConfigParam

import app.review.ReviewPrompter

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Most members are lateinit, so reading them from a BillingHost callback or a companion accessor
 * before onCreate has assigned them throws UninitializedPropertyAccessException.
 */
open class App : MultiDexApplication(), Configuration.Provider, BillingHost {
    /**
     * This is attached with addOnCompleteListener, so it runs whether the fetch succeeded or
     * failed, and the chain always goes on to activation.
     */
    private fun activateRemoteConfig(
        app: App,
        task: Task<*>
    ) {
        getApp().mFirebaseRemoteConfig.activate()
            .addOnCompleteListener { onConfigActivated(app, it) }
    }

    /**
     * This runs after activation completes, successful or not, so initAppServices then reads
     * whatever values are active at that point, defaults included.
     */
    private fun onConfigActivated(
        app: App,
        task: Task<*>
    ) {
        app.initAppServices()
    }

    private fun appContext(): Context{
        return getApp()
    }

    /**
     * Each emitted copy request increments the free-copy counter before the COPY action is sent.
     * Only the first element of the pair is used.
     */
    private fun copyHashtagSet(data: Pair<ViewTagCollectionData,*>){
        AppPreferences.incrementFreeCopyUsedCount()
        CallableServices.callHashtagSetAction(
            HashtagSetActionInput.create(
                data.first,
                HashtagSetActionType.COPY
            )
        )
    }

    /**
     * Each collection emitted by the selected-collection LiveData is sent once as an ADD_TO_LIST
     * action.
     */
    private fun addHashtagSetToList(data: ViewTagCollectionData){
        CallableServices.callHashtagSetAction(
            HashtagSetActionInput.create(
                data,
                HashtagSetActionType.ADD_TO_LIST
            )
        )
    }

    /**
     * With showOnceOnly set to false, the prompter may show again on later calls, subject to its
     * thresholds. The analytics event is logged only when the callback reports true.
     */
    fun requestReview(activity: BaseActivity){
        socRateManager.maybeShowReview(activity, showOnceOnly = false, onComplete = {
            if (it){
                mFirebaseAnalytics.logEvent("request_review", Bundle())
            }
        })
    }

    /**
     * Asks Play services to update the security provider in the background. Both listener outcomes
     * and any exception thrown synchronously are ignored, so startup carries on either way.
     */
    private fun initSdkWithCallback(){
        try {
            ProviderInstaller.installIfNeededAsync(this, object : ProviderInstaller.ProviderInstallListener {
                override fun onProviderInstalled() {}

                override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
                }
            })
        }catch (e: Throwable){
            //ignore
        }
    }

    /**
     * The whole body is one try block, so a throw at any step skips every later step. For example,
     * if Facebook initialization throws, no topics are subscribed and the rate thresholds keep
     * their onCreate defaults.
     */
    private fun initAppServices(){
        try {
            // The Facebook setup runs only when a nonblank application id is configured. The id
            // and client token are set before the initialization calls so that those calls see
            // them.
            if (!RemoteConfig.getFBApplicationId().isNullOrBlank()){
                FacebookSdk.setApplicationId(RemoteConfig.getFBApplicationId())
                FacebookSdk.setClientToken(RemoteConfigParam.FbClientToken.get())
                FacebookSdk.setAutoInitEnabled(true)
                FacebookSdk.fullyInitialize()
                FacebookSdk.sdkInitialize(this) {configureFacebookLogging()}
                // The logger is created right after sdkInitialize is requested. The logging
                // configuration itself runs later, in the init callback.
                socAppAnalytics.facebookLogger = AppEventsLogger.newLogger(this)
            }
            // The location-logged flag is reset on every launch that reaches this point.
            AppPreferences.setLocationLogged(false)
            AppPreferences.initFirstDayNotificationTime()
            subscribeToTopics()
            // These remote rate-us thresholds replace the defaults 3, 10 and 2 that are passed to
            // ReviewPrompter.getOrCreate in onCreate.
            RemoteConfig.getRateUsConfigs().let { (minDaysSinceInstall, minAppOpens, minDaysBetweenShows) ->
                socRateManager.setMinAppOpens(minAppOpens)
                socRateManager.setMinDaysBetweenShows(minDaysBetweenShows)
                socRateManager.setMinDaysSinceInstall(minDaysSinceInstall)
            }


            // Only pro features with a nonblank image URL are passed on. A missing feature list
            // becomes an empty list, so nothing is preloaded.
            AppComponentsHolder.preloadImages((RemoteConfig.getProFeatures()
                ?.features ?: emptyList())
                .filter { !it.imageUrl.isNullOrBlank() }
                .map { it.imageUrl }, this)

            // The pro SKUs are added to the billing client here after activation, on top of the
            // list already given to it at creation in onCreate.
            gpClient.addSubSkus(InAppSKUConstants.getProSkus())
        }catch (e: Throwable){
            //ignore
        }
    }

    private fun configureFacebookLogging(){
        // The parameter must parse as an integer, or toInt throws. Only the value 1 enables the
        // two IAP logging gatekeepers before automatic event logging is turned on. Any other value
        // turns it on directly.
        if (RemoteConfigParam.FbEnableGkForV2Plus.get().toInt()==1){
            // Automatic event logging waits until the gatekeepers have loaded. Then both runtime
            // gatekeepers are forced on for the configured application id.
            FetchedAppGateKeepersManager.loadAppGateKeepersAsync(object : FetchedAppGateKeepersManager.Callback{
                override fun onCompleted() {
                    FetchedAppGateKeepersManager.setRuntimeGateKeeper(RemoteConfig.getFBApplicationId(), com.facebook.internal.gatekeeper.GateKeeper("FBSDKFeatureIAPLogging", true))
                    FetchedAppGateKeepersManager.setRuntimeGateKeeper(RemoteConfig.getFBApplicationId(), com.facebook.internal.gatekeeper.GateKeeper("FBSDKFeatureIAPLoggingLib2", true))
                    FacebookSdk.setAutoLogAppEventsEnabled(true)
                }
            })
        }else{
            FacebookSdk.setAutoLogAppEventsEnabled(true)
        }
    }

    /**
     * Created in onCreate. Its network executor also runs WorkManager jobs through
     * getWorkManagerConfiguration.
     */
    lateinit var executors: AppExecutors
        private set
    lateinit var falconApiController: ApiClient
        private set
    /**
     * The setter is public, unlike most fields here. remoteConfig below is a read-only alias for
     * the same object.
     */
    lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig
    val remoteConfig: FirebaseRemoteConfig
        get() = mFirebaseRemoteConfig

    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    lateinit var firebaseFunctions: FirebaseFunctions
        private set
    lateinit var fireStoreController: FirestoreProvider
        private set
    private lateinit var firebaseMessaging: FirebaseMessaging

    lateinit var dataRepository: TagManager
        private set

    lateinit var mDb: AppDatabase
        private set
    val appDatabase: AppDatabase
        get() = mDb
    /**
     * The dataRepository property already produces a JVM getter named getDataRepository, so this
     * function needs a different JVM name to avoid a signature clash.
     */
    @JvmName("dataRepositoryOf")
    fun getDataRepository(): TagManager = dataRepository
    lateinit var gpClient: AppComponentsHolder
    lateinit var socAppAnalytics: SocAppAnalytics

    lateinit var socRateManager: ReviewPrompter

    /**
     * Written with postValue, so writes may come from any thread and observers receive the value
     * later on the main thread. It holds no value until the first post.
     */
    var proStatus: MutableLiveData<Boolean> = MutableLiveData()
        private set
    /**
     * Captured when the Application object is constructed, which happens before onCreate runs.
     */
    val startTime = System.currentTimeMillis()

    override val monthlySku: String
        get() = InAppSKUConstants.getMonthlySku()

    /**
     * The remote value must parse as a Long, or toLong throws.
     */
    override fun getCloseButtonDelay(): Long {
        return RemoteConfigParam.SubscriptionPageCloseButtonDelayMs.get().toLong()

    }

    override fun onCreate() {
        super.onCreate()

        // Set first because the getApp lambdas and companion accessors handed to the components
        // below read it.
        instance = this
        // No manifest merge brings Firebase's init provider here: the default FirebaseApp is set
        // up from the app's resources (google_app_id and the other values of the Firebase settings).
        FirebaseApp.initializeApp(this)
        initSdkWithCallback()
        executors = AppExecutors()

        FirebaseAnalytics.getInstance(this).also { mFirebaseAnalytics = it }
        FirebaseRemoteConfig.getInstance().also { mFirebaseRemoteConfig = it }

        // With a minimum fetch interval of 3600 seconds, a normal fetch within an hour of the last
        // one reuses cached values. Passing 0 when remote refresh is flagged forces a network
        // fetch.
        mFirebaseRemoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build()
        )
        // The defaults come from the XML resource and act as the fallback until fetched values are
        // activated.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        mFirebaseRemoteConfig.fetch(if (AppPreferences.isRemoteRefresh()) 0 else 3600)
            .addOnCompleteListener { activateRemoteConfig(this, it) }

        firebaseFunctions = FirebaseFunctions.getInstance()
        fireStoreController = FirestoreProvider()

        mDb = AppDatabase.getDatabase(this)
        dataRepository = TagManager

        AppPreferences.setDeviceFirstOpenTime(null)
        AppPreferences.dateFormat =
            SimpleDateFormat("yyyy'-'MM'-'dd HH:mm:ss", Locale.getDefault())

        val user = dataRepository.userContext

        // Crashlytics reports are tagged with the string form of the device id hash, not with the
        // raw device id.
        FirebaseCrashlytics.getInstance().setUserId(user.getDeviceIdHash().toString())
        // Raises the stored version code to at least 120. For example, a stored 100 becomes 120,
        // while 130 stays unchanged.
        if (AppPreferences.getVersionCodeApp()<120){
            AppPreferences.setVersionCodeApp(120)
        }

        // The context is supplied lazily through a lambda. The cache duration is read now, before
        // the fetch started above has been activated.
        falconApiController =
            ApiClient.init(
                { appContext() },
                NetworkErrorHandler(),
                RemoteConfig.getRequestCacheDurationMs()
            )


        FirebaseMessaging.getInstance().also { firebaseMessaging = it }
        NotificationChannels.createChannels()

        // The billing client receives this App as its host, so the overrides below are its
        // callbacks. The verification caches are also read from config at this point.
        AppComponentsHolder.create(
            { getApp() },
            InAppSKUConstants.getProSkus(),
            InAppSKUConstants.getDonationSkus(),
            firebaseFunctions,
            user.deviceId, this,
            RemoteConfig.getVerificationCallCache(),
            RemoteConfig.getVerificationCache())
            .also { gpClient = it }

        SocAppAnalytics
            .getInstance({ getApp() },
                mFirebaseAnalytics,
                eventLoggedChecker = object : EventLoggedChecker {
                    // Whether an event has already been logged is answered by a server-side
                    // callable, which suspends until it returns.
                    override suspend fun isEventLogged(eventKey: String): Boolean {
                        return CallableServices.callAnalyticEventLogged(eventKey)
                    }
                })
            .also { socAppAnalytics = it }

        // The default thresholds 3, 10 and 2 apply until initAppServices replaces them with remote
        // values.
        ReviewPrompter.getOrCreate({ getApp() }, 3, 10, 2).also { socRateManager = it }

        // Both observers are registered with observeForever and never removed, so they stay active
        // for the life of the process.
        dataRepository.getCopyRequests().observeForever { copyHashtagSet(it) }
        dataRepository.getSelectedCollection().observeForever { addHashtagSetToList(it) }

        // Applies the stored dark or light choice as the default night mode before any activity is
        // created.
        GeneralKTUtil.darkLightModeToNightMode(GeneralKTUtil.getDarkLightMode()).also { AppCompatDelegate.setDefaultNightMode(it) }
        // GlobalScope.launch runs on Dispatchers.Default, so word initialization does not block
        // onCreate.
        GlobalScope.launch {
            Words.initialize()
        }
    }

    /**
     * WorkManager asks for this configuration on demand. It needs executors to be set, which
     * onCreate does.
     */
    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder()
            .setExecutor(executors.networkExecutor)
            .setMinimumLoggingLevel(android.util.Log.INFO)
            .build()
    }

    override suspend fun calculateDelay(time: Long): Long {
        return GeneralKTUtil.getRealTimeStampSync(time)
    }

    /**
     * Returns null when analytics has no install-referrer data. Otherwise it copies its six fields
     * into a GPAdsModel.
     */
    override fun getIRData(): GPAdsModel? {
        val irDataModel = socAppAnalytics.irData
        return irDataModel?.let {
            GPAdsModel(irDataModel.getSource(),
                irDataModel.getMedium(),
                irDataModel.getCampaign(),
                irDataModel.getUtmTerm(),
                irDataModel.getUtmContent(),
                irDataModel.getRawData())
        }
    }

    override fun onSubscriptionPurchased(activity: Activity) {
        ExternalIntents.openSubscriptionsPage(activity)
    }

    override fun onBillingScreenRequested(activity: Activity) {
        BillingNavigator.openBillingScreen(activity)
    }

    override fun onExternalPageRequested(activity: Activity) {
        ExternalIntents.openExternalPage(activity)
    }

    /**
     * Posts a notification whose tap opens the store listing for the package name from
     * getPackageNameWithoutDev.
     */
    override fun onAppSourceWarning() {
        val intent = Intent("android.intent.action.VIEW")
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + AppPreferences.getPackageNameWithoutDev())
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
        AppNotifications.notifyFromResources(
            404,
            R.drawable.notification_alert,
            R.string.warning_header,
            R.string.check_your_app_source,
            contentIntent = pendingIntent
        )
    }

    override fun onPurchaseEvent(eventData: SubsEventData) {
        // Micros are converted to units through Float and its string form. For example, 4990000
        // becomes 4.99, and 1234567 becomes 1.234567.
        val bd = BigDecimal((eventData.priceMicros.toFloat()/1000000f).toString())
        // FLOOR at scale 2 truncates instead of rounding. For example, 1.234567 becomes 1.23 and
        // 4.999 becomes 4.99.
        val price = bd.setScale(2, RoundingMode.FLOOR).toDouble()
        // A trial is counted only when the SKU details for this SKU are loaded and its free trial
        // period is non-empty. If the details are missing, it counts as no trial.
        val trialPeriod = gpClient.skuDetails.value?.
        get(eventData.sku)?.freeTrialPeriod
        // A null lastPaymentState is sent as -1, and renewal is flagged only when
        // latestNotificationType equals 2. The three remote logging parameters must parse as
        // integers, or toInt throws. Item ids are logged only when the parameter is greater than
        // 0.
        socAppAnalytics.logPurchaseEvent(eventData.purchaseTime,
            eventData.orderId,
            eventData.priceCode,
            price,
            eventData.sku,
            eventData.sku,
            eventData.purchaseType,
            eventData.paymentState,
            eventData.lastPaymentState ?: -1,
            trialPeriod?.isNotEmpty() ?: false,
            eventData.latestNotificationType == 2,
            itemCategory = "gpsubs",
            itemVariant = "sub",
            itemBrand = "gp",
            logItemId = RemoteConfigParam.FbLogItemId.get().toInt() > 0,
            logFirebase = RemoteConfigParam.LogFirebasePurchases.get().toInt(),
            logFacebook = RemoteConfigParam.LogFacebookPurchases.get().toInt()
        )
    }

    override val proStatusValue: String
        get() = RemoteConfigParam.ProStatusValue.get()

    override val isRunningInTest: Boolean
        get() = false

    override val deviceFirstOpenTime: Long
        get() {
            return AppPreferences.getDeviceFirstOpenTime().toLong()
        }

    /**
     * The reported yearly SKU is the non-promo one, while purchases use
     * InAppSKUConstants.yearlySku.
     */
    override val yearlySku: String
        get() = InAppSKUConstants.yearlySkuWithoutPromo

    override val skuForPurchase: String
        get() = InAppSKUConstants.yearlySku

    override val promoSku: String
        get() = InAppSKUConstants.promoSku

    /**
     * Dismissing the subscription flow clears the current promo, so the next flow starts without
     * it.
     */
    override fun onSubscriptionFlowDismissed() {
        InAppSKUConstants.clearPromo()
    }

    override fun onSubscriptionClosed() {
    }

    /**
     * Posts the current billing availability again, so observers of proStatus refresh when the pro
     * dialog is requested.
     */
    override fun onProDialogRequested() {
        proStatus.postValue(BillingHelper.isAvailable())
    }

    /**
     * The billing client calls this after it has read and verified the purchases: pro status
     * follows the verified purchases only.
     */
    override fun onPurchasesHandled() {
        proStatus.postValue(BillingHelper.isAvailable())
    }

    override fun checkIfYearlyPromoAvailable() {
        InAppSKUConstants.checkIfYearlyPromoAvailable()
    }

    /**
     * Any change in purchase state triggers a fresh query of existing purchases on the main
     * thread.
     */
    override fun onPurchaseStateChanged() {
        postEndedOnMainThread()
    }

    override val subscriptionPageCloseDelay: LiveData<PromoParamsAbstract?>
        get() = InAppSKUConstants.promoParams

    private fun subscribeToTopics(){
        // Only topics for which AppPreferences.isBlank returns false are subscribed. The try sits
        // inside the loop, so an exception for one topic does not stop the remaining ones.
        RemoteConfig.getTopicsToSub().forEach {
            try {
                if (!AppPreferences.isBlank(it)){
                    firebaseMessaging
                        .subscribeToTopic(it)
                        .addOnCompleteListener { task -> onTopicSubscribed(it, task) }
                }
            }catch (e: Exception){
                //topic subscription failed
            }
        }
    }

    /**
     * A topic is recorded as set only when the task is successful, so failed subscriptions are
     * not marked.
     */
    private fun onTopicSubscribed(topic: String, task: Task<Void?>){
        if (task.isSuccessful){
            AppPreferences.markTopicSet(topic)
        }
    }

    /**
     * Can be called from any thread. The purchase query and the callback always run on the main
     * thread, after the messages already queued.
     */
    fun postEndedOnMainThread(shouldDelay: Boolean = false, ended: () -> Unit = { }){
        Handler(Looper.getMainLooper()).post{
            runEndedCallback(this, ended)
        }
    }

    private fun runEndedCallback(
        app: App,
        ended: () -> Unit
    ){
        // Existing purchases are re-queried before the caller's callback is invoked.
        app.gpClient.queryExistingPurchases()
        ended.invoke()
    }

    companion object {
        /**
         * Assigned in onCreate. All four accessors below return this same object.
         */
        lateinit var instance: App
            private set

        val app: App
            /**
             * The property getter would otherwise compile to getApp, which clashes with the getApp
             * function below. The same applies to instanceOf, which avoids clashing with the
             * getter of instance.
             */
            @JvmName("app") get() = instance

        @JvmName("instanceOf")
        fun getInstance(): App = instance

        fun instance(): App = instance

        fun getApp(): App{
            return instance
        }
    }
}

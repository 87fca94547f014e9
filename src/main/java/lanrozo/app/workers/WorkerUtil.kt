/*
 * Builds and posts local notifications: a first-day notice, start and end notices for the
 * first-time yearly promotion, a general promotion notice described by remote JSON, and message
 * center notices stored in a Room cache; it also turns remote JSON into a one-time WorkManager
 * request. The notification paths follow the same flow: wait up to a second after app start, read
 * billing and remote config state, build the title and text from remote templates (with _DISCOUNT_
 * and _TIMEINHOURS_ placeholders) or string resources, then post through NotificationHelper with a
 * PendingIntent that opens SplashActivity with a deep-link extra. Shared state lives in
 * AppPreferences: the first-day time, the two yearly promo flags and the message center reference
 * time. processPromoNotification hands the "first_open" type to preparePromotionNotification.
 * Failures are recorded to Crashlytics, except in scheduleNotificationWork, which drops them, and
 * processMessageCenterData, which lets them reach its caller.
 */
package lanrozo.app.workers

import android.app.PendingIntent
import android.content.Intent
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dravirio.soc.src.models.FirstTimePromotionParams
import dravirio.soc.src.models.GeneralPromotionParams
import dravirio.soc.src.util.GPUtil
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.publicpage.SplashActivity
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.billing.BillingHelper
import lanrozo.app.billing.InAppSKUConstants
import lanrozo.app.enums.PageDeepLinks
import lanrozo.app.models.MessageCenterData
import lanrozo.app.models.MessageCenterModel
import lanrozo.app.notification.NotificationChannels
import lanrozo.app.notification.NotificationHelper
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.RemoteConfigParam
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object WorkerUtil {

    /**
     * Returns the moment a message becomes due: the stored reference time plus the message's
     * offset, or, when alternativeInstallDateMS is set, the later of that and the alternative date
     * plus the same offset. Example: reference 1,000,000, offset 60,000 and alternative 2,000,000
     * give max(1,060,000, 2,060,000) = 2,060,000; with a null alternative the result is 1,060,000.
     */
    fun MessageCenterData.computeAdjustedTime(): Long {
        val time = AppPreferences.getMessageCenterFirstTime() + creationTimeAfterInstallMS
        return alternativeInstallDateMS?.let {
            max(time, it + creationTimeAfterInstallMS)
        } ?: time
    }

    /**
     * Posts the first-day notice at most once, and only for users without premium once the stored
     * time has passed. A stored time of 0 or less means nothing is pending. If the time is still
     * in the future, the call does nothing and leaves the time for a later call.
     */
    suspend fun prepareFirstDayNotification() {
        try {
            // Give the app a moment right after launch before posting
            if (System.currentTimeMillis() - App.instance.startTime < TimeUnit.SECONDS.toMillis(1L)) {
                delay(1000L)
            }
            val premiumAvailable = BillingHelper.isAvailable
            if (!premiumAvailable && AppPreferences.getFirstDayNotificationTime() > 0L) {
                if (AppPreferences.getFirstDayNotificationTime() < System.currentTimeMillis()) {
                    // The time is cleared before the notice is built, so a failure further down
                    // still stops the notice from being tried again.
                    AppPreferences.clearFirstDayNotificationTime()
                    val firstDayInfo = RemoteConfigParam.FirstDayNotificationInfo.instance.value
                    val title = firstDayInfo.title
                    val desc = firstDayInfo.desc
                    val intent = Intent(App.instance, SplashActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        putExtra(PageDeepLinks.extraKey, PageDeepLinks.FIRST_DAY_PROMO.value)
                    }
                    // The notices posted under firstNotificationId use request code 0 with
                    // FLAG_UPDATE_CURRENT, so a newer PendingIntent replaces the extras of an
                    // earlier one; the promo notices use their own notification id as the code.
                    val pendingIntent =
                        PendingIntent.getActivity(App.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    NotificationHelper.postNotification(
                        NotificationChannels.firstNotificationId,
                        R.drawable.ic_notification,
                        title,
                        desc,
                        App.instance.getString(R.string.not_channel_interaction_id),
                        pendingIntent
                    )
                    // Returning here skips the premium cleanup below, which is not needed once the
                    // time is cleared.
                    return
                }
            }

            // Reached only when nothing was posted. For a premium user the pending time is
            // dropped, so the notice can never fire later, even if premium is lost afterwards.
            if (BillingHelper.isAvailable) {
                AppPreferences.clearFirstDayNotificationTime()
            }

        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance()
                .recordException(Exception("Cannot process first day notification.", e))
        }
    }

    /**
     * Shows, at most once each, a start notice and an end notice for the first-time yearly
     * promotion. The isPromoNotify and isPromoNotifyEnded flags record which notices have been
     * shown. The remote minute windows decide which notice fits the time left.
     */
    suspend fun preparePromotionNotification() {
        try {
            if (System.currentTimeMillis() - App.instance.startTime < TimeUnit.SECONDS.toMillis(1L)) {
                delay(1000L)
            }
            val premiumAvailable = BillingHelper.isAvailable
            val promoNotificationParams =
                RemoteConfigParam.FirstOpenPromotionParams.instance.value
            // Each notice is enabled only if its flag is unset, the user has no premium and its
            // remote window is positive; a window of 0 turns that notice off.
            val showYearPromoNotification =
                !AppPreferences.isPromoNotify() && !premiumAvailable && promoNotificationParams.yearlyPromoteNotificationMinutes > 0L
            val showYearPromoNotificationEnd =
                !AppPreferences.isPromoNotifyEnded() && !premiumAvailable && promoNotificationParams.yearlyPromoteNotificationEndMinutes > 0L
            if (showYearPromoNotification || showYearPromoNotificationEnd) {
                val checkPromoResult = InAppSKUConstants.checkIfYearlyPromoAvailableSync()
                // Time left counts only while the active promotion is FirstTimePromotionParams;
                // otherwise -1 makes both window checks below fail.
                val promoRemainingTime = if (checkPromoResult.promoValue is FirstTimePromotionParams) {
                    checkPromoResult.remainingTime
                } else {
                    -1L
                }
                // Example: with a 120-minute start window (7,200,000 ms) and 5,400,000 ms left,
                // the start notice is chosen as long as its flag is unset.
                val preparePromoNotification =
                    promoRemainingTime > 0L &&
                            promoRemainingTime < TimeUnit.MINUTES.toMillis(promoNotificationParams.yearlyPromoteNotificationMinutes) &&
                            showYearPromoNotification
                // Chosen only when the start notice was not, so one call posts at most one notice.
                // Example: start flag already set, 60-minute end window and 1,800,000 ms left
                // gives the end notice.
                val preparePromoEndedNotification =
                    !preparePromoNotification &&
                            promoRemainingTime > 0L &&
                            promoRemainingTime < TimeUnit.MINUTES.toMillis(promoNotificationParams.yearlyPromoteNotificationEndMinutes) &&
                            showYearPromoNotificationEnd
                if (preparePromoNotification || preparePromoEndedNotification) {
                    // The flag is set before the text is built, so a later failure in this call
                    // still counts the notice as shown.
                    if (preparePromoNotification) {
                        AppPreferences.setPromoNotifyFlag()
                    } else {
                        AppPreferences.setPromoNotifyEndedFlag()
                    }
                    // Hours are truncated, so 5,400,000 ms gives 1; anything under an hour gives
                    // 0, which is raised to 1 so the text never says zero hours.
                    var hours = TimeUnit.MILLISECONDS.toHours(promoRemainingTime)
                    if (hours <= 0L) {
                        hours = 1L
                    }
                    // Uses GPUtil.findDiscountRate only when details for both yearly SKUs are
                    // cached; a missing entry or any exception falls back to the remote
                    // discountDefault.
                    val discount = try {
                        val skuDetailsMap = App.instance.gpClient.skuDetails.value ?: mutableMapOf()
                        val withProSkuDetails = skuDetailsMap[InAppSKUConstants.yearlySku]
                        val withoutProSkuDetails =
                            skuDetailsMap[InAppSKUConstants.yearlySkuWithoutPromo]
                        if (withProSkuDetails != null && withoutProSkuDetails != null) {
                            GPUtil.findDiscountRate(
                                withProSkuDetails,
                                withoutProSkuDetails
                            )
                        } else {
                            promoNotificationParams.discountDefault
                        }
                    } catch (e: Throwable) {
                        promoNotificationParams.discountDefault
                    }
                    // A non-blank remote title wins, with its placeholders filled in; otherwise
                    // the string resource gets the discount and "%" as format arguments. For the
                    // end notice the resource also takes the hours and has a singular form for
                    // exactly 1 hour.
                    val title =
                        if (preparePromoNotification) {
                            promoNotificationParams.titleNotificationStart?.takeIf { it.isNotBlank() }
                                ?.let { titleFromRemote ->
                                    titleFromRemote.replace("_DISCOUNT_", discount.toString())
                                        .replace("_TIMEINHOURS_", hours.toString())
                                } ?: App.instance.getString(
                                R.string.promo_notify_title,
                                discount,
                                "%"
                            )

                        } else {
                            promoNotificationParams.titleNotificationEnd?.takeIf { it.isNotBlank() }
                                ?.let { titleFromRemote ->
                                    titleFromRemote.replace("_DISCOUNT_", discount.toString())
                                        .replace("_TIMEINHOURS_", hours.toString())
                                }
                                ?: if (hours == 1L) {
                                    App.instance.getString(
                                        R.string.promo_notify_title_end_singular,
                                        hours,
                                        discount,
                                        "%"
                                    )
                                } else {
                                    App.instance.getString(
                                        R.string.promo_notify_end_title,
                                        hours,
                                        discount,
                                        "%"
                                    )
                                }

                        }
                    // Same rule as the title: remote text first, else a resource; the start text
                    // picks a singular or plural resource by hours, and the end text uses one
                    // fixed resource.
                    val desc =
                        if (preparePromoNotification) {
                            promoNotificationParams.descNotificationStart?.takeIf { it.isNotBlank() }
                                ?.let { descFromRemote ->
                                    descFromRemote.replace("_DISCOUNT_", discount.toString())
                                        .replace("_TIMEINHOURS_", hours.toString())
                                } ?: if (hours == 1L) {
                                App.instance.getString(
                                    R.string.promo_notify_desc_singular,
                                    hours
                                )
                            } else {
                                App.instance.getString(
                                    R.string.promo_notify_desc,
                                    hours
                                )
                            }

                        } else {
                            promoNotificationParams.descNotificationEnd?.takeIf { it.isNotBlank() }
                                ?.let { descFromRemote ->
                                    descFromRemote.replace("_DISCOUNT_", discount.toString())
                                        .replace("_TIMEINHOURS_", hours.toString())
                                }
                                ?: App.instance.getString(
                                    R.string.promo_notify_end_desc
                                )
                        }
                    // The deep-link extra tells SplashActivity to open the yearly promotion page.
                    val intent = Intent(App.instance, SplashActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        putExtra(PageDeepLinks.extraKey, PageDeepLinks.PROMO_WITH_PRO_OPEN.value)
                    }
                    val pendingIntent =
                        PendingIntent.getActivity(App.instance, NotificationChannels.secondNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    NotificationHelper.postNotification(
                        NotificationChannels.secondNotificationId,
                        R.drawable.ic_notification,
                        title,
                        desc,
                        App.instance.getString(R.string.not_channel_interaction_id),
                        pendingIntent
                    )
                }
            }
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance()
                .recordException(Exception("Cannot process promo notification.", e))
        }
    }

    /**
     * Stores message center entries that are due and newer than the cached threshold, then posts
     * one notification for the newest entry. There is no catch here, so database or parsing errors
     * reach the caller.
     */
    suspend fun processMessageCenterData(messageCenterDataList: List<MessageCenterData>) {
        // Timestamp from GeneralKTUtil.getRealTimeStampSync with an 8 second argument; it is
        // stored as the message center reference time only when none is stored yet (the setter
        // writes once), so later calls measure offsets from the first call's time.
        val logNow = GeneralKTUtil.getRealTimeStampSync(TimeUnit.SECONDS.toMillis(8L))
        AppPreferences.setMessageCenterFirstTime(logNow)
        val dataCacheDao = App.instance.appDatabase.getDataCacheDao()
        val messageCenterType = DataCacheEntityTypeRM.MESSAGE_CENTER
        // The threshold is the value getPopularity returns for the message center type, as a Long,
        // or 0 when it returns null.
        val lastHighestPopularity =
            dataCacheDao.getPopularity(messageCenterType)?.toLong() ?: 0L
        // Example: with a threshold of 300,000, an offset of 305,000 becomes 295,000 after the 10
        // second margin and is dropped; an offset of 320,000 passes, if its adjusted time is
        // before logNow.
        val filteredMessageCenterDataList =
            messageCenterDataList.filter { msgData ->
                msgData.creationTimeAfterInstallMS - TimeUnit.SECONDS.toMillis(10L) > lastHighestPopularity &&
                        (msgData.computeAdjustedTime() < logNow)
            }
        if (filteredMessageCenterDataList.isNotEmpty()) {
            val messageIds = filteredMessageCenterDataList.map { it.id }
            // Ids already in the cache are removed so no row is added or announced twice; when
            // every id is already present the call ends without posting.
            val existingIds = dataCacheDao.filterExistingIds(messageCenterType, messageIds)
            val finalMessages = filteredMessageCenterDataList.filter { it.id !in existingIds }
            if (finalMessages.isEmpty()) {
                return
            }
            // order keeps the offset in whole minutes, truncated (150,000 ms gives 2), number1
            // keeps it in exact milliseconds, and the stored model records the time of insertion.
            val entities = finalMessages.map { msg ->
                val minutesSinceLaunch =
                    TimeUnit.MILLISECONDS.toMinutes(msg.creationTimeAfterInstallMS).toInt()
                val entity = DataCacheEntity(
                    // The message id is the row key: filterExistingIds and the read mark look
                    // rows up by it.
                    dataId = msg.id,
                    type = messageCenterType,
                    data = GeneralKTUtil.gson.toJson(
                        MessageCenterModel(
                            msg.id,
                            msg.creationTimeAfterInstallMS,
                            msg.title,
                            msg.desc,
                            msg.url,
                            System.currentTimeMillis()
                        )
                    ),
                    order = minutesSinceLaunch,
                    number1 = msg.creationTimeAfterInstallMS.toDouble(),
                    object1 = msg.id
                )
                entity
            }
            dataCacheDao.insertEntities(entities)
            // The notice uses the entry with the largest offset; finalMessages cannot be empty
            // here, so the let block always runs.
            val firstNotificationMessage =
                finalMessages.maxByOrNull { it.creationTimeAfterInstallMS }
            firstNotificationMessage?.let { firstMsg ->
                val intent = Intent(App.instance, SplashActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra(PageDeepLinks.extraKey, PageDeepLinks.MESSAGE_CENTER.value)
                }
                val pendingIntent =
                    PendingIntent.getActivity(App.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                NotificationHelper.postNotification(
                    NotificationChannels.firstNotificationId,
                    R.drawable.ic_notification,
                    firstMsg.notificationTitle,
                    firstMsg.notificationDesc,
                    App.instance.getString(R.string.not_channel_interaction_id),
                    pendingIntent
                )
            }
        }
    }

    /**
     * Parses a remote JSON container and enqueues one one-time request for the hourly, daily or
     * fifteen worker, passing data1 and data2 as input. An unknown type enqueues nothing.
     */
    fun scheduleNotificationWork(remoteData: String) {
        try {
            val workerPeriodicNotificationContainer =
                GeneralKTUtil.gson.fromJson(
                    remoteData,
                    WorkerPeriodicNotificationContainer::class.java
                )
            // The workers read these two keys from their input data.
            val data = Data.Builder().apply {
                put("KEY_DATA_1", workerPeriodicNotificationContainer.data1)
                put("KEY_DATA_2", workerPeriodicNotificationContainer.data2)
            }.build()
            val workRequest = when (workerPeriodicNotificationContainer.type) {
                "hourly" -> {
                    OneTimeWorkRequest.Builder(HourlyWorker::class.java)
                        .setInputData(data)
                        .addTag("TAG_HOURLY")
                        .build()
                }
                "daily" -> {
                    OneTimeWorkRequest.Builder(DailyWorker::class.java)
                        .setInputData(data)
                        .addTag("TAG_DAILY")
                        .build()
                }
                "fifteen" -> {
                    OneTimeWorkRequest.Builder(FifteenMinuteWorker::class.java)
                        .setInputData(data)
                        .addTag("TAG_FIFTEEN")
                        .build()
                }
                else -> null
            }
            // The unique name is the type plus "notification", and REPLACE cancels a still-pending
            // request of the same type; requests of different types live side by side.
            workRequest?.let {
                WorkManager.getInstance(App.instance).enqueueUniqueWork(
                        "${workerPeriodicNotificationContainer.type}notification",
                        ExistingWorkPolicy.REPLACE, workRequest
                    )
            }
        } catch (e: Throwable) {
            // Malformed remote data is ignored
        }
    }

    /**
     * Returns as soon as the coroutine is launched; parsing, checks and posting run later in
     * GlobalScope. Users with premium get nothing. The "first_open" type is handed to
     * preparePromotionNotification, "general" is handled here, and any other type is ignored.
     */
    fun processPromoNotification(promoNotificationString: String) {
        try {
            // Runs in a detached coroutine, so the surrounding catch only sees launch failures;
            // exceptions inside the coroutine are recorded by its handler.
            GlobalScope.launch(CoroutineExceptionHandler { _, e ->
                FirebaseCrashlytics.getInstance()
                    .recordException(Exception("Cannot process promo notification.", e))
            }) {
                // preparePromotionNotification repeats this check, but by then the first delay has
                // already passed.
                if (System.currentTimeMillis() - App.instance.startTime < TimeUnit.SECONDS.toMillis(1L)) {
                    delay(1000L)
                }
                val premiumAvailable = BillingHelper.isAvailable
                if (premiumAvailable) {
                    return@launch
                }
                val promoNotificationData =
                    GeneralKTUtil.gson.fromJson(
                        promoNotificationString,
                        PromoNotificationData::class.java
                    )
                if (promoNotificationData.type == "first_open") {
                    preparePromotionNotification()
                    return@launch
                }
                if (promoNotificationData.type != "general") {
                    return@launch
                }
                val checkPromoResult = InAppSKUConstants.checkIfYearlyPromoAvailableSync()
                // Only a GeneralPromotionParams promotion counts. Because the check below is
                // greater than -1, a remaining time of exactly 0 still posts and is shown as 1
                // hour.
                val promoRemainingTime = if (checkPromoResult.promoValue is GeneralPromotionParams) {
                    checkPromoResult.remainingTime
                } else {
                    -1L
                }
                if (promoRemainingTime > -1L) {
                    var hours = TimeUnit.MILLISECONDS.toHours(promoRemainingTime)
                    if (hours <= 0L) {
                        hours = 1L
                    }
                    // Unlike the first-open path, the fallback discount comes from the active
                    // promotion's own params, not from the remote first-open config.
                    val discount = try {
                        val skuDetailsMap = App.instance.gpClient.skuDetails.value ?: mutableMapOf()
                        val withProSkuDetails = skuDetailsMap[InAppSKUConstants.yearlySku]
                        val withoutProSkuDetails =
                            skuDetailsMap[InAppSKUConstants.yearlySkuWithoutPromo]
                        if (withProSkuDetails != null && withoutProSkuDetails != null) {
                            GPUtil.findDiscountRate(
                                withProSkuDetails,
                                withoutProSkuDetails
                            )
                        } else {
                            checkPromoResult.promoValue.discountDefault
                        }
                    } catch (e: Throwable) {
                        checkPromoResult.promoValue.discountDefault
                    }
                    // Title and text come only from the remote JSON, with placeholders filled in;
                    // there is no string resource fallback, so a blank remote field produces a
                    // blank notice.
                    val title =
                        promoNotificationData.title.replace(
                            "_DISCOUNT_",
                            discount.toString()
                        )
                            .replace("_TIMEINHOURS_", hours.toString())
                    val desc =
                        promoNotificationData.desc.replace("_DISCOUNT_", discount.toString())
                            .replace("_TIMEINHOURS_", hours.toString())
                    val intent = Intent(App.instance, SplashActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        putExtra(
                            PageDeepLinks.extraKey,
                            PageDeepLinks.PROMO_GENERAL_WITH_PRO_OPEN.value
                        )
                    }
                    // Uses the same notification id and request code as the yearly promo notices,
                    // so a general promo notice shares that slot and that PendingIntent.
                    val pendingIntent =
                        PendingIntent.getActivity(App.instance, NotificationChannels.secondNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    NotificationHelper.postNotification(
                        NotificationChannels.secondNotificationId,
                        R.drawable.ic_notification,
                        title,
                        desc,
                        App.instance.getString(R.string.not_channel_interaction_id),
                        pendingIntent
                    )
                }
            }
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance()
                .recordException(Exception("Cannot process promo notification.", e))
        }

    }

}

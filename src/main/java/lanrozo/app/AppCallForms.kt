package lanrozo.app

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import app.analytics.SocAppAnalytics
import app.review.ReviewPrompter
import lanrozo.app.notification.NotificationHelper
import quanovel.app.models.IRDataModel

/*
 * The forms in which App calls the analytics, review and notification helpers, each
 * joined to the member that does the work.
 */

fun SocAppAnalytics.getIRData(): IRDataModel? = irData

val IRDataModel.source: String? get() = getSource()
val IRDataModel.medium: String? get() = getMedium()
val IRDataModel.campaign: String? get() = getCampaign()
val IRDataModel.utmTerm: String? get() = getUtmTerm()
val IRDataModel.utmContent: String? get() = getUtmContent()
val IRDataModel.rawData: String? get() = getRawData()

/**
 * senderId, orderType and orderSource are the item category, variant and brand of the logged
 * purchase; eventEnabled, eventVersion and eventThreshold are the item-id flag and the Firebase
 * and Facebook log masks.
 */
fun SocAppAnalytics.logPurchaseEvent(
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
    isRenew: Boolean,
    senderId: String,
    orderType: String,
    orderSource: String,
    eventEnabled: Boolean,
    eventVersion: Int,
    eventThreshold: Int
) = logPurchaseEvent(timeStamp, transactionId, currency, value, itemSku, itemName, purchaseType,
    paymentState, previousPaymentState, isFreeTrialActive, isRenew,
    itemCategory = senderId, itemVariant = orderType, itemBrand = orderSource,
    logItemId = eventEnabled, logFirebase = eventVersion, logFacebook = eventThreshold)

fun ReviewPrompter.Companion.create(
    contextProvider: () -> Context,
    minDaysSinceInstall: Int,
    minAppOpens: Int,
    minDaysBetweenShows: Int
): ReviewPrompter = ReviewPrompter.getOrCreate(contextProvider, minDaysSinceInstall, minAppOpens, minDaysBetweenShows)

/**
 * Asks for a review only once the thresholds (days since install, app opens, days between asks)
 * are met.
 */
fun ReviewPrompter.onReviewFlowComplete(activity: Activity, onResult: (Boolean) -> Unit) =
    maybeShowReview(activity, showOnceOnly = false, onComplete = onResult)

fun NotificationHelper.show(
    messageId: Int,
    drawable: Int,
    title: Int,
    content: Int,
    pendingIntent: PendingIntent? = null
) = notifyFromResources(messageId, drawable, title, content, contentIntent = pendingIntent)

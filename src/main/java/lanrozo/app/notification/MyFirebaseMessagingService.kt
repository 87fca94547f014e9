/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. onMessageReceived reads the data
 * payload and picks one action: post a notification, pass a subscription verification to the
 * billing client, queue tag upload workers, set preference flags, or process promo or periodic
 * notification work. onNewToken writes the new token to the Firestore app-context document and
 * also registers it through DeviceRegistration.
 */
package lanrozo.app.notification

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.firestore.appcontext.FirestoreHelper
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.DeviceRegistration
import lanrozo.app.workers.TagSearchUploadWorker
import lanrozo.app.workers.TagUploadWorker
import lanrozo.app.workers.WorkerUtil

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private fun showRemoteNotification(remoteMessage: RemoteMessage) {
        // Data-only messages carry no notification block, so the title and body fall back to empty
        // strings and the channel falls back to the message channel resource.
        val notificationTitle = remoteMessage.notification?.title ?: ""
        val notificationContent = remoteMessage.notification?.body ?: ""
        val channelId = remoteMessage.notification?.channelId ?: App.instance.getString(R.string.not_channel_message_id)
        // A missing notificationId gives 0, so all such notifications share id 0 and replace one
        // another; a value that is not numeric makes toInt throw.
        val notificationId = remoteMessage.data["notificationId"]?.toInt() ?: 0

        NotificationHelper.postNotification(notificationId, R.drawable.ic_notification, notificationTitle,
                notificationContent, channelId)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // The checks run in order and only the first match acts; for example, a message holding
        // both showNotification and type=tag_update only posts a notification.
        if (remoteMessage.data.containsKey("showNotification")) {
            showRemoteNotification(remoteMessage)
        } else if (remoteMessage.data.containsKey("subsVerify")) {
            App.instance.gpClient.onRemoteMessage(remoteMessage.data["subsVerify"]!!)
        } else if (remoteMessage.data["type"] == "tag_update") {
            // The hashtags value is split on commas, so "a,b" queues the list ["a","b"]; if the
            // key is missing, nothing is queued.
            remoteMessage.data["hashtags"]?.split(",")?.let { TagUploadWorker.enqueueUpload(it) }
        } else if (remoteMessage.data["type"] == "tag_media_update") {
            remoteMessage.data["hashtags"]?.split(",")?.let { TagSearchUploadWorker.enqueueSearchUpload(it) }
        } else if (remoteMessage.data.containsKey("refreshConfig")) {
            AppPreferences.setRemoteRefresh(true)
        } else if (remoteMessage.data.containsKey("refreshAppStart")) {
            AppPreferences.setAppStartCacheTime(0)
        } else if (remoteMessage.data.containsKey("promoNotification")) {
            WorkerUtil.processPromoNotification(remoteMessage.data["promoNotification"]!!)
        } else if (remoteMessage.data.containsKey("periodic")) {
            WorkerUtil.scheduleNotificationWork(remoteMessage.data["periodic"]!!)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The commit callback gets a non-null error only on failure, and that error is wrapped and
        // reported; the register call below does not depend on the callback's result.
        FirestoreHelper.appContextReference().createDocument().withNotificationToken(token).commit {
            if (it != null) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Cannot save notification token", it))
            }
        }
        DeviceRegistration.register(token)
    }
}

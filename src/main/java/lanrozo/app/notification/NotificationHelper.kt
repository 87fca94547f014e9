/*
 * Builds notifications and posts them through the system NotificationManager, using the
 * application instance as the context. postNotification creates a builder on the given channel
 * with the caller's PendingIntent, or with one that opens SplashActivity when none is passed. The
 * notification is dismissed when tapped and shows its full text through BigTextStyle.
 * notifyFromResources looks up the title and content strings and then calls postNotification.
 */
package lanrozo.app.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.publicpage.SplashActivity

object NotificationHelper {

    fun postNotification(
        messageId: Int,
        @DrawableRes drawable: Int,
        title: String,
        content: String,
        channel: String = App.instance.getString(R.string.not_channel_general_id),
        contentIntent: PendingIntent? = null
    ) {
        // The default intent always uses request code 0 with FLAG_UPDATE_CURRENT, so every default
        // notification shares one PendingIntent that is updated in place. CLEAR_TOP removes any
        // activities above an existing SplashActivity when the notification is tapped.
        val pendingIntent = contentIntent ?: PendingIntent.getActivity(App.instance, 0,
            Intent(App.instance, SplashActivity::class.java).also {
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }, PendingIntent.FLAG_UPDATE_CURRENT)

        NotificationCompat.Builder(App.instance, channel)
            .setSmallIcon(drawable)
            .setContentTitle(title)
            .setContentText(content).setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            .build().also {
                (App.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .notify(messageId, it)
            }
    }

    /**
     * Works like postNotification but takes string resource ids; both ids are looked up through
     * the application instance before delegating.
     */
    fun notifyFromResources(
        messageId: Int,
        @DrawableRes drawable: Int,
        @StringRes title: Int,
        @StringRes content: Int,
        channel: String = App.instance.getString(R.string.not_channel_general_id),
        contentIntent: PendingIntent? = null
    ) {
        postNotification(messageId, drawable, App.instance.getString(title), App.instance.getString(content),
            channel, contentIntent)
    }
}

package lanrozo.app.notification

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import hashtagmanager.app.Host
import lanrozo.app.App
import lanrozo.app.util.AppPreferences
import lanrozo.app.workers.TagSearchUploadWorker
import lanrozo.app.workers.TagUploadWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Issue 13: each data key handed to the messaging service runs its path to its result. */
@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    private fun receive(vararg data: Pair<String, String>) {
        Host.online(App.instance)
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(mapOf(*data)).build())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun showNotificationPostsTheNotification() {
        receive("showNotification" to "1", "notificationId" to "7")

        val manager = App.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(manager).getNotification(7)
        assertEquals(App.instance.getString(hashtagmanager.app.R.string.not_channel_message_id), posted.channelId)
    }

    @Test
    fun tagUpdateKeysEnqueueTheirUploadWorkers() {
        receive("type" to "tag_update", "hashtags" to "travel,love")
        receive("type" to "tag_media_update", "hashtags" to "sunset")

        val workManager = WorkManager.getInstance(App.instance)
        assertTrue(workManager.getWorkInfosByTag(TagUploadWorker.getWorkName()).get().isNotEmpty())
        assertTrue(workManager.getWorkInfosByTag(TagSearchUploadWorker.workName).get().isNotEmpty())
    }

    @Test
    fun refreshKeysMarkTheConfigAndAppStartDataForRefresh() {
        AppPreferences.setAppStartCacheTime(System.currentTimeMillis())
        receive("refreshConfig" to "1")
        receive("refreshAppStart" to "1")

        assertTrue(AppPreferences.isRemoteRefresh())
        assertEquals(0L, AppPreferences.getAppStartCachedLastTime())
    }

    @Test
    fun periodicSchedulesTheNamedWorker() {
        receive("periodic" to """{"type":"fifteen","data1":"a","data2":"b"}""")

        val infos = WorkManager.getInstance(App.instance).getWorkInfosForUniqueWork("fifteennotification").get()
        assertEquals(1, infos.size)
        assertTrue(infos.single().tags.contains("TAG_FIFTEEN"))
    }
}

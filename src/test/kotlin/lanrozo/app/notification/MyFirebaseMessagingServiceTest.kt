/*
 * Robolectric tests of MyFirebaseMessagingService. The receive helper builds the service, hands it
 * a RemoteMessage carrying the given data keys, and idles the main looper. Each test then checks
 * the effect of its key: a posted notification, finished WorkManager jobs, preference flags, a
 * stored FCM token, or a scheduled unique work. A local API server is started once for the class,
 * and its address is put in a system property before the app reads it. FunctionsBackend.handle is
 * called directly to seed and read backend state, and work that ends off the main thread is
 * awaited by loops that idle the looper and sleep in real time.
 */
package lanrozo.app.notification

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.network.ServiceName
import backend.ApiStandInServer
import backend.FunctionsBackend
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import hashtagmanager.app.Host
import lanrozo.app.App
import lanrozo.app.firestore.appcontext.FirestoreHelper
import lanrozo.app.util.AppPreferences
import lanrozo.app.workers.TagSearchUploadWorker
import lanrozo.app.workers.TagUploadWorker
import org.junit.Assert.assertEquals
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Each data key handed to the messaging service runs its path to its result. */
@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    /**
     * These hooks run once per class, before the first test and after the last.
     */
    companion object {
        /** The remote API on this machine, set before the app starts. */
        @BeforeClass @JvmStatic
        fun startApi() { System.setProperty(ServiceName.PROPERTY, ApiStandInServer.start()) }

        /**
         * Stops the server after the last test of the class.
         */
        @AfterClass @JvmStatic
        fun stopApi() = ApiStandInServer.stop()
    }

    private fun receive(vararg data: Pair<String, String>) {
        // Called before each message, so the service handles it with the state set by Host.online
        // in place.
        Host.online(App.instance)
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // Everything the service acts on comes from the data map built from the pairs passed in.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(mapOf(*data)).build())
        // Advances 100 ms of simulated time so main-looper work posted by the message runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun showNotificationPostsTheNotification() {
        // notificationId sets the id the notification is posted under, so it can be fetched as 7
        // below.
        receive("showNotification" to "1", "notificationId" to "7")

        val manager = App.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(manager).getNotification(7)
        // The posted notification must use the channel whose id is the not_channel_message_id
        // string.
        assertEquals(App.instance.getString(hashtagmanager.app.R.string.not_channel_message_id), posted.channelId)
    }

    /** The backend's popularity of [tag], from the media count it holds. */
    private fun popularity(tag: String) = JSONObject(FunctionsBackend.handle("hashtagsv2-analyze",
        """{"data":{"deviceId":"test","hashtags":["$tag"]}}""")).getJSONObject("result")
        .getJSONArray("analyzeInfos").getJSONObject(0).getDouble("popularity")

    @Test
    fun tagUpdateKeysFetchFromTheApiAndUploadWhatCame() {
        // The backend holds stale counts; the API on this machine has the current ones.
        FunctionsBackend.handle("hashtagsv2-searchUpload",
            """{"data":{"deviceId":"test","tags":[{"name":"travel","mediaCount":1},{"name":"sunset","mediaCount":1}]}}""")
        // With the stale count of 1, travel has a popularity of 0 at the backend; the update must
        // raise it above 0.5.
        assertEquals(0.0, popularity("travel"), 0.0)

        // Both key types name their hashtags as a comma-separated list; love is fetched too but
        // not checked.
        receive("type" to "tag_update", "hashtags" to "travel,love")
        receive("type" to "tag_media_update", "hashtags" to "sunset")

        val workManager = WorkManager.getInstance(App.instance)
        // Combines the infos for both worker tags; the loop ends once there are two and all are
        // finished, or after 200 turns.
        val works = { workManager.getWorkInfosByTag(TagUploadWorker.getWorkName()).get() +
            workManager.getWorkInfosByTag(TagSearchUploadWorker.workName).get() }
        for (wait in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (works().size == 2 && works().all { it.state.isFinished }) break
            Thread.sleep(20)
        }
        // Both jobs must have succeeded; a failed or cancelled job fails here.
        assertEquals(listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.SUCCEEDED), works().map { it.state })
        // A value above 0.5 shows that the counts fetched from the API were uploaded to the
        // backend.
        assertTrue(popularity("travel") > 0.5)
        assertTrue(popularity("sunset") > 0.5)
    }

    @Test
    fun promoNotificationPostsTheFirstOpenPromoStartOnce() {
        // RC firstOpenPromotionParams: a 24 hour promo from the first open, the start notice once under 23 hours
        // are left, the end notice in its last hour.
        AppPreferences.setDeviceFirstOpenTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2))
        val notifications = App.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val manager = shadowOf(notifications)
        // Polls up to 60 turns for a notification under secondNotificationId and returns it, or
        // null if none arrived.
        val posted = {
            for (wait in 0 until 60) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                if (manager.getNotification(NotificationChannels.secondNotificationId) != null) break
                Thread.sleep(50)
            }
            manager.getNotification(NotificationChannels.secondNotificationId)
        }
        // The payload's title and desc are empty; the expected title is the promo_notify_title
        // string formatted with 20 and %.
        receive("promoNotification" to """{"type":"first_open","title":"","desc":""}""")
        assertEquals(App.instance.getString(hashtagmanager.app.R.string.promo_notify_title, 20, "%"),
            shadowOf(posted()).contentTitle.toString())

        // Clearing every notification lets the second check see only what the second message
        // posts.
        notifications.cancelAll()
        receive("promoNotification" to """{"type":"first_open","title":"","desc":""}""")
        // The same first-open promo must not post a second time.
        assertNull(posted())
    }

    @Test
    fun aMalformedPromoPayloadIsDroppedWithoutCrashingTheApp() {
        // The handler is process-wide, so the one in place before is saved and restored in finally
        // even if the wait throws.
        val uncaught = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        try {
            receive("promoNotification" to "not json")
            // The payload is read at the latest a second after the app's start.
            Thread.sleep(1500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // No exception from any thread may reach the default handler during the wait.
        assertEquals(listOf<Throwable>(), uncaught)
    }

    @Test
    fun aNewTokenIsKeptInTheDevicesAppContextAndRegistersTheDevice() {
        Host.online(App.instance)
        // The splash creates the device's app context on a new version.
        FirestoreHelper.updateAppContext()
        // The service is built by Robolectric, and onNewToken is called directly with a known
        // token.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("fcm-token-1")
        val stored = {
            FirebaseFirestore.getInstance().collection("AppContext")
                .document(App.instance.dataRepository.userContext.deviceId).get().result.get("notificationToken")
        }
        // The backend refuses a registration without the device id; the token is kept once it answered.
        for (wait in 0 until 100) {
            // The loop ends only when both the preference and the Firestore field hold the token,
            // or after 100 turns.
            if (AppPreferences.getLastRegisteredFcmToken() == "fcm-token-1" && stored() == "fcm-token-1") break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertEquals("fcm-token-1", AppPreferences.getLastRegisteredFcmToken())
        assertEquals("fcm-token-1", stored())
    }

    @Test
    fun refreshKeysMarkTheConfigAndAppStartDataForRefresh() {
        // A non-zero cache time is set first, so reading 0 afterwards shows that refreshAppStart
        // reset it.
        AppPreferences.setAppStartCacheTime(System.currentTimeMillis())
        receive("refreshConfig" to "1")
        receive("refreshAppStart" to "1")

        // refreshConfig sets the remote-refresh flag, while refreshAppStart clears the app-start
        // cache time.
        assertTrue(AppPreferences.isRemoteRefresh())
        assertEquals(0L, AppPreferences.getAppStartCachedLastTime())
    }

    @Test
    fun periodicSchedulesTheNamedWorker() {
        // The payload's type is fifteen; the checks expect a unique work named fifteennotification
        // that carries the tag TAG_FIFTEEN.
        receive("periodic" to """{"type":"fifteen","data1":"a","data2":"b"}""")

        val infos = WorkManager.getInstance(App.instance).getWorkInfosForUniqueWork("fifteennotification").get()
        // Exactly one work must exist under that unique name.
        assertEquals(1, infos.size)
        assertTrue(infos.single().tags.contains("TAG_FIFTEEN"))
    }
}

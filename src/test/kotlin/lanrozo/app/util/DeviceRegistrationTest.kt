package lanrozo.app.util

import android.os.Looper
import hashtagmanager.app.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Issue 14: device registration with the backend. */
@RunWith(RobolectricTestRunner::class)
class DeviceRegistrationTest {

    @Test
    fun registerReachesTheBackendWithTheDeviceId() {
        Host.online(RuntimeEnvironment.getApplication())
        DeviceRegistration.register("fcm-token-1")
        // The token is kept only once the backend, which refuses a call without a device id, answered.
        for (wait in 0 until 100) {
            if (AppPreferences.getLastRegisteredFcmToken() == "fcm-token-1") break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertEquals("fcm-token-1", AppPreferences.getLastRegisteredFcmToken())
    }
}

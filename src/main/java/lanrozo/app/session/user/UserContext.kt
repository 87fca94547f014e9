/*
 * Holds the device id, built from the Android ID, along with a random session id, a creation time
 * and a numeric hash of the device id.
 */
package lanrozo.app.session.user

import android.annotation.SuppressLint
import android.provider.Settings
import lanrozo.app.App
import lanrozo.app.session.SessionStore
import java.util.UUID

@SuppressLint("HardwareIds")
class UserContext() : SessionStore.SessionContext("UserContext") {
    val deviceId: String = "android-" + Settings.Secure.getString(App.app.contentResolver, Settings.Secure.ANDROID_ID)
    private val sessionId: String = UUID.randomUUID().toString()
    private var createdAtMs: Long = System.currentTimeMillis()

    fun getDeviceIdHash(): Long {
        var h = 17L
        // Polynomial hash with base 61 in which Long overflow wraps silently; for the string ab it
        // gives 17*61+97=1134, then 1134*61+98=69272.
        for (ch in deviceId) h = h * 61 + ch.code
        return h
    }

    companion object
}

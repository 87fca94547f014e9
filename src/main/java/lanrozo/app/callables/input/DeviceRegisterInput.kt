/*
 * Input carrying fcmToken: fieldsToHash lists it after deviceId, and manualMap adds it under the
 * same key.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
class DeviceRegisterInput(
    val fcmToken: String
) : BaseInput() {
    override fun fieldsToHash(): List<String> {
        return super.fieldsToHash().plus("fcmToken")
    }

    override fun manualMap(): MutableMap<String, Any?> {
        return super.manualMap().apply {
            put("fcmToken", fcmToken)
        }
    }
}

/*
 * Base for request inputs, building a mutable map with the device id and, when set, the
 * notification token.
 */
package dravirio.soc.src.models

import androidx.annotation.Keep
import dravirio.soc.src.AppComponents

@Keep
abstract class BaseInput(
    var notificationToken: String? = null,
    val deviceId: String = AppComponents.getInstance().deviceId
) {
    open fun manualMap(): MutableMap<String, Any> {
        return mutableMapOf<String, Any>(
            "deviceId" to deviceId
        ).apply {
            // A null token is omitted, not stored.
            notificationToken?.let {
                put("notificationToken", it)
            }
        }
    }
}

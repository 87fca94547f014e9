/*
 * Base for request inputs: each instance holds the device id, read from the app's user context at
 * construction, and an optional notification token. mapObject converts the instance to a map with
 * Jackson, leaving out null properties, and falls back to manualMap if that conversion throws.
 * Subclasses extend both lists.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import lanrozo.app.App

@Keep
abstract class BaseInput(
    var notificationToken: String? = null,
    val deviceId: String = App.instance.dataRepository.userContext.deviceId
) {
    open fun fieldsToHash() = listOf(
        "deviceId"
    )

    fun mapObject(): Map<String, Any?> {
        return try {
            val mapper = ObjectMapper()
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
            mapper.convertValue(this, object : TypeReference<Map<String, Any>>() {

            })
        } catch (ex: Exception) {
            manualMap()
        }
    }

    open fun manualMap(): MutableMap<String, Any?> {
        return mutableMapOf<String, Any?>(
            "deviceId" to deviceId
        ).apply {
            // The token key is only written when non-null, matching the Jackson path's omission of
            // nulls.
            notificationToken?.let {
                put("notificationToken", it)
            }
        }
    }
}

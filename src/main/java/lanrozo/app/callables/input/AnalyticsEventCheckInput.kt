/*
 * Request input that adds eventId to the base device fields, both in the hash field list and in
 * the fallback map.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
class AnalyticsEventCheckInput(
    val eventId: String,
): BaseInput() {
    override fun fieldsToHash(): List<String> {
        return super.fieldsToHash()
            .plus("eventId")
    }

    override fun manualMap(): MutableMap<String, Any?> {
        return super.manualMap().apply {
            put("eventId", eventId)
        }
    }
}

/*
 * Input carrying the text to check, appended to the base device fields in the hash list and the
 * fallback map.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
class CheckBannedTagsInput(
    val text: String
) : BaseInput() {
    override fun fieldsToHash(): List<String> {
        return super.fieldsToHash().plus("text")
    }

    override fun manualMap(): MutableMap<String, Any?> {
        return super.manualMap().apply {
            put("text", text)
        }
    }
}

/*
 * Carries hashtags with their JSON responses. Both go into the request map, but only hashtags is
 * added after the base fields to the signed list.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

import org.json.JSONObject

@Keep
class HashtagsUploadInput(
    val hashtags: List<String>,
    val responses: List<JSONObject>,
) : BaseInput() {

    override fun fieldsToHash(): List<String> {
        return super.fieldsToHash() + listOf("hashtags")
    }

    override fun manualMap(): MutableMap<String, Any?> {
        return super.manualMap().apply {
            this["hashtags"] = hashtags
            this["responses"] = responses
        }
    }
}

/*
 * Builds the input for a single hashtag, putting it in the request map and adding it after the
 * base fields to the signed fields.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
class RelatedCollectionsInput(
    val hashtag: String,
) : BaseInput() {

    override fun fieldsToHash(): List<String> {
        return super.fieldsToHash() + listOf("hashtag")
    }

    override fun manualMap(): MutableMap<String, Any?> {
        return super.manualMap().apply {
            this["hashtag"] = hashtag
        }
    }
}

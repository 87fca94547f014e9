/*
 * Builds an input around one starting hashtag, putting it in the request map and signing it after
 * the base fields.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
class TagContainingInternalInput(
    val initialHashtag: String,
) : BaseInput() {

    override fun fieldsToHash(): List<String> {
        return super.fieldsToHash() + listOf("initialHashtag")
    }

    override fun manualMap(): MutableMap<String, Any?> {
        return super.manualMap().apply {
            put("initialHashtag", initialHashtag)
        }
    }
}

/*
 * Wraps one starting hashtag, which goes into the request map and is listed after the base fields
 * for signing.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
class TagFinderInput(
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

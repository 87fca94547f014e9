/*
 * Builds the input for related tags from a starting hashtag and a count. Both are signed in that
 * order after the base fields and serialize as initialHashtag=cat&count=10.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
class TagRelatedInput(
    val initialHashtag: String,
    val count: Int,
) : BaseInput() {

    override fun fieldsToHash(): List<String> {
        return super.fieldsToHash() + listOf("initialHashtag", "count")
    }

    override fun manualMap(): MutableMap<String, Any?> {
        return super.manualMap().apply {
            this["initialHashtag"] = initialHashtag
            this["count"] = count

        }
    }
}

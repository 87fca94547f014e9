/*
 * Builds the input for a banned-tag search, putting query in the request map and adding it after
 * the base fields to the signed fields.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
class SearchBannedTagsInput(
    val query: String,
) : BaseInput() {

    override fun fieldsToHash(): List<String> {
        return super.fieldsToHash() + listOf("query")
    }

    override fun manualMap(): MutableMap<String, Any?> {
        return super.manualMap().apply {
            this["query"] = query
        }
    }
}

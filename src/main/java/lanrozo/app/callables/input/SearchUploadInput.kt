/*
 * Turns each tag into a map of name and mediaCount, so signing sorts its keys. For example, a tag
 * cat with count 5 becomes {mediaCount=5,name=cat} before the list is hashed.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
data class SearchUploadInput(
    val tags: List<SearchUploadInputData>,
) : BaseInput() {

    override fun fieldsToHash(): List<String> {
        return super.fieldsToHash() + listOf("tags")
    }

    override fun manualMap(): MutableMap<String, Any?> {
        return super.manualMap().apply {
            this["tags"] = tags.map { mapOf("name" to it.name, "mediaCount" to it.mediaCount) }
        }
    }
}

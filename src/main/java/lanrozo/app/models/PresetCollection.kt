/*
 * Holds a collection's title, hashtag list, and copy and list counts.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class PresetCollection(val title: String,
                            val hashtags: List<String>,
                            val id: String?,
                            val copyCount: Long,
                            val listCount: Long) {
    /**
     * Returns id, or the title when id is null or blank.
     */
    val collectionId: String
        get() = if (id.isNullOrBlank()) title else id
}

/*
 * Holds a category's title, image and its collections.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class PresetCategory(
    val title: String,
    val image: String,
    val collections: List<PresetCollection>,
    val id: String?
) {
    /**
     * Uses the title when id is null or blank.
     */
    val categoryId: String
        get() = if (id.isNullOrBlank()) title else id
}

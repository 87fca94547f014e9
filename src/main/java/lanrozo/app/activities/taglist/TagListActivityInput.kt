/*
 * Holds a category title and the preset collections for TagListActivity.
 */
package lanrozo.app.activities.taglist

import androidx.annotation.Keep
import lanrozo.app.models.PresetCollection

@Keep
data class TagListActivityInput(
    val categoryTitle: String,
    val collections: List<PresetCollection>
)

/*
 * Carries a tag, its advanced view type and, optionally, a tag-set entity and a tag place.
 */
package lanrozo.app.activities.tagview

import androidx.annotation.Keep
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.TagSetREntity

@Keep
data class AdvancedTagGenerateEditInput(
    val tag: String,
    val type: EAdvanceViewType,
    val tagEntity: TagSetREntity? = null,
    val currentPlace: ETagPlace? = null
)

/*
 * Bundles a tag set entity with its related collections; the collections default to an empty list
 * and can be reassigned.
 */
package lanrozo.app.activities.tagview

import androidx.annotation.Keep
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.callables.output.RelatedCollectionsTagData

@Keep
data class TagsResultViewActivityInput(
    val tagEntity: TagSetREntity,
    var tagCollections: List<RelatedCollectionsTagData> = listOf()
)

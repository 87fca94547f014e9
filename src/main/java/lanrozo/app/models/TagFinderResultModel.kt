/*
 * Pairs a tag set entity with its related collection data; the collection list is mutable,
 * nullable and starts empty.
 */
package lanrozo.app.models

import androidx.annotation.Keep
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.callables.output.RelatedCollectionsTagData

@Keep
data class TagFinderResultModel(
  val tagEntity: TagSetREntity,
  var tagCollections: List<RelatedCollectionsTagData>? = emptyList()
)

package lanrozo.app.customview

import androidx.annotation.Keep

import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.enums.TagListActions

/**
 * Kept from shrinking so its field names survive.
 */
@Keep
data class ViewTagCollectionData(
	val title: String,
	val list: List<ViewTagData>,
	val actions: List<TagListActions> = listOf(),
	val source: ETagSetSource? = null,
	val sourceId: String? = null,
	val isEditable: Boolean = false,
	val currentPlace: ETagPlace? = null,
	val originalTagString: String? = null,
	val titleVisible: Boolean = true,
) {
	/**
	 * Joined from the tag entries in list order, not from originalTagString.
	 */
	fun tagListString(): String {
		return list.joinTags()
	}
}

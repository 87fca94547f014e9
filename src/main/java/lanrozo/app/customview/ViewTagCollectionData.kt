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
	val list: MutableList<ViewTagData>,
	val actions: List<TagListActions> = listOf(),
	val source: ETagSetSource? = null,
	val sourceId: String? = null,
	val isEditable: Boolean = false,
	val currentPlace: ETagPlace? = null,
	val originalTagString: String? = null,
	val titleVisible: Boolean = true,
	/** False shows the chips read-only: they cannot be checked into the pool. */
	val selectable: Boolean = true,
) {
	/**
	 * Joined from the tag entries in list order, not from originalTagString.
	 */
	fun tagListString(): String {
		return ViewTagJoiner.joinTags(list)
	}

	/**
	 * Builds the data from a read-only tag list: the tags are copied into a new mutable list, which
	 * the card edits in place.
	 */
	companion object {
		operator fun invoke(
			title: String,
			list: List<ViewTagData>,
			actions: List<TagListActions> = listOf(),
			source: ETagSetSource? = null,
			sourceId: String? = null,
			isEditable: Boolean = false,
			currentPlace: ETagPlace? = null,
			originalTagString: String? = null,
			titleVisible: Boolean = true,
			selectable: Boolean = true,
		) = ViewTagCollectionData(title, list.toMutableList(), actions, source, sourceId, isEditable, currentPlace, originalTagString, titleVisible, selectable)
	}
}

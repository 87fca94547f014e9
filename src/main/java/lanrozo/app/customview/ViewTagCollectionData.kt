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
	 * The same data under the argument names the adapters, dialogs and screens pass. Each copies the
	 * given tags into a new mutable list, which the card edits in place.
	 */
	companion object {
		/**
		 * sourceStamp is the original tag string of a stored set (setId given), otherwise the id of
		 * the collection the set comes from.
		 */
		operator fun invoke(
			categoryTitle: String,
			tagData: List<ViewTagData>,
			listActions: List<TagListActions>? = listOf(),
			source: ETagSetSource? = null,
			setId: String? = null,
			isEditable: Boolean = false,
			setPlace: ETagPlace? = null,
			sourceStamp: String? = null,
			titleVisible: Boolean = true,
		) = ViewTagCollectionData(
			categoryTitle, tagData.toMutableList(), listActions ?: listOf(), source, setId ?: sourceStamp, isEditable,
			setPlace, if (setId != null) sourceStamp else null, titleVisible
		)

		operator fun invoke(
			title: String,
			list: List<ViewTagData>,
			actions: List<TagListActions>,
			source: ETagSetSource?,
			place: ETagPlace?,
			id: String? = null,
			tagString: String? = null,
			addedTags: String? = null,
			selectable: Boolean = true,
		) = ViewTagCollectionData(
			title, list.toMutableList(), actions, source, id, currentPlace = place,
			originalTagString = tagString ?: addedTags, selectable = selectable
		)

		operator fun invoke(
			title: String,
			userTags: List<ViewTagData>,
			tagPlace: ETagPlace?,
			originalTagString: String?,
			source: ETagSetSource?,
		) = ViewTagCollectionData(
			title, userTags.toMutableList(), source = source, currentPlace = tagPlace,
			originalTagString = originalTagString
		)

		/** isFromTagsHistory shows the title row (off for an untitled result such as the ban check). */
		operator fun invoke(
			id: String,
			tags: List<ViewTagData>,
			blocks: List<TagListActions>,
			tagSetSource: ETagSetSource?,
			tagsPlace: ETagPlace?,
			clearTags: String?,
			isFromTagsHistory: Boolean,
		) = ViewTagCollectionData(
			id, tags.toMutableList(), blocks, tagSetSource, currentPlace = tagsPlace,
			originalTagString = clearTags, titleVisible = isFromTagsHistory
		)
	}
}

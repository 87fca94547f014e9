/*
 * Defines a stored set of tags with a title, source and type. By default tagString is built by
 * concatenating each tag's formatTag() output. getTagStringOrBuild prefers the originally supplied
 * string when it has non-blank text.
 */
package lanrozo.app.appdata.room.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import lanrozo.app.appdata.room.model.TagRDataModel
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.extensions.formatTag

@Entity(tableName = "TagSetREntity")
data class TagSetREntity(
    val title: String,
    val source: ETagSetSource,
    val type: ETagSetType,
    val tags: List<TagRDataModel> = emptyList(),
    var originalTagString: String? = null,
    val tagString: String = joinTags(tags),
    @PrimaryKey
    @ColumnInfo(name = "setId")
    val setId: String = GeneralKTUtil.randomString(10),
    val creationTime: Long = System.currentTimeMillis(),
    var updateTime: Long = System.currentTimeMillis(),
) {
    // The form callers use, with the set id named sourceId and tags that may hold nulls.
    constructor(
        title: String,
        source: ETagSetSource,
        type: ETagSetType,
        tags: List<TagRDataModel?>,
        originalTagString: String?,
        sourceId: String,
    ) : this(title, source, type, tags.filterNotNull(), originalTagString, setId = sourceId)

    /**
     * Returns originalTagString unless it is null or blank; in that case the tags are joined
     * afresh. The result can therefore differ from an explicitly passed tagString.
     */
    fun getTagStringOrBuild(): String {
        return if (originalTagString.isNullOrBlank()) joinTags(tags) else originalTagString!!
    }

    companion object {
        /**
         * Both overloads erase to a List parameter, so JvmName gives this one a distinct JVM
         * signature. Nulls are dropped before joining.
         */
        @JvmName("joinNullableTags")
        fun joinTags(tags: List<TagRDataModel?>): String = joinTags(tags.filterNotNull())

        @Suppress("SameParameterValue")
        fun joinTags(
            tags: List<TagRDataModel>,
        ): String {
            // Each tag's formatted text is appended with nothing added between entries, so an
            // empty list gives an empty string.
            var joinedText = ""
            tags.forEach {
                joinedText += it.tag.formatTag()
            }
            return joinedText
        }
    }
}

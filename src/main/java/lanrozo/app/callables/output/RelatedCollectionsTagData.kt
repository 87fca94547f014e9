/*
 * Describes one tag collection with two counts; its id and title are derived from the tags on
 * every read.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.extensions.formatTag

@Keep
data class RelatedCollectionsTagData(
        val tags: List<String> = emptyList(),
        val copyCount: Long = 0L,
        val listCount: Long = 0L
) {

    val id: String get() {
        return GeneralKTUtil.joinTags(tags)
    }

    val title: String get() {
        // No tags gives an empty title instead of an index error.
        if (tags.isEmpty()) return ""
        return tags[0].formatTag().replaceFirstChar { it.titlecase() }
    }

}

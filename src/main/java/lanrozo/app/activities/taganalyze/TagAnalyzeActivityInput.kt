/*
 * Carries the tags, an optional raw tag string and source, and a title for tag analysis.
 */
package lanrozo.app.activities.taganalyze

import androidx.annotation.Keep
import lanrozo.app.appdata.room.tables.ETagSetSource

@Keep
data class TagAnalyzeActivityInput(
    val tags: List<String>,
    val originalTagString: String? = null,
    val source: ETagSetSource? = null,
    val title: String
)

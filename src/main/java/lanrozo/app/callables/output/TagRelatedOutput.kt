/*
 * Data holder for a list of related hashtag items, empty by default.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TagRelatedOutput(
    val hashtags: List<TagRelatedItemOutput> = listOf()
)

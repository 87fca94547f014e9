package lanrozo.app.callables.output

import androidx.annotation.Keep

/**
 * The hashtags of the checked text, split into the ones that are fine and the banned ones.
 */
@Keep
data class CheckBannedTagsOutput(
    val normalTags: List<String> = emptyList(),
    val bannedTags: List<String> = emptyList()
) : BaseOutput()

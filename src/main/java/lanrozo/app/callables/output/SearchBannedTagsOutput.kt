/*
 * Carries a list of banned tag strings as a BaseOutput result.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class SearchBannedTagsOutput(val bannedTags: List<String>) : BaseOutput()

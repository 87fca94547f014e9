/*
 * Holds TagContainingItemOutput results and defaults to an empty list when none are given.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TagContainingInternalOutput(val results: List<TagContainingItemOutput> = emptyList())

/*
 * Describes one span over a text range: indices, span id and type.
 */
package dravirio.soc.src.models

import androidx.annotation.Keep

@Keep
data class SpannableStringData(
    val startIndex: Int,
    val endIndex: Int,
    val spanId: Int,
    val type: SpannableStringType
)

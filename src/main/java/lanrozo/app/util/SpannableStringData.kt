/*
 * Holds a span's start and end indices, its id and its type; @Keep spares it from shrinking.
 */
package lanrozo.app.util

import androidx.annotation.Keep
import dravirio.soc.src.models.SpannableStringType


@Keep
data class SpannableStringData(
    val startIndex: Int,
    val endIndex: Int,
    val spanId: Int,
    val type: SpannableStringType
)

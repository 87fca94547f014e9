package lanrozo.app.util

import androidx.annotation.Keep

@Keep
data class SpannableStringData(
    val startIndex: Int,
    val endIndex: Int,
    val spanId: Int,
    val type: SpannableStringType
)

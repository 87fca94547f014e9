package dravirio.soc.src.models

import androidx.annotation.Keep

/**
 * Kinds of span markers in a text: a part wrapped as "<marker><id>_text<marker><id>_".
 */
@Keep
enum class SpannableStringType(val marker: String) {
    /**
     * Matched literally: GPUtil escapes it before building a regex from it.
     */
    CLICKABLE("CLCSPAN")
}

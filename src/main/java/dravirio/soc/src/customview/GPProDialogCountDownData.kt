/*
 * Holds the countdown duration in milliseconds plus header and description text.
 */
package dravirio.soc.src.customview

import androidx.annotation.Keep

@Keep
data class GPProDialogCountDownData(
    val remainingTimeInMillis: Long,
    val headerText: String,
    val descText: String
)

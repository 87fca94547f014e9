/*
 * Holds a banner's countdown duration in milliseconds and its header text.
 */
package dravirio.soc.src.customview

import androidx.annotation.Keep

@Keep
data class GPPromoCountDownBannerData(
    val remainingTimeInMillis: Long,
    val headerText: String
)

/*
 * Nullable UTM campaign fields alongside a raw data string.
 */
package dravirio.soc.src.models

import androidx.annotation.Keep

@Keep
data class GPAdsModel constructor(
    val utmSource: String?,
    val utmMedium: String?,
    val utmCampaign: String?,
    val utmTerm: String?,
    val utmContent: String?,
    val rawData: String?
)

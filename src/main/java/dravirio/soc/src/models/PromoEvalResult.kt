/*
 * Pairs a promotion with its computed remaining time.
 */
package dravirio.soc.src.models

import androidx.annotation.Keep

@Keep
data class PromoEvalResult(
    val remainingTime: Long,
    val promoValue: PromoParamsAbstract
)

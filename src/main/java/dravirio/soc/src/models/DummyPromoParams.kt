/*
 * Placeholder promotion that flags itself as dummy and reports -1 for both remaining time and
 * hours.
 */
package dravirio.soc.src.models

import androidx.annotation.Keep

@Keep
class DummyPromoParams : PromoParamsAbstract() {
    override val isDummy: Boolean
        get() = true

    override suspend fun calculateRemainingTime(): Long? {
        return -1L
    }

    override fun timeInHours(): Int {
        return -1
    }
}

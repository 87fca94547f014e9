/*
 * Promotion window taken from the base class's start and end times; remaining time subtracts the
 * provider's current time from the end.
 */
package dravirio.soc.src.models

import androidx.annotation.Keep
import dravirio.soc.src.AppComponents
import java.util.concurrent.TimeUnit

@Keep
class GeneralPromotionParams(val prioritize: Boolean = false) : PromoParamsAbstract() {

    override suspend fun calculateRemainingTime(): Long? {
        val endTime = getEndTimeInMillis()
        val currentTime = AppComponents.getInstance().timeProvider()
            .currentTime(TimeUnit.SECONDS.toMillis(1))
        // Turns negative once the end has passed; nothing clamps it.
        val remainingTime = endTime - currentTime
        return remainingTime
    }

    override fun timeInHours(): Int {
        return TimeUnit.MILLISECONDS.toHours(getEndTimeInMillis() - getStartTimeInMillis()).toInt()
    }
}

/*
 * Promotion counting down from the time provider's start time, optionally extended by a delay;
 * notification titles, descriptions and minute settings are carried as plain fields.
 */
package dravirio.soc.src.models

import androidx.annotation.Keep
import dravirio.soc.src.AppComponents
import java.util.concurrent.TimeUnit

@Keep
class FirstTimePromotionParams(
    val yearlyPromoteTimeMinutes: Long = 0,
    val yearlyPromoteDelayMinutes: Long = 0,
    val yearlyPromoteNotificationMinutes: Long = 0,
    val yearlyPromoteNotificationEndMinutes: Long = 0,
    val titleNotificationStart: String = "",
    val descNotificationStart: String = "",
    val titleNotificationEnd: String = "",
    val descNotificationEnd: String = ""
) : PromoParamsAbstract() {
    override suspend fun calculateRemainingTime(): Long? {
        val elapsed = AppComponents.getInstance().timeProvider()
            .currentTime(TimeUnit.SECONDS.toMillis(1)) - AppComponents
            .getInstance().timeProvider().startTime()
        // Example: 120 minutes, delay 30, 10 minutes elapsed gives 7,200,000 - 600,000 + 1,800,000
        // = 8,400,000 ms; a delay of zero or less adds nothing.
        return TimeUnit.MINUTES.toMillis(yearlyPromoteTimeMinutes) - elapsed +
                if (yearlyPromoteDelayMinutes > 0)
                    TimeUnit.MINUTES.toMillis(yearlyPromoteDelayMinutes)
                else
                    0L
    }

    override fun timeInHours(): Int {
        // Truncates: 90 minutes gives 1.
        return (yearlyPromoteTimeMinutes / 60).toInt()
    }
}

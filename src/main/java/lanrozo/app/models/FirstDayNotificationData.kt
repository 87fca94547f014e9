/*
 * Holds a first-day notification's delay in minutes, title and description.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class FirstDayNotificationData(
    val minutes: Long = 0,
    val title: String = "",
    val desc: String = ""
)

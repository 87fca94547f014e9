/*
 * Holds three integer thresholds; @Keep stops code shrinking from renaming or removing them.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class RateUsRemoteData(
    val daysUntilPrompt: Int,
    val usesUntilPrompt: Int,
    val daysBeforeReminding: Int
)

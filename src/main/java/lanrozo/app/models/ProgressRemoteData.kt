/*
 * Pairs a message text with an integer start value.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class ProgressRemoteData(val text: String, val start: Int)

/*
 * Wraps the list of progress messages, each a text and a start value.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class ProgressRemoteDataContainer(val messages: List<ProgressRemoteData>)

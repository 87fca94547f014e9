/*
 * Data holder pairing a tag with its popularity score.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TopTagsOutput(
    val tag: String,
    val popularity: Double
)

/*
 * Data holder pairing a tag with popularity and trend scores.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TrendingTagsOutput(
    val tag: String,
    val popularity: Double,
    val trend: Double
)

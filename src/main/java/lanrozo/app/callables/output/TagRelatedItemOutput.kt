/*
 * Pairs a tag with a nullable popularity that defaults to zero when omitted.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TagRelatedItemOutput(val tag: String,
                                val popularity: Double? = 0.0)

/*
 * Holds one tag with trend and popularity scores and order.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class TrendingTagsModel(
  val tag: String,
  val trend: Double,
  val popularity: Double,
  val order: Int
)

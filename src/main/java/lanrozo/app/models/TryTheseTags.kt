/*
 * Holds a default tag list and a count, and builds a random subset of that list on request.
 */
package lanrozo.app.models

import androidx.annotation.Keep
import lanrozo.app.util.extensions.takeRandom

@Keep
data class TryTheseTags(
  val showCount: Int = 4,
  val tags: List<String> = listOf(
    "catlife",
    "travel",
    "food",
    "bitcoin",
    "vegan",
    "fitness",
    "makeup",
    "picoftheday",
    "followme",
    "photographer",
    "basketball",
    "dogs",
    "wedding",
    "nature",
    "fashion",
    "blogger",
    "money",
    "yoga",
    "art",
    "music"
  )

) {
  /**
   * Shuffles a copy of tags, then passes showCount to takeRandom; the defaults ask for 4 of the 20
   * tags.
   */
  fun getRandomList(): List<String> = try {
    tags.toMutableList()
      .shuffled()
      .takeRandom(showCount)
  } catch (e: Throwable) {
    // Any Throwable from shuffling or takeRandom gives an empty list instead of propagating.
    listOf()
  }
}

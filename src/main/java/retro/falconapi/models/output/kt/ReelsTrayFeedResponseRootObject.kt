/*
 * Holds a tray list of ReelsTrayFeedResponseTrayItem with a ranking token and a status string.
 */
package retro.falconapi.models.output.kt

data class ReelsTrayFeedResponseRootObject(
		val tray: List<ReelsTrayFeedResponseTrayItem>,
		val story_ranking_token: String,
		val status: String
)

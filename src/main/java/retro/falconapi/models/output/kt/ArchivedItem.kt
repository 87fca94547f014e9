/*
 * Immutable record holding two Long time values, a media count, a string id and a type.
 */
package retro.falconapi.models.output.kt

data class ArchivedItem(
		val timestamp: Long,
		val media_count: Int,
		val id: String,
		val reel_type: String,
		val latest_reel_media: Long
)

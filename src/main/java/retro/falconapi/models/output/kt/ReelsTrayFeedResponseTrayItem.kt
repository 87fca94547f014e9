/*
 * Carries one tray entry's fields as a data class, reusing user and item types nested in
 * UserStoryFeedOutput.
 */
package retro.falconapi.models.output.kt

import retro.falconapi.models.output.Containers.UserStoryFeedOutput

/**
 * Only media_count has a default, 0, so constructor callers may omit it, while an explicit null is
 * still accepted.
 */
data class ReelsTrayFeedResponseTrayItem(
  val id: Long,
  val latest_reel_media: Long,
  val expiring_at: Long,
  val seen: Long,
  val can_reply: Boolean,
  val can_reshare: Boolean,
  val reel_type: String,
  val user: UserStoryFeedOutput.ReelUser?,
  val ranked_position: Long,
  val seen_ranked_position: Long,
  val muted: Boolean,
  val prefetch_count: Long,
  val has_besties_media: Boolean,
  val media_count: Long? = 0,
  val media_ids: List<String>,
  val has_pride_media: Boolean,
  val items: List<UserStoryFeedOutput.Item>?,
  val hide_from_feed_unit: Boolean
)

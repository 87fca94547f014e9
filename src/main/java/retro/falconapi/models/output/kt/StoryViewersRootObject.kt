/*
 * Groups a page of viewer users with counts, a next_max_id cursor and one updated item.
 */
package retro.falconapi.models.output.kt

import retro.falconapi.models.output.BaseFalconOutput
import retro.falconapi.models.output.Containers.UserStoryFeedOutput
import retro.falconapi.models.output.FalconFeed.FalconUserShortOutput

/**
 * No field is nullable or defaulted, so every value must be given at construction.
 */
data class StoryViewersRootObject(
  val users: List<FalconUserShortOutput>,
  val next_max_id: String,
  val user_count: Int,
  val total_viewer_count: Int,
  val updated_media: UserStoryFeedOutput.Item
) : BaseFalconOutput()

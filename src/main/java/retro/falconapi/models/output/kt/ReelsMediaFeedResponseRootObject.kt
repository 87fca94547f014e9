/*
 * Maps string keys to UserStoryFeedOutput.Reel values and, unlike the other records here, extends
 * BaseFalconOutput.
 */
package retro.falconapi.models.output.kt

import retro.falconapi.models.output.BaseFalconOutput
import retro.falconapi.models.output.Containers.UserStoryFeedOutput

data class ReelsMediaFeedResponseRootObject(
	val reels: Map<String, UserStoryFeedOutput.Reel>
) : BaseFalconOutput()

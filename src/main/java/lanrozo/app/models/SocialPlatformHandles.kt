/*
 * Stores one handle string per social platform and returns the handle for a given platform.
 * Instagram has a non-empty default, and every other handle defaults to an empty string.
 */
package lanrozo.app.models

import androidx.annotation.Keep
import lanrozo.app.enums.SocialPlatforms

@Keep
data class SocialPlatformHandles(
  private val instagram: String = "lanrozo",
  private val igStories: String = "",
  private val tiktok: String = "",
  private val twitter: String = "",
  private val youtube: String = "",
  private val facebook: String = "",
  private val linkedin: String = "",
  private val pintereset: String = "",
  private val tumblr: String = ""
) {
  /**
   * The when has no else branch, so adding a SocialPlatforms value breaks compilation until it is
   * mapped here.
   */
  fun getValueForPlatform(platforms: SocialPlatforms): String = when (platforms) {
    SocialPlatforms.FACEBOOK -> facebook
    SocialPlatforms.INSTA_STORIES -> igStories
    SocialPlatforms.INSTA -> instagram
    SocialPlatforms.LINKEDIN -> linkedin
    SocialPlatforms.PINTEREST -> pintereset
    SocialPlatforms.TIKTOK -> tiktok
    SocialPlatforms.TUMBLR -> tumblr
    SocialPlatforms.TWITTER -> twitter
    SocialPlatforms.YOUTUBE -> youtube
  }
}

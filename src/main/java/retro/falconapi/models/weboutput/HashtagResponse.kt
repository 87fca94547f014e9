/*
 * Wraps exactly one non-null Hashtag as the hashtag field.
 */
package retro.falconapi.models.weboutput

data class HashtagResponse(val hashtag: Hashtag)

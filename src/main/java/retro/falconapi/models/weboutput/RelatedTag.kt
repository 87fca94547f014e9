package retro.falconapi.models.weboutput

/**
 * Holds only the name of a tag, as carried in Hashtag's related-tags edge.
 */
data class RelatedTag(val name: String)

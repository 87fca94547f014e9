/*
 * Describes a hashtag by name, with nullable edges to media, top posts and related tags.
 */
package retro.falconapi.models.weboutput

data class Hashtag(
        val name: String,
        val edge_hashtag_to_media: Edge<Any>?,
        val edge_hashtag_to_top_posts: Edge<Post>?,
        val edge_hashtag_to_related_tags: Edge<RelatedTag>?)

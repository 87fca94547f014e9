/*
 * Identifies a post by its shortcode, with nullable counted edges for comments and likes.
 */
package retro.falconapi.models.weboutput

data class Post(
        val shortcode: String,
        val edge_media_to_comment: Edge<Any>?,
        val edge_liked_by: Edge<Any>?,
        val edge_media_preview_like: Edge<Any>?)

/*
 * Wraps a list of RelatedTagData records under the single field related.
 */
package retro.falconapi.models.output.Containers

data class RelatedTagsContainer(
	val related: List<RelatedTagData>
)

/*
 * Immutable value record pairing a type label and a numeric id with a name.
 */
package retro.falconapi.models.output.Containers

data class RelatedTagData(
	val type: String,
	val id: Long,
	val name: String
)

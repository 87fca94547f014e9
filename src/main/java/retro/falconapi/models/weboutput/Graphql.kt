/*
 * Wraps one nullable payload of type T under a single graphql field.
 */
package retro.falconapi.models.weboutput

data class Graphql<out T>(
        val graphql: T?)

/*
 * Wraps one nullable item of type T; each entry in an Edge's list is one of these.
 */
package retro.falconapi.models.weboutput

data class Node<out T>(
        val node: T?)

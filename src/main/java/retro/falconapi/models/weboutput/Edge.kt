/*
 * Holds a count alongside a list of Node-wrapped items of type T; count is stored separately from
 * edges.size, so the two need not match.
 */
package retro.falconapi.models.weboutput

data class Edge<out T>(
        val count: Long,
        val edges: List<Node<T>>)

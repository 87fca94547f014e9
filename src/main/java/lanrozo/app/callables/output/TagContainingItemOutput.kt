package lanrozo.app.callables.output

import androidx.annotation.Keep

/**
 * Popularity is nullable and defaults to 0.0; an explicit null can still arrive.
 */
@Keep
data class TagContainingItemOutput(val name: String,
                                   val popularity: Double? = 0.0,
                                   val id: String)

/**
 * An item whose popularity was computed as a Float (such as a log-scaled media count).
 */
fun TagContainingItemOutput(name: String, popularity: Float, id: String): TagContainingItemOutput =
    TagContainingItemOutput(name, popularity.toDouble(), id)

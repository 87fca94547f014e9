/*
 * An autocomplete suggestion whose toString returns only the tag, so anything rendering it as text
 * shows the bare tag.
 */
package lanrozo.app.adapters

import androidx.annotation.Keep

@Keep
data class TagAutoCompleteData(val tag: String, val popularity: Double) {
    override fun toString(): String {
        return tag
    }
}

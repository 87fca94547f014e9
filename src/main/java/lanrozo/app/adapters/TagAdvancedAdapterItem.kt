/*
 * Pairs a tag with a mutable popularity; -1.0 is the default until one is set.
 */
package lanrozo.app.adapters

import androidx.annotation.Keep

@Keep
data class TagAdvancedAdapterItem(val tag: String, var popularity: Double = -1.0)

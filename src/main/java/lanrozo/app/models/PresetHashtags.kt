/*
 * Holds the list of preset categories; @Keep stops code shrinking from removing it.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class PresetHashtags(val categories: List<PresetCategory>)

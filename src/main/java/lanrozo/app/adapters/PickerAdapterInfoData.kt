/*
 * Carries the text, id, optional icon resource (0 by default) and pro-only flag for one picker
 * entry.
 */
package lanrozo.app.adapters

import androidx.annotation.Keep

@Keep
data class PickerAdapterInfoData(val tvHeader: String,
                                 val tvDesc: String,
                                 val idItem: String,
                                 val ivIcon: Int = 0,
                                 val proNeeded: Boolean = false)

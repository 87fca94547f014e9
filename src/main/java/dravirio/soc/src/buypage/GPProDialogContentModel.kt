/*
 * Describes one dialog page: its texts, its image source, and the action ids that select it.
 */
package dravirio.soc.src.buypage

import androidx.annotation.Keep

@Keep
data class GPProDialogContentModel(
        val title: String,
        val explanation: String,
        val url: String,
        val actionIds: List<String> = emptyList(),
        val defImageAsset: String)

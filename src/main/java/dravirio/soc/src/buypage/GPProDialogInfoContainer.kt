/*
 * Holds the ordered dialog pages and the monthly option flags.
 */
package dravirio.soc.src.buypage

import androidx.annotation.Keep

@Keep
data class GPProDialogInfoContainer(val list: List<GPProDialogContentModel>, val monthlyEnabled: Boolean = false, val monthlyOnEnd: Boolean = false) {
    /**
     * Returns the index of the first page listing actionId, or -1 if none does.
     */
    fun getIndexForActionId(actionId: String): Int {
        for ((index, info) in list.withIndex())
            if (info.actionIds.contains(actionId))
                return index
        return -1
    }
}

/*
 * Holds the page sets for each product group and looks up the set for given products.
 */
package dravirio.soc.src.buypage

import androidx.annotation.Keep

@Keep
data class GPDialogParameters(
        val list: List<GPDialogContentParams>,
        val monthlyEnabled: Boolean = false) {
    /**
     * Returns the first entry, in list order, sharing any id with productList, or null when none
     * match.
     */
    fun findContentFor(productList: List<String>): GPDialogContentParams? {
        for (params in list)
            for (product in productList)
                for (id in params.productList)
                    if (product == id)
                        return params
        return null
    }
}

/*
 * Pairs a list of product ids with the pages to show for them.
 */
package dravirio.soc.src.buypage

import androidx.annotation.Keep

@Keep
data class GPDialogContentParams(val productList: List<String>, val list: List<GPProDialogContentModel>)

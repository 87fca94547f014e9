/*
 * Pairs one HashtagDataModel with a leaf flag as a tree node.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class HashtagDataModelTree(
    val data: HashtagDataModel,
    val leaf: Boolean
)

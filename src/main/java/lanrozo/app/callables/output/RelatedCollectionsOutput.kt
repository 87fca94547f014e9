/*
 * Carries a list of related tag collections as a BaseOutput result.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class RelatedCollectionsOutput(
        val collections: List<RelatedCollectionsTagData>
) : BaseOutput()

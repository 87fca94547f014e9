/*
 * Returns hashtags plus related collections, where the collections may be null but the hashtags
 * may not.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TagFinderOutput(
        val hashtags: List<String>,
        val collections: List<RelatedCollectionsTagData>?
) : BaseOutput()

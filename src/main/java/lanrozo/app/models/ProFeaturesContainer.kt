/*
 * Pairs the feature list with a separate list of free action strings.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class ProFeaturesContainer(val features: List<ProFeature>, val freeActions: List<String>)

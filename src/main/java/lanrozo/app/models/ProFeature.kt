/*
 * Holds a feature's title, description, image URL, asset name and action strings.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class ProFeature(val title: String,
                      val description: String,
                      val imageUrl: String,
                      val actions: List<String>,
                      val defImageAsset: String)

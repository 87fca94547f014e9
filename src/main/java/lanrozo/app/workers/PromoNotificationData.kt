/*
 * Title, description and type of a promotion notification; @Keep protects it from code shrinking.
 */
package lanrozo.app.workers

import androidx.annotation.Keep

@Keep
data class PromoNotificationData(val title: String, val desc: String, val type: String)

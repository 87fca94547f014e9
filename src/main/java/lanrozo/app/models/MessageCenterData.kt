/*
 * A message-center entry with texts, link, post-install creation offset and optional alternative
 * install date.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class MessageCenterData(
    val id: String,
    val creationTimeAfterInstallMS: Long,
    val title: String,
    val desc: String,
    val url: String,
    val notificationTitle: String,
    val notificationDesc: String,
    val alternativeInstallDateMS: Long?
)

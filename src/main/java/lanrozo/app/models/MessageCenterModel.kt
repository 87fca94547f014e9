package lanrozo.app.models

import androidx.annotation.Keep

/**
 * A message that can be displayed in the message center.
 */
@Keep
data class MessageCenterModel(
    val id: String,
    val creationTimeAfterInstallMS: Long,
    val title: String,
    val desc: String,
    val url: String,
    val creationTime: Long,
    var isRead: Boolean = false
)

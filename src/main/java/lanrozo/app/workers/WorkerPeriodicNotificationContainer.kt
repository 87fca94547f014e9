/*
 * Holds a notification type and two optional data strings, retained by @Keep.
 */
package lanrozo.app.workers

import androidx.annotation.Keep

@Keep
data class WorkerPeriodicNotificationContainer(
    val type: String,
    val data1: String?,
    val data2: String?
) {

}

/*
 * Holds one tag name and its media count, which SearchUploadInput converts into a map.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
class SearchUploadInputData(
    val name: String,
    val mediaCount: Long,
)

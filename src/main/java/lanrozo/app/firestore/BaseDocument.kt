/*
 * Base for serializable stored documents, stamping each instance at construction with its creation
 * time in milliseconds, a UTC text form of it, and an eight-character random id.
 */
package lanrozo.app.firestore

import lanrozo.app.util.GeneralKTUtil
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

abstract class BaseDocument(): Serializable {
    var updateTime: Long? = null
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
    private val tz = TimeZone.getTimeZone("UTC")

    /**
     * Property initializers and init blocks run in declaration order, so the UTC zone is set
     * before creationTimeFormatted is formatted.
     */
    init {
        format.timeZone = tz
    }

    val creationTime: Long = System.currentTimeMillis()
    val creationTimeFormatted: String = format.format(Date(creationTime))
    val randomId: String = GeneralKTUtil.randomString(8)
}

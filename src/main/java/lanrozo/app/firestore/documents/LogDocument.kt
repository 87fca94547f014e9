package lanrozo.app.firestore.documents

import com.google.firebase.firestore.Exclude

import lanrozo.app.firestore.BaseDocument

/**
 * Log entry document at firestore database.
 */
class LogDocument : BaseDocument() {
    lateinit var message: String
    var data1: String? = null
    var data2: String? = null
    /**
     * Free-form extra data, stored next to the two string fields.
     */
    var payload: Any? = null
    lateinit var deviceId: String
    /**
     * Defaults to "general" so documents saved without an explicit type still map to a known
     * value.
     */
    var logType: String = "general"
    var pk: Long? = null

    /** [LogType] of this document, stored as [logType]. */
    @get:Exclude
    @set:Exclude
    var type: LogType
        get() = LogType.values().find { it.value == logType } ?: LogType.GENERAL
        set(value) { logType = value.value }
}

package lanrozo.app.firestore.documents

/**
 * Kind of a [LogDocument], stored under its [value].
 */
enum class LogType(val value: String) {
    /**
     * Changing value splits this kind from documents already stored.
     */
    GENERAL("general")
}

package lanrozo.app.enums

/**
 * The kind of a user action (EUserActions.type).
 */
enum class EUserActionType {
    /**
     * There is no stored value; a constant is known only by its name.
     */
    COPY,
    SAVE,
    ANALYZE,
    CREATE
}

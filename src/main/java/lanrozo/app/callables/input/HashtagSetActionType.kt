package lanrozo.app.callables.input

/**
 * What was done with a hashtag set. The action strings are what gets sent out and what the
 * per-action throttle is kept under.
 */
enum class HashtagSetActionType(val action: String) {
    /**
     * Changing an action string also changes the key its throttle is kept under.
     */
    COPY("copy"),
    ADD_TO_LIST("addToList"),
    CREATE("create");
}

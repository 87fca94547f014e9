package app.network.service

/**
 * Hands out the object a client needs at the time it asks (for ApiClient, the application context).
 */
fun interface CallerProvider<T> {

    /**
     * Read when the client asks, not when the provider is made, so the value can change between
     * calls.
     */
    fun objectValue(): T

    companion object {
        /**
         * The setting that names the header carrying [retro.falconapi.models.output.singletons.UserAgent].
         * The name is not kept in the source; a run supplies it.
         */
        const val HEADER_NAME_PROPERTY = "app.network.callerHeader"

        // Without the setting the agent goes out under a neutral name of the app's own.
        private const val DEFAULT_HEADER_NAME = "X-Caller"

        /**
         * A blank setting counts as unset and falls back to the default name; the property is read
         * again on every call.
         */
        @JvmStatic
        fun getHeaderName(): String =
            System.getProperty(HEADER_NAME_PROPERTY)?.takeIf { it.isNotBlank() } ?: DEFAULT_HEADER_NAME
    }
}

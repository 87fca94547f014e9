package app.analytics

/**
 * Answers whether an event with this key was already logged (by the backend), so that a purchase
 * event is sent once only.
 */
interface EventLoggedChecker {
    /**
     * A suspending call, so it runs inside a coroutine; true means the key is already logged.
     */
    suspend fun isEventLogged(eventKey: String): Boolean
}

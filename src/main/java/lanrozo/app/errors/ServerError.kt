package lanrozo.app.errors

/**
 * A call to the backend failed; the cause is the failure the call raised.
 */
class ServerError(exception: Throwable) : BaseAppError(exception.message ?: "server error", exception)

/*
 * Abstract base for app errors, keeping the message and an optional cause.
 */
package lanrozo.app.errors

abstract class BaseAppError(val message_ : String, exception: Throwable? = null) : Throwable(message_, exception) {
}

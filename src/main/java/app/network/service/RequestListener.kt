package app.network.service

import okhttp3.Request
import retro.falconapi.errors.FalconError

/**
 * Hears the outcome of every request before the caller does: the body of a successful one, or the
 * error of a failed one, with the pk the request was made under.
 */
interface RequestListener {

    /**
     * id is the pk the request was made under; response may be null.
     */
    fun onSuccess(response: Any?, id: Long, request: Request)

    fun onError(t: FalconError, id: Long, request: Request)
}

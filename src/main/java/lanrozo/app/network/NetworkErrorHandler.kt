/*
 * Acts as a RequestListener whose success callback does nothing and whose error callback only
 * calls isLoginRequired on the error.
 */
package lanrozo.app.network

import app.network.callback.RequestListener
import okhttp3.Request
import retro.falconapi.errors.FalconError

class NetworkErrorHandler : RequestListener {

    override fun onSuccess(response: Any?, id: Long, request: Request) {
    }

    override fun onError(t: FalconError, id: Long, request: Request) {
        t.isLoginRequired()
    }
}

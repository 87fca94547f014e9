/*
 * Adapts a Retrofit Callback to a success lambda and an optional FalconError lambda. Every
 * listener report is tagged with pk and the original request.
 */
package app.network.callback

import app.network.data.RequestListener
import retro.falconapi.errors.Error
import retro.falconapi.errors.FalconError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResponseCallback<T> (
	private val success: (Response<T>) -> Unit,
	private val errorListener: ((FalconError) -> Unit)?,
	private val pk: Long,
	private val listener: RequestListener?)
	: Callback<T> {

	/**
	 * On both paths the request listener is told first and the caller's callback second.
	 */
	override fun onResponse(call: Call<T>, response: Response<T>) {
		if (response.isSuccessful) {
			listener?.onSuccess(response.body(), pk, call.request())
			success(response)
		} else {
			// Codes outside 200–299 come here, and the error body, which may be absent, is read
			// into a string.
			val error = Error.fromResponse(response.code(), response.errorBody()?.string())
			listener?.onError(error, pk, call.request())
			errorListener?.invoke(error)
		}
	}

	override fun onFailure(call: Call<T>, t: Throwable) {
		// Called when no usable response was produced.
		val error = Error.fromThrowable(t)
		listener?.onError(error, pk, call.request())
		errorListener?.invoke(error)
	}
}

package app.network

import app.network.callback.ResponseCallback
import app.network.data.RequestListener
import app.network.data.DataService
import okhttp3.ResponseBody
import org.json.JSONObject
import retro.falconapi.errors.FalconError
import retro.falconapi.errors.UnknownFalconError
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Makes tagged requests through a [DataService] and reports their outcome to an optional [RequestListener].
 */
class WebApiClient(private val pk: Long, private val listener: RequestListener?) {

	/**
	 * The client is built once per instance for this instance's pk, so every request it makes
	 * goes through that pk's cookie jar.
	 */
	private var client: DataService = ApiClient.getDataService(pk)

	/**
	 * Resumes with null when the body is not valid JSON, but fails with UnknownFalconError when
	 * there is no body at all; request errors are rethrown as they arrive.
	 */
	internal suspend fun fetchJson(tag: String) : JSONObject? = suspendCoroutine { cont ->
		request(tag, {
			// A body that does not parse resumes with null instead of failing; HashtagLookupClient
			// turns that null into UnknownFalconError.
			it.body()?.let { body ->
				try {
					// body.string() reads the whole body and closes it, so it can be consumed only
					// once.
					cont.resume(JSONObject(body.string()))
				} catch (e: Throwable) {
					cont.resume(null)
				}
			} ?: cont.resumeWithException(UnknownFalconError())
		}, error = { cont.resumeWithException(it) })
	}

	/**
	 * Returns at once; success or error runs later, when the enqueued call finishes. error may be
	 * null.
	 */
	fun request(
		tag : String,
		success: ((Response<ResponseBody>) -> Unit),
		error: ((FalconError) -> Unit)?)
	{
		// Each call gets its own callback carrying the pk and listener, so the listener hears
		// about every outcome before the caller does.
		client.fetch(tag).enqueue(ResponseCallback(success, error, pk, listener))
	}

}

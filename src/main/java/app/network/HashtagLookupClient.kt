package app.network

import app.network.service.RequestListener
import org.json.JSONObject
import retro.falconapi.errors.UnknownFalconError

/**
 * Looks one hashtag up on the web side of the API, through [WebApiClient] with the clients of [pk].
 */
class HashtagLookupClient(private val pk: Long, private val listener: RequestListener?) {
    /**
     * Built once per lookup client, so every lookup reuses the same pk's client and cookie jar.
     */
    private val client = WebApiClient(pk, listener)

    /**
     * The hashtag's JSON page. A hashtag the API does not know fails with NotFoundError; a body that
     * is not JSON fails with UnknownFalconError.
     */
    suspend fun lookup(tag: String): JSONObject = client.fetchJson(tag) ?: throw UnknownFalconError()
}

/*
 * Sends hashtag searches for one pk through its cached HashtagService without blocking, with a
 * fresh random UUID on each call, and routes results through ResponseCallback to the given
 * handlers.
 */
package app.network

import app.network.callback.ResponseCallback
import app.network.service.RequestListener
import retro.falconapi.errors.FalconError
import retro.falconapi.models.output.Containers.TagResultContainer
import retrofit2.Response
import java.util.UUID

class TagSearcher(private val pk: Long, private val listener: RequestListener?) {
  private var service = ApiClient.getService(pk)

  fun search(
    query: String, success: (Response<TagResultContainer>) -> Unit, error: ((FalconError) -> Unit)?
  ) {
    service.searchTags(query, UUID.randomUUID().toString()).enqueue(
        ResponseCallback(
            success, error, pk, listener
        )
    )
  }
}

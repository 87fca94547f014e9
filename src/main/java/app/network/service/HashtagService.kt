package app.network.service

import retro.falconapi.models.output.Containers.TagResultContainer
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The API side: hashtags whose names match a query, each with its media count.
 */
interface HashtagService {

    /**
     * The query goes out URL-encoded as q, and rank_token is passed through as given.
     */
    @GET("v1/tags/search/")
    fun searchTags(@Query("q") query: String, @Query("rank_token") rankToken: String): Call<TagResultContainer>
}

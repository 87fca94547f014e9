package app.network.service

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The web side of the API: the public JSON page of one hashtag.
 */
interface DataService {

    /**
     * Retrofit URL-encodes tag into the path; the path resolves against the client's base URL.
     */
    @GET("explore/tags/{tag}/?__a=1")
    fun fetch(@Path("tag") tag: String): Call<ResponseBody>
}

/*
 * Rewrites every response's caching headers so OkHttp treats it as fresh for maxAgeMillis,
 * whatever the server sent.
 */
package app.network.interceptor

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class CacheInterceptor (private val maxAgeMillis: Long) : Interceptor {
	
	override fun intercept(chain: Interceptor.Chain): Response {
		val originalResponse = chain.proceed(chain.request())
		// max-age is stored in whole seconds, so 90000 ms becomes max-age=90.
		val cacheControl = CacheControl.Builder()
			.maxAge(maxAgeMillis.toInt(), TimeUnit.MILLISECONDS)
			.build()
		
		return originalResponse.newBuilder()
			.removeHeader("Pragma")
			.removeHeader("Cache-Control")
			.header("Cache-Control", cacheControl.toString())
			.build()
	}
}

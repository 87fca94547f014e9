/*
 * Adds fixed headers to every outgoing request, including a caller header whose name comes from
 * CallerProvider and whose value is the UserAgent text.
 */
package app.network.interceptor

import app.network.CallerProvider
import okhttp3.Interceptor
import okhttp3.Response
import retro.falconapi.models.output.singletons.UserAgent

/**
 * Interceptor used to add headers to requests.
 */
class HeadersInterceptor : Interceptor {

	override fun intercept(chain: Interceptor.Chain): Response {

		val original = chain.request()
		// addHeader appends rather than replaces, so a header of the same name already on the
		// request stays.
		val newRequest = original.newBuilder()
			.addHeader(CallerProvider.getHeaderName(), UserAgent.getInstance().toString())
			.addHeader("Cookie2", "\$Version=1")
			.addHeader("Accept", "*/*")
			.addHeader("Connection", "close")
			.addHeader("Accept-Language", "en-US")
			.build()

		return chain.proceed(newRequest)
	}

}

/*
 * Sets how Glide fetches images over the network. When PROXY_ADDRESS is non-empty, every GlideUrl
 * load goes through an OkHttp client that routes through an HTTP proxy, adds headers through
 * HeadersInterceptor and answers proxy challenges with Basic credentials. Otherwise Glide keeps
 * its default registration.
 */
package lanrozo.app

import android.content.Context
import app.network.interceptor.HeadersInterceptor
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit

class MyAppGlideModule : AppGlideModule() {

    class ProxyCredentialsAuthenticator: Authenticator {

        /**
         * OkHttp calls this after a proxy auth challenge and retries whatever request it returns.
         * With PROXY_USERNAME_PW non-empty, it copies the challenged request and sets
         * Proxy-Authorization to a Basic credential built from PROXY_USERNAME and PROXY_PASSWORD.
         */
        override fun authenticate(route: Route?, response: Response): Request? {

            if(PROXY_USERNAME_PW.isNotEmpty()) {
                val credental = Credentials.basic(PROXY_USERNAME, PROXY_PASSWORD)
                val request: Request = response.request
                val newRequestBuilder = request.newBuilder()
                newRequestBuilder.header("Proxy-Authorization", credental)
                return newRequestBuilder.build()
            } else {
                // No credentials configured: retry the original request unchanged.
                return response.request
            }
        }
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {

        val proxy: Proxy? = when {
            PROXY_ADDRESS.isEmpty() -> {
                null
            }
            else -> {
                // createUnresolved skips a DNS lookup at this point and leaves the host
                // unresolved. toInt throws NumberFormatException when PROXY_PORT is not a whole
                // number.
                Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(PROXY_SRV_IP, PROXY_PORT.toInt()))
            }
        }


        if(proxy != null) {
            val client =
                OkHttpClient.Builder()
                    .connectTimeout(1000, TimeUnit.SECONDS)
                    .proxy(proxy)
                    .proxyAuthenticator(ProxyCredentialsAuthenticator())
                    .readTimeout(300, TimeUnit.SECONDS)
                    .writeTimeout(500, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .addInterceptor(HeadersInterceptor())
                    .build()

            // replace drops every loader already registered for GlideUrl to InputStream and adds
            // only this client's factory, so all Glide URL loads use the proxy client.
            glide.registry.replace(
                GlideUrl::class.java,
                InputStream::class.java,
                OkHttpUrlLoader.Factory(client)
            )
        } else {
            // With no proxy, nothing is replaced and the base AppGlideModule registration applies.
            super.registerComponents(context, glide, registry)
        }
    }

}

/*
 * Answers proxy authentication challenges: when a username is set, it resends the challenged
 * request with a Basic Proxy-Authorization header; otherwise it returns the request unchanged.
 */
package app.network

import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class ProxyAuthenticator : Authenticator {
  override fun authenticate(route: Route?, response: Response): Request? {
    val username = ""
    val password = ""
    if (username.isNotEmpty()) {
      val credential: String = Credentials.basic(username, password)
      return response.request.newBuilder().header("Proxy-Authorization", credential).build()
    }
    return response.request
  }
}

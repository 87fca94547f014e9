package app.network

/**
 * The remote API's host. It is not kept in the source: the setting [PROPERTY] (a system property)
 * supplies it for a run, as an origin such as "http://127.0.0.1:8089". Without it no request is
 * made, since the clients cannot be built on an empty host.
 */
object ServiceName {
    const val PROPERTY = "app.network.host"

    @JvmStatic
    fun get(): String = System.getProperty(PROPERTY)?.trim()?.trimEnd('/') ?: ""
}

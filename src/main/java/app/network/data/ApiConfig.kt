package app.network.data

/**
 * The same listener as [app.network.service.ApiConfig], under the name ApiClient2 and
 * ResponseCallback use.
 */
typealias ApiConfig = app.network.service.ApiConfig

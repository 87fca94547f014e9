package app.network.data

/**
 * The same listener as [app.network.service.ApiConfig], under the name WebApiClient and
 * ResponseCallback use.
 */
typealias ApiConfig = app.network.service.ApiConfig

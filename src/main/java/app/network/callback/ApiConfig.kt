package app.network.callback

/**
 * The same listener as [app.network.service.ApiConfig], under the name NetworkErrorHandler
 * implements.
 */
typealias ApiConfig = app.network.service.ApiConfig

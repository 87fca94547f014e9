package app.network.data

/**
 * The same listener as [app.network.service.RequestListener], under the name WebApiClient and
 * ResponseCallback use.
 */
typealias RequestListener = app.network.service.RequestListener

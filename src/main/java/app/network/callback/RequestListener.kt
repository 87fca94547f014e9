package app.network.callback

/**
 * The same listener as [app.network.service.RequestListener], under the name NetworkErrorHandler
 * implements.
 */
typealias RequestListener = app.network.service.RequestListener

package app.network.data

/**
 * The same service as [app.network.service.DataService], under the name ApiClient2 uses.
 */
typealias DataService = app.network.service.DataService

package app.network.data

/**
 * The same service as [app.network.service.DataService], under the name WebApiClient uses.
 */
typealias DataService = app.network.service.DataService

package app.network

/**
 * The same provider as [app.network.service.CallerProvider] (with the header name), under the name
 * HeadersInterceptor uses.
 */
typealias CallerProvider<T> = app.network.service.CallerProvider<T>

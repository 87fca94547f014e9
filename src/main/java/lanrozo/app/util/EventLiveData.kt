package lanrozo.app.util

/**
 * An event LiveData is a SingleEventLiveData: each value reaches every observer once.
 */
typealias EventLiveData<T> = SingleEventLiveData<T>

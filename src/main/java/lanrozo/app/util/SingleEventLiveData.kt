package lanrozo.app.util

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData that hands each newly set value at most once to every observer registered through [observe].
 */
class SingleEventLiveData<T>: MutableLiveData<T>() {
    /**
     * Tracks wrappers per owner so that setValue can arm every one of them. The concurrent map and
     * sets allow iteration while entries are removed.
     */
    private val mObserversByOwner = ConcurrentHashMap<LifecycleOwner, MutableSet<SingleEventObserver<T>>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val wrapper = SingleEventObserver(observer)
        val observers = mObserversByOwner[owner]
        if (observers == null) {
            mObserversByOwner[owner]= Collections.newSetFromMap(ConcurrentHashMap<SingleEventObserver<T>, Boolean>()).apply{ add(wrapper) }
        }else{
            observers.add(wrapper)
        }
        super.observe(owner, wrapper)
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T>) {
        for (entry in mObserversByOwner.entries) {
            // The observer passed in is either the wrapper registered with super or the caller's
            // original observer; its wrapper goes either way. An owner's entry is dropped once its set is empty.
            val wrapper = entry.value.find { it === observer || it.mObserver === observer } ?: continue
            if (entry.value.remove(wrapper)) if (entry.value.isEmpty()) {
                mObserversByOwner.remove(entry.key)
            }
            super.removeObserver(wrapper)
        }
        super.removeObserver(observer)
    }

    @MainThread
    override fun removeObservers(owner: LifecycleOwner) {
        mObserversByOwner.remove(owner)
        super.removeObservers(owner)
    }

    @MainThread
    override fun setValue(value: T?) {
        // Every wrapper is armed before dispatch, so each delivers this value once. Re-delivery on
        // lifecycle restart finds the flag already cleared and is skipped.
        for (observers in mObserversByOwner.values) {
            for (observer in observers) {
                observer.markPending()
            }
        }
        super.setValue(value)
    }

    private class SingleEventObserver<T> internal constructor(val mObserver: Observer<in T>) :
        Observer<T> {
        private val mPending = AtomicBoolean(false)
        override fun onChanged(t: T?) {
            // compareAndSet both checks and clears the flag, so a value is forwarded at most once
            // even if onChanged repeats.
            if (mPending.compareAndSet(true, false)) {
                mObserver.onChanged(t)
            }
        }

        fun markPending() {
            mPending.set(true)
        }

    }

}

/*
 * A single Robolectric test of SingleEventLiveData. An activity serves as lifecycle owner, one
 * value is delivered to an observer, the caller then removes that observer, and a second value
 * must not reach it, so seen holds only first.
 */
package lanrozo.app.util

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The event LiveData behind the tag and tag-set events. */
@RunWith(RobolectricTestRunner::class)
class SingleEventLiveDataTest {

    @Test
    fun anObserverRemovedByTheCallerGetsNoMoreEvents() {
        // setup() takes the activity to resumed, so an observer bound to it is active and receives
        // values at once.
        val owner = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val events = SingleEventLiveData<String>()
        val seen = mutableListOf<String>()
        val observer = Observer<String> { seen.add(it) }
        events.observe(owner, observer)
        events.value = "first"
        events.removeObserver(observer)
        events.value = "second"
        assertEquals(listOf("first"), seen)
    }
}

package hashtagmanager.app

import android.widget.FrameLayout
import lanrozo.app.activities.messagecenter.MessageCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Every layout the app ships inflates under the app's theme, with the views of the types it names, in a screen
 * of the app (its custom views take their view models from the BaseActivity that holds them).
 */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    @Test
    fun everyLayoutOfTheAppInflates() {
        val activity = Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get()
        val parent = FrameLayout(activity)
        // Run from the module directory; each file name must match an R.layout field.
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.sorted()
        val failed = names.mapNotNull { name ->
            val id = R.layout::class.java.getField(name).getInt(null)
            // The deepest cause names the view that failed, not the inflate call that wrapped it.
            runCatching { activity.layoutInflater.inflate(id, parent, false) }.exceptionOrNull()?.let { e -> "$name: ${generateSequence(e) { it.cause }.last()}" }
        }
        // Comparing with an empty list prints every failing layout at once.
        assertEquals(emptyList<String>(), failed)
    }
}

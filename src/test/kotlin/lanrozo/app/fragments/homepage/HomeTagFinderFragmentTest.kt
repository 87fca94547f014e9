/*
 * Robolectric tests of the tag finder on the home screen. openFinder builds HomePageActivity,
 * dismisses any BuyProDialogFragment, and returns the view of the single HomeTagFinderFragment.
 * The first test types a tag and starts a search, polls until the progress message reads the
 * completed text, taps that message, and then follows the started intent into
 * TagsResultViewActivity to read the listed tags. The other two check the dialog shown for an
 * empty field and the posts-analyzed label when the cached row has no count. Polling loops mix
 * simulated looper time with real sleeps, giving background work time to finish.
 */
package lanrozo.app.fragments.homepage

import android.os.Looper
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import dravirio.soc.src.buypage.BuyProDialogFragment
import hashtagmanager.app.Host
import hashtagmanager.app.R
import hashtagmanager.app.texts
import kotlinx.coroutines.runBlocking
import lanrozo.app.App
import lanrozo.app.activities.homepage.HomePageActivity
import lanrozo.app.activities.tagview.TagsResultViewActivity
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM.POSTS_ANALYZED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTagFinderFragmentTest {

    /**
     * Runs main-looper work that falls due within the next 100 ms of simulated time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun openFinder(): Pair<HomePageActivity, View> {
        Host.online(RuntimeEnvironment.getApplication())
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        idle()
        home.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>().forEach { (it as DialogFragment).dismiss() }
        idle()
        // single() requires exactly one HomeTagFinderFragment among the activity's top-level
        // fragments.
        return home to home.supportFragmentManager.fragments.filterIsInstance<HomeTagFinderFragment>().single().requireView()
    }

    @Test
    fun aTypedHashtagEndsOnTheResultsWithTheTagsFoundForIt() {
        val (home, finder) = openFinder()
        finder.findViewById<EditText>(R.id.tag_search).setText("travel")
        finder.findViewById<View>(R.id.bt_create_tags).performClick()

        // The search runs in the background; when the progress panel says it is done, the person taps it.
        val message = finder.findViewById<TextView>(R.id.tv_message)
        // completed is an HTML string resource, so it is rendered and flattened to plain text to
        // compare with the label's text.
        val done = Html.fromHtml(home.getString(R.string.completed), Html.FROM_HTML_MODE_COMPACT).toString()
        // Allows up to 150 turns of 100 ms simulated plus 50 ms real time, and stops as soon as
        // any activity start is recorded.
        for (wait in 0 until 150) {
            idle()
            // peek leaves the intent in place for nextStartedActivity to take below.
            if (shadowOf(home).peekNextStartedActivity() != null) break
            // The message is tapped on each turn that it shows the done text, until an activity
            // start is recorded.
            if (message.isShown && message.text.toString() == done) message.performClick()
            Thread.sleep(50)
        }
        val started = shadowOf(home).nextStartedActivity
        assertEquals(TagsResultViewActivity::class.java.name, started?.component?.className)

        val results = Robolectric.buildActivity(TagsResultViewActivity::class.java, started).setup().get()
        // The results screen may also open a BuyProDialogFragment, so it is dismissed before the
        // list is read.
        results.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>().forEach { (it as DialogFragment).dismiss() }
        val list = results.findViewById<View>(R.id.recyclerView)
        // Only texts starting with # count as tags, and the # is removed.
        val shown = { texts(list).filter { it.startsWith("#") }.map { it.removePrefix("#") } }
        for (wait in 0 until 50) {
            idle()
            // Waits until at least three tags show or 50 turns pass.
            if (shown().size >= 3) break
            Thread.sleep(50)
        }
        // The backend stand-in finds the tags that share collections with #travel, the most shared first.
        assertEquals(listOf("travel", "adventure", "vacation"), shown().take(3))
    }

    @Test
    fun anEmptySearchFieldGivesTheAppsMessage() {
        val (home, finder) = openFinder()
        // No text was typed, so the field is empty when the search starts.
        finder.findViewById<View>(R.id.bt_create_tags).performClick()
        idle()
        val shown = ShadowDialog.getLatestDialog()
        // The latest dialog must exist and be showing, and one of its texts must equal the
        // tag_empty string.
        assertTrue(shown != null && shown.isShowing)
        assertTrue(texts(shown.window!!.decorView).contains(home.getString(R.string.tag_empty)))
    }

    @Test
    fun aCachedPostsAnalyzedRowWithoutACountLeavesTheLabelEmpty() {
        runBlocking {
            // Writes a POSTS_ANALYZED row with no count in its data before the screen opens, so
            // the fragment reads that row.
            App.app.appDatabase.dataCacheDao().deleteAndUpdate(listOf(POSTS_ANALYZED), listOf(DataCacheEntity(type = POSTS_ANALYZED, data = "", order = 0)))
        }
        val (_, finder) = openFinder()
        // Runs pending work before the label is read.
        hashtagmanager.app.idle()
        // The label must stay empty rather than show any count.
        assertEquals("", finder.findViewById<TextView>(R.id.tv_posts_analyzed).text.toString())
    }
}

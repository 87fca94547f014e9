/*
 * Opens TagAnalyzeActivity on six fixed tags, passed as Gson JSON in the "input" extra, closes any
 * pro page and polls until the rows match the expected list. rows renders each bound row as the
 * tag with its percent, or the tag with "masked", in adapter order. The free-user test expects the
 * sixth row masked, the pro_required view visible and a popularity sort that only opens the pro
 * page; the pro test owns pro first and checks both sort orders.
 */
package lanrozo.app.activities.taganalyze

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import dravirio.soc.src.buypage.BuyProDialogFragment
import hashtagmanager.app.Host
import hashtagmanager.app.R
import hashtagmanager.app.layOut
import hashtagmanager.app.ownVerifiedPro
import lanrozo.app.util.GeneralKTUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TagAnalyzeActivityTest {

    /** One row as shown: the tag, and its popularity text, or "masked" where the free user sees it hidden. */
    private fun rows(list: RecyclerView): List<String> {
        // A height of 4000 lets all six rows bind.
        layOut(list, 4000)
        // Children are sorted by adapter position because their order as children need not follow
        // the adapter's order once rows move.
        return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }.map { row ->
            val tag = row.findViewById<TextView>(R.id.chip_view).text.toString().removePrefix("#")
            // A row counts as masked when its placeholder bar is visible and the real bar is not.
            val masked = row.findViewById<View>(R.id.progressPH).visibility == View.VISIBLE &&
                row.findViewById<View>(R.id.progress).visibility != View.VISIBLE
            if (masked) "$tag masked" else "$tag " + row.findViewById<TextView>(R.id.progress_percent).text
        }
    }

    private val tags = listOf("vegan", "love", "photographer", "cat", "nature", "travel")

    /** Opens the analysis of six tags, closing the pro page where RC opens it, and waits until [shown]. */
    private fun analyze(shown: List<String>): Pair<TagAnalyzeActivity, RecyclerView> {
        val app = RuntimeEnvironment.getApplication()
        Host.online(app)
        val intent = Intent(app, TagAnalyzeActivity::class.java)
            .putExtra("input", GeneralKTUtil.getGson().toJson(TagAnalyzeActivityInput(tags, title = "Mine")))
        val activity = Robolectric.buildActivity(TagAnalyzeActivity::class.java, intent).setup().get()
        activity.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>()
            .forEach { (it as DialogFragment).dismiss() }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Up to 100 rounds of 100 ms looper time and a 50 ms sleep; the assertion after the loop
        // reports the last rows if they never matched.
        for (wait in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (rows(list) == shown) break
            Thread.sleep(50)
        }
        assertEquals(shown, rows(list))
        return activity to list
    }

    @Test
    fun aFreeUserSeesEachTagsPopularityWithTheRowsPastTheLimitMaskedAndSortingOpensThePro() {
        // Popularity as the backend stand-in computes it from the sample media counts; RC
        // maxVisibleTagForAnalyze (5) masks the sixth row for a free user.
        val shown = listOf("vegan 48%", "love 100%", "photographer 53%", "cat 57%", "nature 77%", "travel masked")
        val (activity, list) = analyze(shown)
        // The pro_required view shows for the free user.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pro_required).visibility)

        activity.findViewById<View>(R.id.popularity).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is BuyProDialogFragment })
        // Sorting must leave the rows in their original order for the free user.
        assertEquals(shown, rows(list))
    }

    @Test
    fun aProUserSortsByPopularityAndByLetters() {
        // Pro is owned before the activity opens, so it starts with every row unmasked.
        ownVerifiedPro()
        val (activity, list) = analyze(listOf("vegan 48%", "love 100%", "photographer 53%", "cat 57%", "nature 77%", "travel 76%"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pro_required).visibility)

        activity.findViewById<View>(R.id.popularity).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Popularity sorts from highest to lowest: 100, 77, 76, 57, 53, 48.
        assertEquals(listOf("love 100%", "nature 77%", "travel 76%", "cat 57%", "photographer 53%", "vegan 48%"), rows(list))

        // Letters: the longest tag first.
        activity.findViewById<View>(R.id.letters).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Lengths 12, 6, 6, 5, 4, 3: nature and travel tie at six letters and the expected order
        // puts nature first.
        assertEquals(listOf("photographer 53%", "nature 77%", "travel 76%", "vegan 48%", "love 100%", "cat 57%"), rows(list))
    }
}

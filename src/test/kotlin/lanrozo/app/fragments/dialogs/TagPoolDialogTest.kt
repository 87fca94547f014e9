/*
 * Robolectric tests of the tag pool. Each test seeds the pool through the data repository, builds
 * HomePageActivity, dismisses any BuyProDialogFragment shown on start, and taps the pool button to
 * reach TagPoolDialog and its TagCollectionView. The checks read three places that must agree: the
 * repository's tagPool LiveData, AppPreferences.getTagPoolData, and the views. The repository
 * outlives a single test, so poolOf clears it before adding. The idle helper advances the main
 * looper so that posted work finishes before each assertion.
 */
package lanrozo.app.fragments.dialogs

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import dravirio.soc.src.buypage.BuyProDialogFragment
import hashtagmanager.app.Host
import hashtagmanager.app.R
import hashtagmanager.app.ownVerifiedPro
import hashtagmanager.app.views
import lanrozo.app.App
import lanrozo.app.activities.homepage.HomePageActivity
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.enums.TagListActions
import lanrozo.app.util.AppPreferences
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

/** The tag pool (TagPoolFabView, TagPoolDialog), kept in prefs. */
@RunWith(RobolectricTestRunner::class)
class TagPoolDialogTest {

    /**
     * A getter, so each use reads App.instance.dataRepository afresh rather than holding one
     * instance captured when the test object was built.
     */
    private val pool get() = App.instance.dataRepository

    /**
     * Runs main-looper tasks that fall due within the next 400 ms of simulated time, not only
     * those already due, so work posted with a short delay also runs before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    /** Tags put in the pool one tap at a time (the pool object outlives one test in this process). */
    private fun poolOf(vararg tags: String) {
        // Clearing first keeps tags left by an earlier test out of the pool's contents and order.
        pool.clearTagPool()
        idle()
        // An idle follows each addTag, so every add is handled before the next one starts; with 31
        // tags, the last add reaches past the limit of thirty.
        tags.forEach { pool.addTag(it); shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun openHome(): HomePageActivity {
        // Runs before the activity is built, so whatever state Host.online sets is already in
        // place during the activity's setup.
        Host.online(RuntimeEnvironment.getApplication())
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Dismissing each BuyProDialogFragment opened on start leaves the home screen in its plain
        // state for the clicks and checks that follow.
        home.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>().forEach { (it as DialogFragment).dismiss() }
        idle()
        return home
    }

    /** A tap on the pool button opens the dialog; its card shows the pool. */
    private fun openPool(home: HomePageActivity): Pair<TagPoolDialog, TagCollectionView> {
        // The dialog is added as a fragment only after the looper runs, hence the idle before the
        // lookup.
        home.findViewById<View>(R.id.tag_pool).performClick()
        idle()
        // single() fails the test unless exactly one TagPoolDialog was added, so one tap must open
        // one dialog.
        val dialog = home.supportFragmentManager.fragments.filterIsInstance<TagPoolDialog>().single()
        return dialog to dialog.requireView().findViewById(R.id.tag_collection)
    }

    @Test
    fun thePoolKeepsThirtyTagsAndOutlivesTheScreen() {
        // Adds tag1 through tag31. The expected pool is tag1 through tag30, so the thirty-first
        // add must be dropped rather than the oldest tag being evicted.
        poolOf(*Array(31) { "tag${it + 1}" })
        val thirty = (1..30).map { "tag$it" }
        assertEquals(thirty, pool.tagPool.value)
        // What the pool is read from when the app starts again.
        assertEquals(thirty, AppPreferences.getTagPoolData())

        val home = openHome()
        // The tv_count text on the pool button must equal the pool size.
        assertEquals("30", home.findViewById<View>(R.id.tag_pool_view).findViewById<TextView>(R.id.tv_count).text.toString())
        // The second element of the pair returned by openPool is the card, and its tagList must
        // match the pool in the same order.
        assertEquals(thirty, openPool(home).second.tagList)
    }

    @Test
    fun resetEmptiesThePoolOnlyOnceConfirmed() {
        poolOf("beach", "sunset")
        val home = openHome()
        val (dialog, card) = openPool(home)
        assertEquals(listOf("beach", "sunset"), card.tagList)

        // Looked up once and clicked twice; the view stays attached after the first confirmation
        // is cancelled.
        val reset = dialog.requireView().findViewById<View>(R.id.reset_tag_pool)
        reset.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Choosing the negative button of the confirmation leaves both tags in memory.
        assertEquals(listOf("beach", "sunset"), pool.tagPool.value)

        reset.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // After the positive button, the pool is empty both in the repository and in prefs.
        assertEquals(emptyList<String>(), pool.tagPool.value)
        assertEquals(emptyList<String>(), AppPreferences.getTagPoolData())
        // dialog.dialog may be null once the fragment is dismissed, so the check accepts null as
        // well as a dialog that is no longer showing.
        assertTrue(dialog.dialog?.isShowing != true)
        // With an empty pool, the pool view itself is GONE, not merely showing a count of zero.
        assertEquals(View.GONE, home.findViewById<View>(R.id.tag_pool_view).visibility)
    }

    @Test
    fun addToListSavesThePoolAsAListRowAndEmptiesThePool() {
        // Saving the pool to a list is a pro action.
        ownVerifiedPro()
        poolOf("surf", "waves")
        val (_, card) = openPool(openHome())
        // Among the views under the card, exactly one must carry ADD_TO_LIST as its view tag.
        views(card).single { it.tag == TagListActions.ADD_TO_LIST }.performClick()

        var rows = emptyList<TagSetREntity>()
        // LIST rows are read through Room LiveData; observeForever needs no lifecycle owner.
        val live = App.instance.appDatabase.tagSetDao().getTagSetsByType(ETagSetType.LIST, 300)
        live.observeForever(Observer { rows = it })
        // Polls up to 50 times, each turn running due main-looper work and then sleeping 50 ms of
        // real time, so work off the main thread has time to write the row.
        for (wait in 0 until 50) {
            idle()
            if (rows.isNotEmpty()) break
            Thread.sleep(50)
        }
        // Exactly one LIST row must exist, holding the pool's tags in pool order.
        assertEquals(listOf(listOf("surf", "waves")), rows.map { row -> row.tags.map { it.tag } })
        assertEquals(emptyList<String>(), pool.tagPool.value)
        assertEquals(emptyList<String>(), AppPreferences.getTagPoolData())
    }
}

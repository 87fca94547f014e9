/*
 * Drives the home screen under Robolectric: each test opens it through openHome, then clicks tabs,
 * the checker's buttons or the account icon and reads tag names off the views. Tags are read as
 * visible texts that begin with "#", with the sign dropped, so assertions compare plain names such
 * as "love". Sets that a test needs are written into Room with keep before home opens, so the
 * pages load them on their first query. Waits for the app's background work go through waitUntil
 * and idle, which advance the main looper in short real-time steps.
 */
package lanrozo.app.activities.homepage

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import dravirio.soc.src.buypage.BuyProDialogFragment
import hashtagmanager.app.Host
import hashtagmanager.app.R
import hashtagmanager.app.allFragments
import hashtagmanager.app.idle
import hashtagmanager.app.texts
import hashtagmanager.app.views
import hashtagmanager.app.waitUntil
import kotlinx.coroutines.runBlocking
import lanrozo.app.App
import lanrozo.app.appdata.room.model.TagRDataModel
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.fragments.dialogs.TagPoolDialog
import lanrozo.app.fragments.homepage.HomeCheckerFragment
import lanrozo.app.fragments.homepage.tagcollection.history.HomePageHistoryFragment
import lanrozo.app.fragments.homepage.tagcollection.list.HomePageMyListFragment
import org.junit.After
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
class HomePageActivityTest {

    /** The database outlives one test in this process: the sets kept here are not left to later tests. */
    @After
    fun forgetSets() = App.instance.appDatabase.openHelper.writableDatabase.execSQL("DELETE FROM TagSetREntity")

    /**
     * The toolbar title is how the tests tell which page is selected, comparing it with the finder
     * and checker title strings.
     */
    private fun title(home: HomePageActivity) =
        home.findViewById<ViewGroup>(R.id.toolbar).findViewById<TextView>(R.id.tv_title).text.toString()

    /**
     * texts only yields visible, non-blank TextViews, so hidden rows are skipped; for example
     * "#travel" becomes "travel". Repeats are kept, so callers apply distinct where they compare
     * lists.
     */
    private fun tags(view: View) = texts(view).filter { it.startsWith("#") }.map { it.removePrefix("#") }

    /** The tags that the list of the [T] page shows. */
    private inline fun <reified T : Fragment> shown(home: HomePageActivity) = allFragments(home.supportFragmentManager)
        .filterIsInstance<T>().firstOrNull()?.view?.let { tags(it.findViewById(R.id.recyclerView)).distinct() } ?: emptyList()

    /** Keeps a set as the user does in My list, or as the finder does in History. */
    private fun keep(title: String, type: ETagSetType, vararg tags: String) = runBlocking {
        // LIST sets get USER_CREATED and every other type APP_CREATED, so a HISTORY set looks as
        // the finder would have written it.
        val source = if (type == ETagSetType.LIST) ETagSetSource.USER_CREATED else ETagSetSource.APP_CREATED
        // runBlocking waits for the insert to finish, so the row exists before the home pages
        // first query the table.
        App.instance.appDatabase.tagSetDao().insert(TagSetREntity(title, source, type, tags.map { TagRDataModel(it) }))
    }

    /** Opens My list and History from the account icon: the tags that each shows. */
    private fun openLists(home: HomePageActivity): Pair<List<String>, List<String>> {
        // The account icon brings up the collection pages that hold My list and History.
        home.findViewById<View>(R.id.ic_account).performClick()
        // Both lists must show a tag; with no sets kept this gives up after about 15 seconds and
        // the assertions then see empty lists.
        waitUntil { shown<HomePageMyListFragment>(home).isNotEmpty() && shown<HomePageHistoryFragment>(home).isNotEmpty() }
        // A further half second lets a later refresh, such as a search filter applied after the
        // first rows appear, reach the rows before they are read.
        idle()
        return shown<HomePageMyListFragment>(home) to shown<HomePageHistoryFragment>(home)
    }

    /** Opens home as after the splash, closing the pro page where RC shows it on app open. */
    private fun openHome(): HomePageActivity {
        // Marks the active network online before the activity starts, so the app's connectivity
        // checks pass.
        Host.online(RuntimeEnvironment.getApplication())
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // Draining the looper runs the posted startup work, including any pro page shown on open.
        shadowOf(Looper.getMainLooper()).idle()
        // Every pro page found is dismissed, so it cannot cover the views that the tests click.
        home.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>().forEach { (it as DialogFragment).dismiss() }
        // 200 ms of looper time lets the dismissal transactions finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return home
    }

    @Test
    fun homeOpensOnTheFinderAndTheCheckerReportsTheBannedTagsOfAText() {
        val home = openHome()
        // The tab bar is found by type anywhere in the window; single fails unless exactly one
        // exists.
        val tabs = views(home.window.decorView).filterIsInstance<HomePageTabBarLayout>().single()
        assertEquals(5, tabs.tabCount)
        // Position 2, the third of five tabs, is the finder, which home selects on open.
        assertEquals(2, tabs.selectedTabPosition)
        assertEquals(home.getString(R.string.tagfinder_title), title(home))

        // Tab 3 is the checker.
        tabs.getTabAt(3)!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(home.getString(R.string.checker_title), title(home))
        val checker = home.supportFragmentManager.fragments.filterIsInstance<HomeCheckerFragment>().single().requireView()
        // Four tags go in; the assertions below expect love and travel allowed and alone and
        // dating banned, with the comma after alone not stopping the parse.
        checker.findViewById<EditText>(R.id.et_checkban).setText("#love #alone, #travel #dating")
        checker.findViewById<View>(R.id.bt_check_tags).performClick()

        var pool: TagPoolDialog? = null
        waitUntil {
            // The dialog is taken only once its view exists, and the wait also needs banned
            // results, since the check runs in the background.
            pool = home.supportFragmentManager.fragments.filterIsInstance<TagPoolDialog>().firstOrNull { it.view != null }
            pool != null && tags(pool!!.requireView().findViewById(R.id.tag_collection_banned)).isNotEmpty()
        }
        val dialog = pool!!.requireView()
        assertEquals(listOf("love", "travel"), tags(dialog.findViewById(R.id.tag_collection)).distinct())
        assertEquals(listOf("alone", "dating"), tags(dialog.findViewById(R.id.tag_collection_banned)).distinct())
    }

    @Test
    fun theCheckersSearchFindsBannedTagsAndEmptyFieldsGiveTheAppsMessages() {
        val home = openHome()
        views(home.window.decorView).filterIsInstance<HomePageTabBarLayout>().single().getTabAt(3)!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val checker = home.supportFragmentManager.fragments.filterIsInstance<HomeCheckerFragment>().single().requireView()
        // Each button is paired with the message it shows when its field is empty.
        for ((button, message) in listOf(R.id.bt_check_tags to R.string.no_text_to_check, R.id.bt_search_tags to R.string.no_text_to_search)) {
            checker.findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val shown = ShadowDialog.getLatestDialog()
            assertTrue(shown != null && shown.isShowing)
            assertTrue(texts(shown.window!!.decorView).contains(home.getString(message)))
            // Dismissing closes this message before the other button is tried.
            shown.dismiss()
        }

        // A partial text: the expected matches are the banned tags containing "dat".
        checker.findViewById<EditText>(R.id.tag_search).setText("dat")
        checker.findViewById<View>(R.id.bt_search_tags).performClick()
        waitUntil { tags(checker.findViewById(R.id.banned_tags)).isNotEmpty() }
        // The header switches to the banned-tags-found text once results arrive.
        assertEquals(home.getString(R.string.banned_tags_found), checker.findViewById<TextView>(R.id.tv_header3).text.toString())
        assertEquals(listOf("date", "dating"), tags(checker.findViewById(R.id.banned_tags)).distinct())
    }

    @Test
    fun myListAndHistoryEachListTheirOwnRows() {
        // One set of each type: each page must show only its own type's rows.
        keep("Beach", ETagSetType.LIST, "beach", "sunset")
        keep("Trip", ETagSetType.HISTORY, "travel", "wanderlust")
        assertEquals(listOf("beach", "sunset") to listOf("travel", "wanderlust"), openLists(openHome()))
    }

    /** A search made in the second before My list and History first show still filters them. */
    @Test
    fun aSearchMadeBeforeMyListAndHistoryShowFiltersThem() {
        keep("Surf", ETagSetType.LIST, "surf", "waves")
        keep("Food", ETagSetType.LIST, "food", "yummy")
        keep("Surf trip", ETagSetType.HISTORY, "surf", "travel")
        keep("Dinner", ETagSetType.HISTORY, "dinner", "yummy")
        val home = openHome()
        // Submitting the query before the lists open checks that the filter still applies once
        // they load: only the set with "surf" in each list stays, so Food and Dinner drop out.
        home.findViewById<SearchView>(R.id.search_view).setQuery("surf", true)
        assertEquals(listOf("surf", "waves") to listOf("surf", "travel"), openLists(home))
    }
}

/*
 * Robolectric tests of the home tabs that are fed by app-start data. openTab runs
 * CallableUtil.getAndSaveAppInitialData as the splash would, builds HomePageActivity, dismisses
 * any BuyProDialogFragment, and taps one tab of HomePageTabBarLayout by index. Each test then
 * finds its page by fragment type and reads only views that are shown, using waitUntil wherever
 * content arrives asynchronously. search submits a query to the activity's SearchView, and the
 * current page reacts to it. A default uncaught-exception handler set before every test records
 * crashes from any thread, and a check after every test fails it if any were recorded.
 */
package lanrozo.app.fragments.homepage

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import dravirio.soc.src.buypage.BuyProDialogFragment
import hashtagmanager.app.Host
import hashtagmanager.app.R
import hashtagmanager.app.allFragments
import hashtagmanager.app.views
import hashtagmanager.app.waitUntil
import kotlinx.coroutines.runBlocking
import lanrozo.app.App
import lanrozo.app.activities.homepage.HomePageActivity
import lanrozo.app.activities.homepage.HomePageTabBarLayout
import lanrozo.app.activities.taglist.TagListActivity
import lanrozo.app.callables.CallableUtil
import lanrozo.app.customview.TagChipView
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.fragments.homepage.toptags.HomeTopTagsFragment
import lanrozo.app.fragments.homepage.toptags.HomeTopTagsTabBarLayout
import lanrozo.app.fragments.homepage.toptags.content.TopTagsContentFragment
import lanrozo.app.fragments.homepage.toptags.content.TrendingTagsFragment
import lanrozo.app.fragments.homepage.trendingtagcollection.HomeTrendingTagCollectionFragment
import lanrozo.app.fragments.homepage.trendingtagcollection.list.NewCollectionFragment
import lanrozo.app.fragments.homepage.trendingtagcollection.list.PopularCollectionFragment
import lanrozo.app.fragments.homepage.trendingtagcollection.list.TrendingCollectionFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The Presets, Discover and Top tags tabs show what the app-start fetch cached, and search. */
@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {

    /** On a phone, a view touched off the main thread (CalledFromWrongThreadException) ends the app. */
    private val crashes = java.util.Collections.synchronizedList(mutableListOf<String>())

    /**
     * Replaces the process-wide default handler before each test, so a thread that dies from an
     * uncaught exception is logged here with its name instead of passing unseen.
     */
    @Before
    fun catchCrashes() = Thread.setDefaultUncaughtExceptionHandler { thread, e -> crashes += "${thread.name}: $e" }

    /**
     * Runs after each test, so a crash on any thread fails the test even when all of its
     * assertions passed.
     */
    @After
    fun noThreadCrashed() = assertEquals(emptyList<String>(), crashes.toList())

    /**
     * isShown is true only when the view and all of its ancestors are visible and attached, so
     * hidden pages and GONE views are left out.
     */
    private fun shown(view: View) = views(view).filter { it.isShown }

    /** Each card shown in [view]: its title and tags. */
    private fun cards(view: View) = shown(view).filterIsInstance<TagCollectionView>()
        .map { card -> card.findViewById<EditText>(R.id.tv_title).text.toString() to card.tagList }

    /**
     * reified T lets filterIsInstance select the page by type; single() fails unless exactly one
     * fragment of that type is found.
     */
    private inline fun <reified T : Fragment> page(home: HomePageActivity) =
        allFragments(home.supportFragmentManager).filterIsInstance<T>().single().requireView()

    /** The app-start fetch as the splash runs it, then home on [tab]. */
    private fun openTab(tab: Int): HomePageActivity {
        Host.online(RuntimeEnvironment.getApplication())
        // runBlocking makes the fetch and its save finish before the activity is built, so the
        // tabs read a filled cache.
        runBlocking { CallableUtil.getAndSaveAppInitialData(true) }
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>().forEach { (it as DialogFragment).dismiss() }
        // The tab bar is found only among shown views. As these tests use the indexes, tab 0 is
        // Presets, 1 is Discover and 4 is Top tags.
        shown(home.window.decorView).filterIsInstance<HomePageTabBarLayout>().single().getTabAt(tab)!!.view.performClick()
        // Advances 500 ms of simulated time so the tab switch and any delayed page work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return home
    }

    /**
     * setQuery with submit set to true both sets the text and fires the submit callback.
     */
    private fun search(home: HomePageActivity, text: String) =
        home.findViewById<SearchView>(R.id.search_view).setQuery(text, true)

    @Test
    fun presetsListTheCachedCategoriesOpenOneOnATapAndFindASetByAnExactTag() {
        val home = openTab(0)
        val list = page<HomePresetsFragment>(home).findViewById<View>(R.id.recyclerView)
        // A lambda rather than a value, so each call re-reads the rows shown at that moment.
        val rows = { shown(list).filter { it.id == R.id.tv_title }.map { it as TextView } }
        // The list fills asynchronously; the test needs at least five category rows shown.
        assertTrue(waitUntil { rows().size >= 5 })
        val categories = setOf("Travel", "Food", "Fitness", "Fashion", "Photography", "Nature", "Pets", "Seasons")
        // Every shown title must be one of these eight cached categories; any other title fails
        // the check.
        assertTrue(rows().all { it.text.toString() in categories })

        (rows().single { it.text.toString() == "Food" }.parent as View).performClick()
        // nextStartedActivity consumes the recorded intent, which is then used to build
        // TagListActivity the way the app would start it.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(TagListActivity::class.java.name, started?.component?.className)
        val food = Robolectric.buildActivity(TagListActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Food", food.title)
        val sets = food.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter holds three Food sets even if fewer are laid out; cards() sees only shown
        // ones, so the title check takes just the first two.
        assertEquals(3, sets.adapter!!.itemCount)
        assertEquals(listOf("Food lovers", "Home cooking"), cards(sets).map { it.first }.take(2))

        // Exact and whole: "vegan" is a tag of one preset set only; "vega" matches none.
        search(home, "vegan")
        // After the search, the presets list shows result cards instead of category rows.
        assertTrue(waitUntil { cards(list).isNotEmpty() })
        assertEquals(listOf("Plant based"), cards(list).map { it.first })
        search(home, "vega")
        // A prefix of a tag matches nothing, and the empty result shows the ly_nodata view.
        assertTrue(waitUntil { cards(list).isEmpty() })
        assertTrue(page<HomePresetsFragment>(home).findViewById<View>(R.id.ly_nodata).isShown)
    }

    @Test
    fun discoverShowsTheCachedCollectionsAndItsSearchShowsTheRelatedCollections() {
        // Asks the backend handler directly for the same app-start payload the app fetches, so the
        // expected tags are taken from that payload instead of being written into the test.
        val cached = JSONObject(backend.FunctionsBackend.handle("hashtagsv2-appStartTagAndCollectionInfo",
            """{"data":{"deviceId":"test"}}""")).getJSONObject("result")
        // For a key such as trendingCollections, returns the tags of the first collection in that
        // key's list, in order.
        val firstTags = { key: String ->
            cached.getJSONObject(key).getJSONArray("list").getJSONObject(0).getJSONArray("tags").let { a -> (0 until a.length()).map { a.getString(it) } }
        }
        val home = openTab(1)
        // Lambdas, so each page is looked up only at the moment it is checked.
        val pages = mapOf(
            "trendingCollections" to { page<TrendingCollectionFragment>(home) },
            "topCollections" to { page<PopularCollectionFragment>(home) },
            "newCollections" to { page<NewCollectionFragment>(home) })
        for ((key, view) in pages) {
            // A card counts once it is laid out, even if its page is not the one on screen.
            val cardsOf = { views(view()).filterIsInstance<TagCollectionView>().filter { it.isLaidOut } }
            assertTrue(key, waitUntil { cardsOf().isNotEmpty() })
            // The key is the assertion message, so a failure names the page. The first card must
            // carry the first cached collection's tags, in order.
            assertEquals(key, firstTags(key), cardsOf().first().tagList)
        }

        // The query has a leading # and a capital letter, while the expected result tags are lower
        // case and have no #.
        search(home, "#Beach")
        val results = page<HomeTrendingTagCollectionFragment>(home).findViewById<View>(R.id.recyclerViewSearch)
        assertTrue(waitUntil { cards(results).isNotEmpty() })
        // Exactly one result card must show, with these six tags in this order.
        assertEquals(listOf(listOf("beach", "summer", "sunset", "vacation", "travel", "sky")), cards(results).map { it.second })
        // While search results show, the collections pager is GONE.
        assertEquals(View.GONE, page<HomeTrendingTagCollectionFragment>(home).findViewById<View>(R.id.view_pager).visibility)
    }

    @Test
    fun discoverSearchStillRunsWhenASpaceFollowsTheQueryWithinTheDelay() {
        val home = openTab(1)
        // The second submit differs only by a trailing space and comes before any main-looper
        // turn; results must still arrive after it.
        search(home, "#beach")
        search(home, "#beach ")
        val results = page<HomeTrendingTagCollectionFragment>(home).findViewById<View>(R.id.recyclerViewSearch)
        assertTrue(waitUntil { cards(results).isNotEmpty() })
    }

    @Test
    fun topTagsShowTheCachedTagsSortByPopularityAndAChipTapFillsThePool() {
        // The pool persists across tests, so it is cleared here so that the pool assertions below
        // see only this test's two taps.
        App.instance.dataRepository.clearTagPool()
        val home = openTab(4)
        // Returns the chips shown under a given view, read afresh on each call.
        val chips = { v: View -> shown(v).filterIsInstance<TagChipView>() }
        val top = page<TopTagsContentFragment>(home)
        val names = { chips(top).map { it.text.toString() } }
        assertTrue(waitUntil { names().size >= 3 })
        // The default order of the cached top tags; chip text carries a leading #.
        assertEquals(listOf("#love", "#instagood", "#fashion"), names().take(3))
        assertTrue(top.findViewById<TextView>(R.id.tv_last_update).text.isNotBlank())

        // The first tap sorts the most popular first, the second the least popular first.
        top.findViewById<View>(R.id.popularity).performClick()
        top.findViewById<View>(R.id.popularity).performClick()
        // The sort may apply after a delay, so the test waits until the expected chip comes first.
        assertTrue(waitUntil { names().firstOrNull() == "#cozy" })
        assertEquals(listOf("#cozy", "#canon", "#snow"), names().take(3))

        // Two quick taps, with no main-loop turn between them, both land in the pool.
        for (chip in chips(top).take(2)) { chip.isPressed = true; chip.performClick() }
        // Both clicks queue their adds with no looper turn between them. One idle must apply both,
        // in tap order, with the # dropped.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("cozy", "canon"), App.instance.dataRepository.tagPool.value)
        // The counter on the pool button reflects the two added tags.
        assertEquals("2", home.findViewById<View>(R.id.tag_pool_view).findViewById<TextView>(R.id.tv_count).text.toString())

        // The Trending page lists the tags that grew most in the week, the fastest first.
        page<HomeTopTagsFragment>(home).findViewById<HomeTopTagsTabBarLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val trending = { chips(page<TrendingTagsFragment>(home)).map { it.text.toString() } }
        assertTrue(waitUntil { trending().size >= 3 })
        // #cozy appears in both lists; here its place follows weekly growth rather than
        // popularity.
        assertEquals(listOf("#christmas", "#cozy", "#snow"), trending().take(3))
    }
}

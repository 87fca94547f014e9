package lanrozo.app.activities.homepage

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import dravirio.soc.src.buypage.BuyProDialogFragment
import hashtagmanager.app.Host
import hashtagmanager.app.R
import hashtagmanager.app.allFragments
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

    private fun title(home: HomePageActivity) =
        home.findViewById<ViewGroup>(R.id.toolbar).findViewById<TextView>(R.id.tv_title).text.toString()

    private fun tags(view: View) = texts(view).filter { it.startsWith("#") }.map { it.removePrefix("#") }

    /** Opens home as after the splash, closing the pro page where RC shows it on app open. */
    private fun openHome(): HomePageActivity {
        Host.online(RuntimeEnvironment.getApplication())
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>().forEach { (it as DialogFragment).dismiss() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return home
    }

    @Test
    fun homeOpensOnTheFinderAndTheCheckerReportsTheBannedTagsOfAText() {
        val home = openHome()
        val tabs = views(home.window.decorView).filterIsInstance<HomePageTabBarLayout>().single()
        assertEquals(5, tabs.tabCount)
        assertEquals(2, tabs.selectedTabPosition)
        assertEquals(home.getString(R.string.tagfinder_title), title(home))

        tabs.getTabAt(3)!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(home.getString(R.string.checker_title), title(home))
        val checker = home.supportFragmentManager.fragments.filterIsInstance<HomeCheckerFragment>().single().requireView()
        checker.findViewById<EditText>(R.id.et_checkban).setText("#love #alone, #travel #dating")
        checker.findViewById<View>(R.id.bt_check_tags).performClick()

        var pool: TagPoolDialog? = null
        waitUntil {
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
        for ((button, message) in listOf(R.id.bt_check_tags to R.string.no_text_to_check, R.id.bt_search_tags to R.string.no_text_to_search)) {
            checker.findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val shown = ShadowDialog.getLatestDialog()
            assertTrue(shown != null && shown.isShowing)
            assertTrue(texts(shown.window!!.decorView).contains(home.getString(message)))
            shown.dismiss()
        }

        checker.findViewById<EditText>(R.id.tag_search).setText("dat")
        checker.findViewById<View>(R.id.bt_search_tags).performClick()
        waitUntil { tags(checker.findViewById(R.id.banned_tags)).isNotEmpty() }
        assertEquals(home.getString(R.string.banned_tags_found), checker.findViewById<TextView>(R.id.tv_header3).text.toString())
        assertEquals(listOf("date", "dating"), tags(checker.findViewById(R.id.banned_tags)).distinct())
    }

    @Test
    fun myListAndHistoryEachListTheirOwnRows() {
        runBlocking {
            val dao = App.instance.appDatabase.tagSetDao()
            dao.insert(TagSetREntity("Beach", ETagSetSource.USER_CREATED, ETagSetType.LIST, listOf(TagRDataModel("beach"), TagRDataModel("sunset"))))
            dao.insert(TagSetREntity("Trip", ETagSetSource.APP_CREATED, ETagSetType.HISTORY, listOf(TagRDataModel("travel"), TagRDataModel("wanderlust"))))
        }
        val home = openHome()
        home.findViewById<View>(R.id.ic_account).performClick()
        val list = { allFragments(home.supportFragmentManager).filterIsInstance<HomePageMyListFragment>().firstOrNull()?.view }
        val history = { allFragments(home.supportFragmentManager).filterIsInstance<HomePageHistoryFragment>().firstOrNull()?.view }
        val shown = { v: View? -> v?.let { tags(it.findViewById(R.id.recyclerView)).distinct() } ?: emptyList() }
        waitUntil { shown(list()).isNotEmpty() && shown(history()).isNotEmpty() }
        assertEquals(listOf("beach", "sunset"), shown(list()))
        assertEquals(listOf("travel", "wanderlust"), shown(history()))
    }
}

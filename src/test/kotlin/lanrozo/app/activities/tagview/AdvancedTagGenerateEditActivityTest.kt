/*
 * Opens AdvancedTagGenerateEditActivity three ways: a My list card's edit action, My list's add
 * button, and the finder's Advanced button on a typed hashtag. Each time the intent that home
 * started is taken and the editor is built from it, then its TagCollectionView is filled as a user
 * would, through the title field and the free field after the chips. After save the editor must be
 * finishing, and listRows reads LIST rows from the DAO's LiveData until the saved row appears, so
 * the tests check what was stored rather than what is shown.
 */
package lanrozo.app.activities.tagview

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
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
import lanrozo.app.appdata.room.model.TagRDataModel
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.customview.TagChipView
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.enums.TagListActions
import lanrozo.app.fragments.homepage.HomeTagFinderFragment
import lanrozo.app.fragments.homepage.tagcollection.list.HomePageMyListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Issues 9 and 18: the tag-set editor, opened from a My list card's edit action, from My list's add button and from the finder's Advanced. */
@RunWith(RobolectricTestRunner::class)
class AdvancedTagGenerateEditActivityTest {

    /** Home in collection mode, My list shown. */
    private fun openMyList(): Pair<HomePageActivity, () -> View?> {
        Host.online(RuntimeEnvironment.getApplication())
        // Same opening as home after the splash: online host, drained looper, pro page dismissed.
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>().forEach { (it as DialogFragment).dismiss() }
        home.findViewById<View>(R.id.ic_account).performClick()
        // A lambda, so each call looks the My list fragment up afresh; its view can be absent
        // until the page has been added.
        val list = { allFragments(home.supportFragmentManager).filterIsInstance<HomePageMyListFragment>().firstOrNull()?.view }
        return home to list
    }

    /** The editor the screen started, opened. */
    private fun startedEditor(home: HomePageActivity): Pair<AdvancedTagGenerateEditActivity, TagCollectionView> {
        // Consumes the started intent and checks that it targets the editor.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(AdvancedTagGenerateEditActivity::class.java.name, started?.component?.className)
        // The editor is built from that same intent, so it receives the extras home put in.
        val editor = Robolectric.buildActivity(AdvancedTagGenerateEditActivity::class.java, started).setup().get()
        return editor to editor.findViewById(R.id.tag_collection)
    }

    private fun TagCollectionView.setTitle(text: String) = findViewById<EditText>(R.id.tv_title).setText(text)

    /** Types into the field after the chips, as the person does. */
    private fun TagCollectionView.type(text: String) =
        views(this).filterIsInstance<EditText>().single { it.id != R.id.tv_title }.setText(text)

    private fun listRows(until: (List<TagSetREntity>) -> Boolean): List<TagSetREntity> {
        var rows = emptyList<TagSetREntity>()
        // The rows come through LiveData, so the test observes it rather than querying once.
        val live = App.instance.appDatabase.tagSetDao().getTagSetsByType(ETagSetType.LIST, 300)
        val observer = Observer<List<TagSetREntity>> { rows = it }
        // observeForever needs no lifecycle owner; the observer is removed after the wait so it
        // does not keep receiving updates.
        live.observeForever(observer)
        waitUntil { until(rows) }
        live.removeObserver(observer)
        // Returns the last rows seen, even if the wait ran out before the condition held.
        return rows
    }

    /**
     * Texts of the shown views in the latest dialog, or empty when no dialog is showing.
     */
    private fun shownMessage(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d ->
        views(d.window!!.decorView).filter { it.isShown }.filterIsInstance<TextView>().map { it.text.toString() }
    } ?: emptyList()

    @Test
    fun aListEditedFromItsCardIsSavedOverItsOwnRow() {
        runBlocking {
            // The fixed setId "edit-1" lets the test find this row again after the edit.
            App.instance.appDatabase.tagSetDao().insert(TagSetREntity("Beach", ETagSetSource.USER_CREATED, ETagSetType.LIST,
                listOf(TagRDataModel("beach"), TagRDataModel("sunset")), setId = "edit-1"))
        }
        val (home, list) = openMyList()
        // The card is matched by its tags, since the list may bind before the row arrives.
        val card = { list()?.let { v -> views(v).filterIsInstance<TagCollectionView>().firstOrNull { it.tagList == listOf("beach", "sunset") } } }
        assertTrue(waitUntil { card() != null })
        // The edit action is the view tagged TagListActions.EDIT inside the card.
        views(card()!!).single { it.tag == TagListActions.EDIT }.performClick()

        val (editor, set) = startedEditor(home)
        assertEquals(home.getString(R.string.edit), editor.title)
        assertEquals(listOf("beach", "sunset"), set.tagList)
        set.setTitle("Beach days")
        // The trailing space completes the tag; it is stored as "surf", without the sign and in
        // lower case.
        set.type("#Surf ")
        editor.findViewById<View>(R.id.save).performClick()
        assertTrue(editor.isFinishing)

        // Filtering by setId shows the edit replaced the original row: one row, now titled "Beach
        // days".
        val rows = listRows { rows -> rows.any { it.title == "Beach days" } }.filter { it.setId == "edit-1" }
        assertEquals(listOf("Beach days"), rows.map { it.title })
        assertEquals(listOf("beach", "sunset", "surf"), rows.single().tags.map { it.tag })
    }

    @Test
    fun theAddButtonCreatesANewListOnceItHasATitleAndTags() {
        val (home, list) = openMyList()
        // Waits until the add button has a click listener, which the page sets only after it is
        // set up.
        assertTrue(waitUntil { list()?.findViewById<View>(R.id.add_tag)?.hasOnClickListeners() == true })
        list()!!.findViewById<View>(R.id.add_tag).performClick()
        val (editor, set) = startedEditor(home)
        val save = editor.findViewById<View>(R.id.save)

        // With no title, save shows the empty-title message; with a title but no tags, the
        // empty-tags message, and the editor stays open.
        save.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownMessage().contains(editor.getString(R.string.title_empty)))
        set.setTitle("Road trip")
        save.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownMessage().contains(editor.getString(R.string.tags_empty_advanced)))
        assertFalse(editor.isFinishing)

        // Tags typed with or without "#" are both accepted: "road #trip " gives road and trip.
        set.type("road #trip ")
        save.performClick()
        assertTrue(editor.isFinishing)
        val row = listRows { rows -> rows.any { it.title == "Road trip" } }.single { it.title == "Road trip" }
        assertEquals(listOf("road", "trip"), row.tags.map { it.tag })
        assertEquals(ETagSetSource.USER_CREATED, row.source)
    }

    @Test
    fun advancedOnAHashtagPutsTheTappedRelatedTagsInTheSet() {
        Host.online(RuntimeEnvironment.getApplication())
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>().forEach { (it as DialogFragment).dismiss() }
        val finder = allFragments(home.supportFragmentManager).filterIsInstance<HomeTagFinderFragment>().single().requireView()
        // The searched hashtag starts the set as "beach", and related tags load as chips in the
        // editor's list.
        finder.findViewById<EditText>(R.id.tag_search).setText("#Beach")
        finder.findViewById<View>(R.id.bt_create_tags_advanced).performClick()
        val (editor, set) = startedEditor(home)
        val related = editor.findViewById<RecyclerView>(R.id.recyclerView)
        val chip = { tag: String -> views(related).filterIsInstance<TagChipView>().firstOrNull { it.text.toString() == "#$tag" } }
        // Related chips arrive from background work, so the test waits for the two it taps.
        assertTrue(waitUntil { chip("summer") != null && chip("sunset") != null })

        chip("summer")!!.performClick()
        chip("sunset")!!.performClick()
        assertEquals(listOf("beach", "summer", "sunset"), set.tagList)
        // Tapping a chip that is already in the set removes it.
        chip("summer")!!.performClick()
        assertEquals(listOf("beach", "sunset"), set.tagList)
        editor.findViewById<View>(R.id.save).performClick()
        assertTrue(editor.isFinishing)
        // No title was typed; the saved row's title is the searched tag, "beach".
        val row = listRows { rows -> rows.any { it.title == "beach" } }.single { it.title == "beach" }
        assertEquals(listOf("beach", "sunset"), row.tags.map { it.tag })
    }
}

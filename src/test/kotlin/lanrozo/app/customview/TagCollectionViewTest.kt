/*
 * Checks the add-to-list action on a results screen, and the editor of TagCollectionView, against
 * the LIST rows a forever-observer collects from tagSetDao. For a free user the action opens the
 * pro page and writes nothing. After ownVerifiedPro, and once proStatus is true, a tap inserts one
 * row with the card's title and tags, and the button shows its added text. A second tap then
 * deletes the row. The second test removes a tag with the delete key, then binds a new set, saves
 * it and deletes it again.
 */
package lanrozo.app.customview

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import dravirio.soc.src.buypage.BuyProDialogFragment
import hashtagmanager.app.Host
import hashtagmanager.app.R
import hashtagmanager.app.ownVerifiedPro
import hashtagmanager.app.views
import hashtagmanager.app.waitUntil
import lanrozo.app.App
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditActivity
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditInput
import lanrozo.app.activities.tagview.EAdvanceViewType
import lanrozo.app.activities.tagview.TagsResultViewActivity
import lanrozo.app.activities.tagview.TagsResultViewActivityInput
import lanrozo.app.appdata.room.model.TagRDataModel
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.enums.TagListActions
import lanrozo.app.util.GeneralKTUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A card's add-to-list action keeps the set in My list, and a second tap takes it out; for a pro user only. */
@RunWith(RobolectricTestRunner::class)
class TagCollectionViewTest {

    @Test
    fun addToListOpensTheProPageForAFreeUserAndForAProUserInsertsAListRowThatASecondTapDeletes() {
        val app = App.instance
        Host.online(app)
        var rows: List<TagSetREntity>? = null
        // The observer is never removed and only writes the local rows. rows starts null, so the
        // first emission can be told apart from an empty list.
        app.appDatabase.tagSetDao().getTagSetsByType(ETagSetType.LIST, 300).observeForever(Observer { rows = it })
        val set = TagSetREntity("Beach", ETagSetSource.APP_CREATED, ETagSetType.HISTORY,
            listOf(TagRDataModel("beach"), TagRDataModel("sunset")))
        val intent = Intent(app, TagsResultViewActivity::class.java)
            .putExtra("input", GeneralKTUtil.getGson().toJson(TagsResultViewActivityInput(set)))
        val results = Robolectric.buildActivity(TagsResultViewActivity::class.java, intent).setup().get()
        val add = { results.window.decorView.findViewWithTag<View>(TagListActions.ADD_TO_LIST).performClick() }
        // Waits for the first emission before any tap, so the empty-list check below reflects the
        // database, not the initial null.
        waitUntil { rows != null }
        // RC probabilityOfSubscriptionPageOnUserList may have opened the pro page with the screen.
        results.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>().forEach { (it as DialogFragment).dismiss() }
        // The dismissal takes effect through the fragment manager later. Waiting until none is
        // left keeps the next check from seeing the old page.
        waitUntil { results.supportFragmentManager.fragments.none { it is BuyProDialogFragment } }

        add()
        assertTrue(waitUntil { results.supportFragmentManager.fragments.any { it is BuyProDialogFragment } })
        // No row was written for the free user.
        assertEquals(emptyList<TagSetREntity>(), rows)

        ownVerifiedPro()
        // The cards show the paid state once it reached them.
        waitUntil { app.proStatus.value == true }
        add()
        assertTrue(waitUntil { rows!!.isNotEmpty() })
        // The row keeps the card's title and its tags in order, although the set came in as a
        // HISTORY set.
        assertEquals(listOf("Beach" to listOf("beach", "sunset")), rows!!.map { it.title to it.tags.map { tag -> tag.tag } })

        val button = results.window.decorView.findViewWithTag<Button>(TagListActions.ADD_TO_LIST)
        // Once the row exists, the button shows the added label, and the same button then removes
        // the row.
        assertEquals(app.getString(R.string.added_to_list_), button.text.toString())
        add()
        assertTrue(waitUntil { rows!!.isEmpty() })
    }

    @Test
    fun deleteOnTheEmptyFieldTakesOneTagAndANewSetWithoutAnIdIsSaved() {
        val app = App.instance
        var rows: List<TagSetREntity>? = null
        app.appDatabase.tagSetDao().getTagSetsByType(ETagSetType.LIST, 300).observeForever(Observer { rows = it })
        val set = TagSetREntity("Beach", ETagSetSource.USER_CREATED, ETagSetType.LIST,
            listOf(TagRDataModel("beach"), TagRDataModel("sunset"), TagRDataModel("summer")))
        val intent = Intent(app, AdvancedTagGenerateEditActivity::class.java).putExtra("input",
            GeneralKTUtil.getGson().toJson(AdvancedTagGenerateEditInput("", EAdvanceViewType.EDIT, set)))
        val editor = Robolectric.buildActivity(AdvancedTagGenerateEditActivity::class.java, intent).setup().get()
        val view = editor.findViewById<TagCollectionView>(R.id.tag_collection)
        // Apart from the title, the tag field is the only EditText in the view.
        val field = views(view).filterIsInstance<EditText>().single { it.id != R.id.tv_title }
        // A DEL press, down then up, in the empty field removes the last tag, summer, and leaves
        // beach and sunset.
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
        assertEquals(listOf("beach", "sunset"), view.tagList)

        view.bind(ViewTagCollectionData("Trip", mutableListOf(ViewTagData("road"))), listOf())
        // The new set has no id. saveTagSet returns true when it saves the set, and the Trip row
        // then appears in LIST.
        assertTrue(view.saveTagSet(true, false))
        assertTrue(waitUntil { rows.orEmpty().any { it.title == "Trip" } })
        // The database outlives the test: the row goes, as the other test starts from no list.
        view.deleteData()
        assertTrue(waitUntil { rows.orEmpty().isEmpty() })
    }
}

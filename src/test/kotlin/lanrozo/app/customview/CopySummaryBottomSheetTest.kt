/*
 * Opens TagsResultViewActivity on a three-tag history set, taps the copy action and reads the
 * system clipboard. It checks the copied text, the handle option and the free-copy count in
 * AppPreferences up to its remote-config limit, after which a copy is refused and the pro page
 * opens. The second test inflates CopyPickerOptionsView by class name. It then checks that binding
 * a row built from one platform's handle option to another platform's option leaves both stored
 * values as they were. Views are found by tag or id under the window's decor view, and the main
 * looper is stepped after each click.
 */
package lanrozo.app.customview

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import dravirio.soc.src.buypage.BuyProDialogFragment
import hashtagmanager.app.Host
import hashtagmanager.app.R
import hashtagmanager.app.views
import lanrozo.app.activities.messagecenter.MessageCenterActivity
import lanrozo.app.activities.tagview.TagsResultViewActivity
import lanrozo.app.activities.tagview.TagsResultViewActivityInput
import lanrozo.app.appdata.room.model.TagRDataModel
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.enums.SocialPlatforms
import lanrozo.app.enums.TagListActions
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.HandleToggleOptions
import lanrozo.app.util.RemoteConfigParam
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
class CopySummaryBottomSheetTest {

    /**
     * Advances the main looper by 600 ms of looper time, so posts delayed by up to that long run
     * before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    @Test
    fun copyingASetPutsTheTextItsOptionsGiveOnTheClipboardAndUsesOneFreeCopy() {
        val app = RuntimeEnvironment.getApplication()
        Host.online(app)
        val set = TagSetREntity("Beach", ETagSetSource.APP_CREATED, ETagSetType.HISTORY,
            listOf(TagRDataModel("beach"), TagRDataModel("sunset"), TagRDataModel("summer")))
        val intent = Intent(app, TagsResultViewActivity::class.java)
            .putExtra("input", GeneralKTUtil.getGson().toJson(TagsResultViewActivityInput(set)))
        val results = Robolectric.buildActivity(TagsResultViewActivity::class.java, intent).setup().get()
        idle()
        // A pro page may open with the screen. It is dismissed so later clicks reach the sheet,
        // and so the final check sees only the page that the limit opens.
        results.supportFragmentManager.fragments.filterIsInstance<BuyProDialogFragment>().forEach { (it as DialogFragment).dismiss() }
        idle()
        val root = results.window.decorView
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Reads the first item's text, or null when the clipboard has no clip.
        val clip = { clipboard.primaryClip?.getItemAt(0)?.text?.toString() }
        val copy = { root.findViewWithTag<View>(TagListActions.COPY).performClick(); idle() }

        copy()
        // Instagram by default: every tag, space between them, no handle.
        assertEquals("#beach #sunset #summer", clip())

        // Turning the handle on adds the platform's handle from RC handleForPlatforms.
        val sheet = root.findViewWithTag<View>("CopySummaryBottomSheetView")
        // Several views may carry cb_check, but only one is visible, and that one is clicked.
        views(sheet).single { it.id == R.id.cb_check && it.visibility == View.VISIBLE }.performClick()
        idle()
        // The option change alone rewrites the clipboard, with no new copy action. trimEnd allows
        // trailing whitespace, and clip() is passed as the failure message.
        assertTrue(clip()!!, clip()!!.startsWith("#beach #sunset #summer") && clip()!!.trimEnd().endsWith("@lanrozo"))

        // Free copies (RC hashtagCopyFreeCount): each copy uses one, an option change uses none. The
        // free-copy case shares this set-up: App observers added by a second App in this JVM would count twice.
        val free = RemoteConfigParam.HashtagCopyFreeCount.instance.getValue()
        val left = { (views(root.findViewWithTag("CopySummaryBottomSheetView")).single { it.id == R.id.tv_free_exp } as TextView).text.toString() }
        // The first copy above already counted as one.
        assertEquals(1, AppPreferences.getFreeCopyUsedCount())
        assertEquals(app.getString(R.string.hashtags_free_left, (free - 1).toString()), left())
        // With a limit of 3, for example, the loop copies twice more: at 2 used it shows 1 left,
        // and at 3 used it shows 0. With a limit of 1 the range is empty and the loop does
        // nothing.
        for (used in 2..free) {
            copy()
            assertEquals(used, AppPreferences.getFreeCopyUsedCount())
            assertEquals(app.getString(R.string.hashtags_free_left, (free - used).toString()), left())
        }
        // At the limit the copy stops: nothing reaches the clipboard or the count, and the pro page opens.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("", "before"))
        copy()
        assertEquals(free, AppPreferences.getFreeCopyUsedCount())
        assertEquals("before", clip())
        assertTrue(results.supportFragmentManager.fragments.any { it is BuyProDialogFragment })
    }

    @Test
    fun anOptionRowInflatesFromXmlAndARowBoundToAnotherOptionKeepsTheFirstOptionsValue() {
        val activity = Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get()
        // createView by class name goes through the constructor that takes a Context and an
        // AttributeSet, as XML inflation does.
        val inflated = activity.layoutInflater.createView(activity, CopyPickerOptionsView::class.java.name, null,
            Robolectric.buildAttributeSet().build())
        assertTrue(inflated is CopyPickerOptionsView)

        val (insta, twitter) = listOf(SocialPlatforms.INSTA, SocialPlatforms.TWITTER)
            .map { it.copyOptions.filterIsInstance<HandleToggleOptions>().single() }
        // Stores true in the first platform's option before the row is created from it.
        insta.setValue(true, true)
        val row = insta.createView(activity, listOf()) as CopyPickerOptionsView
        // Rebinding the row to the second platform's option must neither copy the first option's
        // value into it nor clear the first.
        row.bindOptions(twitter, null)
        idle()
        assertEquals(true, insta.loadValue())
        assertEquals(false, twitter.loadValue())
    }
}

/*
 * Seeds the message center through WorkerUtil.processMessageCenterData with the first-run time
 * moved back a day, then opens MessageCenterActivity and reads the row titles after laying the
 * list out. Only a message whose offset from the first run has passed is listed. Tapping the row
 * starts WebViewActivity with the message url and, once the read mark is stored, the title loses
 * its bold.
 */
package lanrozo.app.activities.messagecenter

import android.graphics.Typeface
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.Host
import hashtagmanager.app.R
import hashtagmanager.app.layOut
import hashtagmanager.app.waitUntil
import kotlinx.coroutines.runBlocking
import lanrozo.app.activities.webview.WebViewActivity
import lanrozo.app.models.MessageCenterData
import lanrozo.app.util.AppPreferences
import lanrozo.app.workers.WorkerUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MessageCenterActivityTest {

    /**
     * Laying out at 1080 by 2000 makes the adapter bind the rows; since each call lays out again,
     * later data changes show on the next read.
     */
    private fun titles(list: RecyclerView): List<String> {
        layOut(list, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_text_header).text.toString() }
    }

    @Test
    fun aDueMessageIsListedAndATapMarksItReadAndOpensItInTheWebView() {
        val app = RuntimeEnvironment.getApplication()
        Host.online(app)
        // The app first ran a day ago; one message was due an hour after that, the other is due tomorrow.
        AppPreferences.setMessageCenterFirstTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
        // runBlocking finishes processing the messages before the activity is built and queries
        // them.
        runBlocking {
            WorkerUtil.processMessageCenterData(listOf(
                MessageCenterData("news", TimeUnit.HOURS.toMillis(1), "News", "Read the news", "https://example.com/news", "News", "Read", null),
                MessageCenterData("later", TimeUnit.DAYS.toMillis(2), "Later", "Not yet", "https://example.com/later", "Later", "Not yet", null)
            ))
        }
        val activity = Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { titles(list).isNotEmpty() }
        assertEquals(listOf("News"), titles(list))
        val title = list.getChildAt(0).findViewById<TextView>(R.id.tv_text_header)
        // A null typeface counts as NORMAL, so only an explicit bold style passes.
        assertEquals(Typeface.BOLD, title.typeface?.style ?: Typeface.NORMAL)

        list.getChildAt(0).performClick()
        // nextStartedActivity takes the intent off the queue, so it is read once here.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, opened.component?.className)
        assertEquals("https://example.com/news", opened.getStringExtra("url"))
        // The read mark is stored, so the list shows the row as read.
        val bold = { titles(list); list.getChildAt(0).findViewById<TextView>(R.id.tv_text_header).typeface?.isBold ?: false }
        waitUntil { !bold() }
        assertEquals(false, bold())
    }
}

/*
 * Robolectric tests of TagFinderWorker, enqueued the way HomeTagFinderFragment enqueues it.
 * enqueueFind submits a unique one-time work with the tag as input, and awaitDone polls
 * WorkManager until that work finishes, requiring SUCCEEDED. The tests then read the finderResult
 * and loading LiveData on TagManager.instance. historyRows reads HISTORY tag sets through Room
 * LiveData using a temporary observer. The success case compares the result with what
 * FunctionsBackend.handle returns for the same find; the refused case checks that no result and no
 * new history row appear, even though the work itself succeeds.
 */
package lanrozo.app.workers

import android.os.Looper
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import hashtagmanager.app.Host
import lanrozo.app.App
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.tags.TagManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/** The find that HomeTagFinderFragment starts. */
@RunWith(RobolectricTestRunner::class)
class TagFinderWorkerTest {

    @Test
    fun findAsksTheBackendWritesAHistoryRowAndSetsTheResult() {
        Host.online(RuntimeEnvironment.getApplication())
        awaitDone(enqueueFind("travel"))

        // Read after the final idle in awaitDone, so values posted to the main thread when the
        // work ended are already set.
        val result = TagManager.instance.finderResult.value!!
        assertEquals(false, TagManager.instance.loading.value)
        // The same find is sent to the backend directly to get the expected hashtags and
        // collections.
        val expected = JSONObject(backend.FunctionsBackend.handle("hashtagsv2-find",
            """{"data":{"deviceId":"test","initialHashtag":"travel"}}""")).getJSONObject("result")
        val hashtags = expected.getJSONArray("hashtags")
        // The result's tags must equal the backend's hashtags, in the same order.
        assertEquals((0 until hashtags.length()).map { hashtags.getString(it) }, result.tagEntity.tags.map { it.tag })
        assertEquals(expected.getJSONArray("collections").length(), result.tagCollections?.size)
        assertEquals(ETagSetType.HISTORY, result.tagEntity.type)
        // A HISTORY row must exist with the result's set id and the searched tag as its title.
        assertTrue(historyRows().any { it.setId == result.tagEntity.setId && it.title == "travel" })
    }

    @Test
    fun aFindTheBackendRefusesEndsLoadingWithNoResultAndNoHistoryRow() {
        Host.online(RuntimeEnvironment.getApplication())
        // The count before the find, so any added row shows up as a difference.
        val before = historyRows().size
        // The backend refuses #!, yet the work must still end SUCCEEDED, as awaitDone requires.
        awaitDone(enqueueFind("#!"))

        assertEquals(false, TagManager.instance.loading.value)
        assertNull(TagManager.instance.finderResult.value)
        assertEquals(before, historyRows().size)
    }

    /** As HomeTagFinderFragment starts it. */
    private fun enqueueFind(tag: String): UUID {
        val request = OneTimeWorkRequest.Builder(TagFinderWorker::class.java)
            .setInputData(workDataOf(TagFinderWorker.keyDataOne to tag))
            .addTag(TagFinderWorker.tagFinderWorkName)
            .build()
        // With KEEP, a new request is ignored while work under the same unique name is still
        // pending or running.
        WorkManager.getInstance(App.app).enqueueUniqueWork(
            TagFinderWorker.tagFinderUniqueWorkName, ExistingWorkPolicy.KEEP, request)
        // The request's id is what awaitDone polls.
        return request.id
    }

    private fun awaitDone(id: UUID) {
        // Allows up to 200 turns of 50 ms simulated plus 20 ms real time.
        for (wait in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (WorkManager.getInstance(App.app).getWorkInfoById(id).get()?.state?.isFinished == true) break
            Thread.sleep(20)
        }
        // A final idle delivers main-thread posts made as the work ended.
        shadowOf(Looper.getMainLooper()).idle()
        // Fails unless the work ended SUCCEEDED; a timeout leaves an unfinished state, which also
        // fails here.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(App.app).getWorkInfoById(id).get()?.state)
    }

    private fun historyRows(): List<TagSetREntity> {
        var rows: List<TagSetREntity>? = null
        val live = App.instance.appDatabase.tagSetDao().getTagSetsByType(ETagSetType.HISTORY, 300)
        val observer = androidx.lifecycle.Observer<List<TagSetREntity>> { rows = it }
        // observeForever needs no lifecycle owner; Room delivers the first query result through
        // it.
        live.observeForever(observer)
        for (wait in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // rows stays null until Room delivers its first list, which may be empty.
            if (rows != null) break
            Thread.sleep(20)
        }
        // Removed so that later calls do not stack observers on this LiveData.
        live.removeObserver(observer)
        // !! fails the test if no list arrived within the wait.
        return rows!!
    }
}

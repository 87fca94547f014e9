/*
 * Exercises the Room database through App.instance.appDatabase in four areas. Tag-set rows are
 * inserted and deleted through tagSetDao, and word suggestions come from the list loaded at app
 * start. Data-cache rows are written by the app-start fetch, and analysis rows are written by
 * TagAnalyzeRunner. DAO reads that return LiveData go through the private await helper, which
 * observes, steps the main looper and stops once a predicate holds; suspend calls run in
 * runBlocking. Checks pick out the row with set id set-1 rather than count every row.
 */
package lanrozo.app.appdata.room

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import hashtagmanager.app.Host
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import lanrozo.app.App
import lanrozo.app.algorithm.TagAnalyzeRunner
import lanrozo.app.appdata.room.model.TagRDataModel
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.callables.CallableUtil
import lanrozo.app.models.TopTagsModel
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.GeneralKTUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

/** The Room database "AppDb1" as the app's jobs write and read it. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    /**
     * A getter, not a stored value, so each use reads the database of the current App instance.
     */
    private val db: AppDatabase get() = App.instance.appDatabase

    /** The database outlives one test in this process: the analyses made here are not left to later tests. */
    @After
    fun forgetAnalyses() {
        // Raw SQL on the writable database bypasses the DAOs. It clears only the analysis table,
        // so the other tables keep their rows.
        App.instance.appDatabase.openHelper.writableDatabase.execSQL("DELETE FROM TagAnalysisREntity")
    }

    @Test
    fun tagSetAddedToMyListReadsBackAndIsDeleted() {
        val tags = listOf(TagRDataModel("sunset"), TagRDataModel("beach"))
        // tagString is built with TagSetREntity.joinTags from the same list, and the delete below
        // matches on that string.
        val entity = TagSetREntity("Summer", ETagSetSource.USER_CREATED, ETagSetType.LIST, tags,
            TagSetREntity.joinTags(tags), sourceId = "set-1")
        runBlocking { db.tagSetDao().insert(entity) }

        // The predicate waits until set-1 appears, because an emission can arrive before the
        // insert is visible.
        val listed = db.tagSetDao().getTagSetsByType(ETagSetType.LIST, 300).await { it.orEmpty().any(::isSet1) }
        assertEquals(tags, listed.orEmpty().single(::isSet1).tags)
        // The same row must not come back under HISTORY, so the type argument filters the rows.
        assertTrue(db.tagSetDao().getTagSetsByType(ETagSetType.HISTORY, 300).await { it != null }!!.none(::isSet1))

        runBlocking { db.tagSetDao().deleteByTagString(entity.tagString) }
        // Waits for an emission without set-1. If it never comes, await returns the last value
        // seen and the assertion fails.
        assertTrue(db.tagSetDao().getTagSetsByType(ETagSetType.LIST, 300).await { it?.none(::isSet1) == true }!!.none(::isSet1))
    }

    private fun isSet1(entity: TagSetREntity) = entity.setId == "set-1"

    @Test
    fun autocompleteFindsWordsOfTheBundledList() {
        // App.onCreate loads assets/tags_offline.txt in the background.
        var words = emptyList<String>()
        // Polls up to 100 times with 50 ms sleeps, about five seconds, because the word list is
        // filled in the background and may still be empty.
        for (wait in 0 until 100) {
            // Off the main thread, as TagSearchAutoCompleteAdapter asks.
            words = runBlocking(Dispatchers.IO) { db.getWordDao().getWordSuggestions("insta").map { it.word } }
            if (words.isNotEmpty()) break
            Thread.sleep(50)
        }
        // instagood must come first, so the order of the DAO's suggestions is part of the check,
        // and every word must share the typed prefix.
        assertEquals("instagood", words.first())
        assertTrue(words.all { it.startsWith("insta") })
    }

    @Test
    fun appStartFetchWritesDataCacheRowsReadBackByType() {
        Host.online(RuntimeEnvironment.getApplication())
        // true is passed here, whereas the next test passes false and relies on the stored cache
        // time to decide whether the fetch runs.
        runBlocking { CallableUtil.getAndSaveAppInitialData(true) }

        // The expected values come from calling the backend handler directly with the same
        // function name, so the test follows whatever that handler returns.
        val expected = JSONObject(backend.FunctionsBackend.handle("hashtagsv2-appStartTagAndCollectionInfo",
            """{"data":{"deviceId":"test"}}""")).getJSONObject("result")
        val topTags = db.dataCacheDao().observeEntities(DataCacheEntityTypeRM.TOP_TAGS).await { !it.isNullOrEmpty() }!!
        assertEquals(expected.getJSONObject("topTags").getJSONArray("list").length(), topTags.size)
        val first = GeneralKTUtil.gson.fromJson(topTags.first().data, TopTagsModel::class.java)
        assertEquals(expected.getJSONObject("topTags").getJSONArray("list").getJSONObject(0).getString("tag"), first.tag)
        val mediaCount = db.dataCacheDao().observeEntities(DataCacheEntityTypeRM.POSTS_ANALYZED).await { !it.isNullOrEmpty() }!!
        // The media count is stored as text in object1 of the single POSTS_ANALYZED row, so it is
        // compared as a string.
        assertEquals(expected.getLong("mediaCount").toString(), mediaCount.single().object1)
        assertEquals(1, db.dataCacheDao().observeEntities(DataCacheEntityTypeRM.PRESETS).await { !it.isNullOrEmpty() }!!.size)
    }

    @Test
    fun theAppStartFetchIsSkippedWhileTheCacheIsFreshAndRunsOnceItIsExpired() {
        Host.online(RuntimeEnvironment.getApplication())
        // Ten seconds ago counts as fresh: the call with false leaves the stored time exactly as
        // set, which shows the fetch did not run.
        val fresh = System.currentTimeMillis() - 10_000
        AppPreferences.setAppStartCacheTime(fresh)
        runBlocking { CallableUtil.getAndSaveAppInitialData(false) }
        assertEquals(fresh, AppPreferences.getAppStartCachedLastTime())

        // As the refreshAppStart message leaves it.
        AppPreferences.setAppStartCacheTime(0)
        runBlocking { CallableUtil.getAndSaveAppInitialData(false) }
        // After a run, the stored time is a new timestamp, later than the fresh one.
        assertTrue(AppPreferences.getAppStartCachedLastTime() > fresh)
    }

    @Test
    fun analysisRowsAreStoredAndRead() {
        // The input has #love with its hash, but the rows are read back under plain love, so the
        // runner stores tags without the hash.
        runBlocking { TagAnalyzeRunner(listOf("#love", "travel")).analyze() }

        val rows = db.getTagAnalysisDao().getTagAnalysesLive(listOf("love", "travel"), Date(0)).await { it?.size == 2 }!!
        assertEquals(setOf("love", "travel"), rows.map { it.tag }.toSet())
        // The analysis must rate love as more popular than travel.
        assertTrue(rows.first { it.tag == "love" }.popularity > rows.first { it.tag == "travel" }.popularity)
    }

    /**
     * Observes forever so that no lifecycle owner is needed, and steps the main looper 50 ms at a
     * time so LiveData dispatch runs. It stops once until holds, or after 100 rounds, and returns
     * the last value seen, which may still fail the caller's check. The finally block removes the
     * observer even when until throws.
     */
    private fun <T> LiveData<T>.await(until: (T?) -> Boolean): T? {
        var value: T? = null
        val observer = Observer<T> { value = it }
        observeForever(observer)
        try {
            for (wait in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                if (until(value)) break
                // The real sleep gives background query threads time to finish between looper
                // steps.
                Thread.sleep(20)
            }
        } finally {
            removeObserver(observer)
        }
        return value
    }
}

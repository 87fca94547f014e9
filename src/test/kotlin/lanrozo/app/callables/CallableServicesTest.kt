/*
 * Sends hashtag-set actions through CallableServices.callHashtagSetAction and counts the events
 * that arrived. It counts them through the copyCount and listCount that the backend handler
 * reports for the collection with the same tag set. Each test reads the counts, acts, then polls
 * with waitFor until the expected count moves. The throttle is tested in two ways: a second action
 * of a kind within the wait, or the same set after the wait, must leave its count unchanged while
 * another kind or set is sent. The @Before hook clears the log rows and the
 * LastHashtagActionSentTime_ preferences before each test.
 */
package lanrozo.app.callables

import android.os.Looper
import hashtagmanager.app.Host
import kotlinx.coroutines.runBlocking
import lanrozo.app.App
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.callables.input.HashtagSetActionInput
import lanrozo.app.callables.input.HashtagSetActionType
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.RemoteConfigParam
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The hashtag-set events that App sends for the copy and list actions. */
@RunWith(RobolectricTestRunner::class)
class CallableServicesTest {

    /**
     * beachTags shares travel and vacation with travelTags, but counts() matches on the whole tag
     * set, so the two sets are counted apart.
     */
    private val travelTags = listOf("travel", "wanderlust", "travelgram", "instatravel", "adventure", "vacation")
    private val beachTags = listOf("beach", "summer", "sunset", "vacation", "travel", "sky")
    private val data = card("Travel classics", travelTags)

    private fun card(title: String, tags: List<String>) = ViewTagCollectionData(title,
        tags.map { ViewTagData(it) }.toMutableList(), source = ETagSetSource.TOP_COLLECTIONS, currentPlace = ETagPlace.TOP_COLLECTIONS)

    @Before
    fun forgetEarlierActions() {
        Host.online(RuntimeEnvironment.getApplication())
        // The database and the preferences outlive one test in this process; the throttle reads both.
        App.instance.appDatabase.openHelper.writableDatabase.execSQL("DELETE FROM LogsREntity")
        // apply here is Kotlin's scope function on the editor, not Editor.apply. commit() then
        // writes synchronously, so the first action already sees no last-sent time.
        AppPreferences.preferences.edit().apply {
            AppPreferences.preferences.all.keys.filter { it.startsWith("LastHashtagActionSentTime_") }.forEach(::remove)
        }.commit()
    }

    /** The stand-in's counts for the sample collection of [travelTags]. */
    private fun counts(setTags: List<String> = travelTags): Pair<Long, Long> {
        val result = JSONObject(backend.FunctionsBackend.handle("hashtagsv2-relatedCollections",
            """{"data":{"deviceId":"test","hashtag":"travel"}}""")).getJSONObject("result").getJSONArray("collections")
        // first throws if no collection has exactly this tag set, with order ignored.
        val collection = (0 until result.length()).map { result.getJSONObject(it) }.first {
            val tags = it.getJSONArray("tags")
            (0 until tags.length()).map { i -> tags.getString(i) }.toSet() == setTags.toSet()
        }
        return collection.getLong("copyCount") to collection.getLong("listCount")
    }

    /**
     * Each round steps the main looper by 50 ms and sleeps 20 ms. The function returns false on
     * timeout; callers ignore that and rely on the assertions that follow.
     */
    private fun waitFor(rounds: Int = 100, condition: () -> Boolean): Boolean {
        for (wait in 0 until rounds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * What App's observers of TagManager's list and copy events call. (Each test's App adds its
     * observers to the one TagManager of this process, so the events themselves would be sent once
     * per App created so far.)
     */
    private fun act(type: HashtagSetActionType, card: ViewTagCollectionData = data) =
        CallableServices.callHashtagSetAction(HashtagSetActionInput.create(card, type))

    @Test
    fun aListActionSendsOneEventAndLeavesItsLogRow() {
        val (copies, lists) = counts()
        act(HashtagSetActionType.ADD_TO_LIST)

        waitFor { counts().second > lists }
        // copies must be unchanged: a list action moves only listCount, and by exactly one.
        assertEquals(copies to lists + 1, counts())
        // The log row is keyed by the id the input generates, so an input rebuilt from the same
        // card and type finds it.
        val actionId = HashtagSetActionInput.create(data, HashtagSetActionType.ADD_TO_LIST).generateActionId()
        assertNotNull(runBlocking { App.instance.appDatabase.getLogDao().getLatestByObject1(actionId) })
    }

    @Test
    fun aSecondActionWithinTheThrottleSendsNoneWhileAnotherKindIsSent() {
        val (copies, lists) = counts()
        act(HashtagSetActionType.ADD_TO_LIST)
        waitFor { counts().second > lists }
        // The same kind again within the throttle is dropped, so the final count shows lists + 1,
        // not lists + 2.
        act(HashtagSetActionType.ADD_TO_LIST)
        act(HashtagSetActionType.COPY)

        // Waiting on the copy count also gives a wrongly sent second list event time to arrive
        // before the check.
        waitFor { counts().first > copies }
        assertEquals(copies + 1 to lists + 1, counts())
    }

    @Test
    fun pastTheActionWaitTheSameSetIsStillHeldBackWhileAnotherSetIsSent() {
        val (_, lists) = counts()
        act(HashtagSetActionType.ADD_TO_LIST)
        waitFor { counts().second > lists }
        // The wait between two actions of a kind (hashtagActionMinSeconds) has passed.
        AppPreferences.preferences.edit().putLong("LastHashtagActionSentTime_addToList",
            System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(RemoteConfigParam.HashtagActionMinSeconds.instance.value.toLong() + 1)).commit()
        val (_, beachLists) = counts(beachTags)
        act(HashtagSetActionType.ADD_TO_LIST)
        // Held back: nothing arrives (a send takes well under a second here).
        waitFor(20) { counts().second > lists + 1 }
        act(HashtagSetActionType.ADD_TO_LIST, card("Beach days", beachTags))

        waitFor { counts(beachTags).second > beachLists }
        assertEquals(beachLists + 1, counts(beachTags).second)
        // Only the beach set's listCount rose. The travel set still shows its one event.
        assertEquals(lists + 1, counts().second)
    }
}

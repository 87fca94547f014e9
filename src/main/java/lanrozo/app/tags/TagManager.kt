/*
 * Holds tag-selection state for the whole process as one singleton of LiveData fields. The
 * selected tags (the tag pool) are seeded from AppPreferences at init, and every mutating method
 * writes the new list straight back there. A forever-observed Room query keeps a snapshot of saved
 * LIST tag-set strings for membership checks. The remaining LiveData fields (loading, finder
 * result, copy requests, tag clicks, selected collection, limit flag, copy-preview refresh,
 * platform-picker visibility) are handed out by getters so screens can post to and observe them.
 */
package lanrozo.app.tags

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import lanrozo.app.App
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.models.TagFinderResultModel
import lanrozo.app.session.SessionStore
import lanrozo.app.session.user.UserContext
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.EventLiveData
import lanrozo.app.util.SingleEventLiveData

object TagManager {

    private val sessionUserContext: UserContext = SessionStore.userContext

    private val isLoading = MutableLiveData<Boolean>()
    /**
     * Backed by a SingleEventLiveData but typed as plain MutableLiveData, so callers see only the
     * base type.
     */
    @get:JvmName("finderResultLiveData") val finderResult: MutableLiveData<TagFinderResultModel> =
        SingleEventLiveData()
    private val copyRequests: EventLiveData<Pair<ViewTagCollectionData, Int>> =
        EventLiveData()

    private val tagClicks: EventLiveData<ViewTagCollectionData> =
        EventLiveData()
    private val selectedCollection: MutableLiveData<ViewTagCollectionData> =
        SingleEventLiveData()

    private val limitReached = MutableLiveData<Boolean>()
    private val tagsSnapshot = MutableLiveData<List<String>>()
    private val selectedTags = MutableLiveData<List<String>>()
    val copyPreviewRefresh = MutableLiveData<Boolean>()
    private val platformPickerVisibility = MutableLiveData<Boolean>()


    fun getSelectedCollection(): MutableLiveData<ViewTagCollectionData> {
        return selectedCollection
    }

    /** The user context (device and session) under the name its callers use. */
    val userContext: UserContext
        @JvmName("userContext") get() = sessionUserContext

    fun getCopyRequests(): EventLiveData<Pair<ViewTagCollectionData, Int>> {
        return copyRequests
    }

    fun getLimitReached(): MutableLiveData<Boolean> {
        return limitReached
    }

    fun getTagClicks(): EventLiveData<ViewTagCollectionData> {
        return tagClicks
    }

    fun getLoading(): MutableLiveData<Boolean> {
        return isLoading
    }

    fun getFinderResult(): MutableLiveData<TagFinderResultModel> {
        return finderResult
    }

    fun getSelectedTags(): LiveData<List<String>> = selectedTags

    val instance: TagManager
        get() = this

    val loading: MutableLiveData<Boolean>
        @JvmName("loadingLiveData") get() = isLoading

    /** The tag pool is the persisted tag selection. */
    val tagPool: LiveData<List<String>>
        get() = selectedTags

    fun getPlatformPickerVisibility(): MutableLiveData<Boolean> = platformPickerVisibility


    /**
     * Runs once, on first access to the object, so that access decides which thread the setValue
     * calls here happen on.
     */
    init {
        limitReached.value = false
        selectedTags.value = AppPreferences.getTagPoolData()

        // Observed with observeForever, so the snapshot keeps updating for the whole process life;
        // the query is capped at 300 LIST-type sets.
        App.getInstance().appDatabase.tagSetDao().getTagSetsByType(
            ETagSetType.LIST,
            300
        ).observeForever {
            publishTagNames(it)
        }
    }

    /**
     * Uses postValue, so the DAO callback may deliver from any thread.
     */
    private fun publishTagNames(list: List<TagSetREntity>) {
        tagsSnapshot.postValue(list.map { it.tagString })
    }

    /**
     * Checks against the latest snapshot and returns false until the first query result has
     * arrived.
     */
    fun containsSnapshotTag(tagString: String): Boolean {
        return tagsSnapshot.value.orEmpty().contains(tagString)
    }

    fun clearTagPool() = setSelectedTags()

    /**
     * Trims the argument first, so "  foo " matches a stored "foo"; addTag and removeTag trim in
     * the same way.
     */
    fun containsTag(tag: String) = selectedTags.value.orEmpty().contains(tag.trim())

    /**
     * Reads the list size directly: with 29 tags this returns false, and after the 30th is added
     * every later addTag is ignored.
     */
    fun isTagLimitReached(): Boolean {
        if (selectedTags.value.orEmpty().size >= 30) {
            return true
        }
        return false
    }

    /**
     * Assigns selectedTags.value, which must happen on the main thread; at the limit the call
     * returns without touching preferences.
     */
    fun addTag(tag: String) {
        if (isTagLimitReached())
            return

        val tempList = selectedTags.value.orEmpty().toMutableList()

        // A duplicate leaves the LiveData unchanged, but the list is still written to preferences
        // below.
        if (!tempList.contains(tag.trim())) {
            tempList.add(tag.trim())

            selectedTags.value = tempList
        }
        AppPreferences.setTagPoolData(tempList)
    }

    /**
     * Only a present, trimmed match is removed and persisted; anything else is a no-op.
     */
    fun removeTag(tag: String) {
        val tempList = selectedTags.value.orEmpty().toMutableList()

        if (tempList.contains(tag.trim())) {
            tempList.remove(tag.trim())
            selectedTags.value = tempList
            AppPreferences.setTagPoolData(tempList)
        }
    }

    /**
     * Called with no argument it empties the pool, which is how clearTagPool works.
     */
    fun setSelectedTags(list: List<String> = emptyList()) {
        selectedTags.value = list
        AppPreferences.setTagPoolData(list)
    }
}

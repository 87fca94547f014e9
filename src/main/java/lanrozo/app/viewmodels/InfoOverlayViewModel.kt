/*
 * Reads the home and update overlays from remote config and, once at construction, turns each
 * consistent overlay's message into styled text and keeps its link. The init block then posts
 * whether each overlay should show and counts one display of the home banner when it will appear.
 * The screen observes the show flags, and calls the dismiss methods to hide an overlay and
 * openHomeUrl to follow its link. observePresets separately feeds presetHashtags from the cached
 * presets row, replacing the empty starting value.
 */
package lanrozo.app.viewmodels

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.models.PresetHashtags
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.ExternalIntents
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.RemoteConfig

class InfoOverlayViewModel : ViewModel() {
    val homeInfoOverlay = RemoteConfig.getHomeInfo()
    val updateInfoOverlay = RemoteConfig.getUpdateInfo()
    val showHomeOverlay = MutableLiveData<Boolean>()
    val showUpdateOverlay = MutableLiveData<Boolean>()
    val searchText = MutableLiveData<String>()
    val presetHashtags = MutableLiveData<PresetHashtags>()

    private var homeDismissed = false
    private var updateDismissed = false

    var homeMessage: Spanned? = null
        private set

    private fun buildHomeMessage(): Spanned? {
        if (homeDismissed) return null
        // A missing or inconsistent overlay yields null. Otherwise the html flag picks the parse:
        // html=true goes through Html.fromHtml, and html=false wraps the raw text so any tags show
        // literally.
        homeInfoOverlay?.takeIf { it.isConsistent() }?.let {
            return if (it.html) {
                // Android N and later take the compact mode with list line breaks. Older versions
                // only offer the single-argument fromHtml overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    Html.fromHtml(it.message, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_MODE_COMPACT)
                else
                    Html.fromHtml(it.message)
            } else
                SpannedString(it.message)
        }
        return null
    }

    private var homeUrl: String? = null

    /**
     * The link depends only on consistency, not on dismissal, so openHomeUrl can still work after
     * the home overlay is dismissed.
     */
    private fun buildHomeUrl(): String? {
        return homeInfoOverlay?.takeIf { it.isConsistent() }?.url
    }

    var updateMessage: Spanned? = null
        private set

    private fun buildUpdateMessage(): Spanned? {
        if (updateDismissed) return null
        updateInfoOverlay?.takeIf { it.isConsistent() }?.let {
            return if (it.html)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    Html.fromHtml(it.message, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_MODE_COMPACT)
                else
                    Html.fromHtml(it.message)
            else
                SpannedString(it.message)
        }
        return null
    }

    private var updateUrl: String? = null

    private fun buildUpdateUrl(): String? {
        return updateInfoOverlay?.takeIf { it.isConsistent() }?.url
    }

    /**
     * Messages and links must be built before the flags below, because each show flag is derived
     * from its message being non-null.
     */
    init {
        searchText.value = ""
        homeMessage = buildHomeMessage()
        homeUrl = buildHomeUrl()
        updateMessage = buildUpdateMessage()
        updateUrl = buildUpdateUrl()

        if (homeMessage != null && !homeDismissed) {
            // The !! holds because buildHomeMessage returns non-null only when homeInfoOverlay
            // exists. The shown count goes up only on the branch that posts true.
            AppPreferences.incrementBannerShownCount(homeInfoOverlay!!.key)
            // postValue delivers on the main thread later, so an observer attached right after
            // construction still receives the flag.
            showHomeOverlay.postValue(true)
        } else
            showHomeOverlay.postValue(false)

        if (updateMessage != null && !updateDismissed)
            showUpdateOverlay.postValue(true)
        else
            showUpdateOverlay.postValue(false)

        // Observers get an empty preset list until observePresets supplies cached data.
        presetHashtags.postValue(PresetHashtags(emptyList()))
    }

    /**
     * homeMessage keeps its text. Only the flag and showHomeOverlay change, and the flag is read
     * only by buildHomeMessage.
     */
    fun dismissHomeOverlay() {
        homeDismissed = true
        showHomeOverlay.postValue(false)
    }

    /**
     * Nothing happens when no consistent home overlay supplied a link.
     */
    fun openHomeUrl(activity: BaseActivity) {
        homeUrl?.let {
            ExternalIntents.openUrl(activity, it)
        }
    }

    /**
     * The subscription follows the owner's lifecycle. Only the first cached row is parsed, and an
     * empty result leaves the previous presets in place.
     */
    fun observePresets(owner: LifecycleOwner) {
        App.instance.appDatabase.getDataCacheDao().observeEntities(DataCacheEntityTypeRM.PRESETS).observe(owner,
            Observer {
                if (it.isNotEmpty())
                    presetHashtags.postValue(GeneralKTUtil.gson.fromJson(it[0].data, PresetHashtags::class.java))
            })
    }

    /**
     * updateMessage keeps its text; observers see showUpdateOverlay turn false.
     */
    fun dismissUpdateOverlay() {
        updateDismissed = true
        showUpdateOverlay.postValue(false)
    }
}

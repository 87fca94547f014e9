/*
 * Forms the base for a per-platform copy option that a CopyPickerOptionsView shows and edits.
 * Subclasses supply the label, description, storage format and picker mode. The value lives in
 * shared preferences under the subclass simple name plus "_" plus the platform value, and falls
 * back to the default when absent or blank. Writes go through setDefaultValue, which skips
 * unchanged values, debounces by 100 ms unless immediate, and posts copyPreviewRefresh after
 * saving.
 */
package lanrozo.app.util

import android.os.Handler
import android.view.ViewGroup
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.customview.CopyPickerOptionsView
import lanrozo.app.enums.SocialPlatforms

abstract class CopyPickerOption<T>(
    @get:JvmName("platformValue") protected val platform: SocialPlatforms,
    private val title: String,
    @get:JvmName("valuesList") protected val values: List<T>,
    @get:JvmName("defaultValueOf") protected val defaultValue: T,
) {

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the option, and
     * the delayed saves run there.
     */
    private val handler = Handler()
    protected fun getDefaultValue(): T = defaultValue

    // Stored under the option class name plus the platform value
    fun loadValue(): T {
        val key = this::class.java.simpleName + '_' + platform.value
        val raw = AppPreferences.preferences.getString(key, null)
        // A missing or blank string yields the default; anything else goes to parseValue, which
        // may throw on text it can't read.
        if (raw.isNullOrBlank()) {
            return getDefaultValue()
        }
        return parseValue(raw)
    }

    fun getPlatform(): SocialPlatforms {
        return platform
    }

    fun getTextHeader(): String {
        return title
    }

    fun getValues(): List<T> {
        return values
    }

    abstract fun formatLabel(value: T): String
    abstract fun formatDescription(value: T): String
    abstract fun parseValue(value: String): T
    abstract fun toStorageString(value: T): String

    abstract fun getPickerMode(): CopyPickerOptionsView.CopyPickerMode

    fun createView(
        activity: BaseActivity,
        tagList: List<String>
    ): ViewGroup {
        val view = CopyPickerOptionsView(activity)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.bindOptions(this, tagList)
        return view
    }

    fun setValue(value: T, immediate: Boolean = false) = setDefaultValue(value, immediate)

    fun setDefaultValue(value: T, immediate: Boolean = false) {
        // Cancels every pending delayed save of this instance first, so only the newest value can
        // be written.
        handler.removeCallbacksAndMessages(null)
        val current = loadValue()
        // Compares against the stored value, not a pending one. If 3 is stored and 5 is pending,
        // setValue(3) cancels the 5 and returns here, leaving 3.
        if (toStorageString(current) == toStorageString(value)) {
            return
        }

        when {
            immediate -> {
                val key = this::class.java.simpleName + '_' + platform.value
                val editor = AppPreferences.preferences.edit()
                editor.putString(key, toStorageString(value))
                editor.apply()
                // Signals the copy preview to rebuild only after the new value is in preferences.
                App.getInstance().dataRepository.copyPreviewRefresh.postValue(true)
            }

            // Pending saves are dropped when a newer value arrives within the delay
            else -> {
                handler.postDelayed({
                    val key = this::class.java.simpleName + '_' + platform.value
                    val editor = AppPreferences.preferences.edit()
                    editor.putString(key, toStorageString(value))
                    editor.apply()
                    App.getInstance().dataRepository.copyPreviewRefresh.postValue(true)
                }, 100)
            }
        }
    }
}

/*
 * Picks a tag count on a seekbar for one platform. Counts are stored and read back as decimal
 * strings, the label is a fixed resource string, and the description is the number itself.
 */
package lanrozo.app.util

import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.customview.CopyPickerOptionsView
import lanrozo.app.enums.SocialPlatforms

class TagCountPickerOptions(
    platform: SocialPlatforms,
    values: List<Int>,
    defaultValue: Int,
) :
    CopyPickerOption<Int>(
        platform,
        App.getInstance().getString(R.string.picker_tags_count_title),
        values,
        defaultValue
    ) {
    override fun formatLabel(value: Int): String {
        return describeCount(value)
    }

    override fun getPickerMode() = CopyPickerOptionsView.CopyPickerMode.SEEKBAR

    override fun formatDescription(value: Int): String {
        return formatCount(value)
    }

    /**
     * Ignores the count and returns the same string every time.
     */
    fun describeCount(count: Int): String {
        return App.getInstance().getString(R.string.picker_tags_count_desc)
    }

    fun formatCount(count: Int): String {
        return count.toString()
    }

    /**
     * toInt throws NumberFormatException on stored text that isn't a whole number; loadValue
     * screens out only missing or blank strings.
     */
    override fun parseValue(value: String): Int {
        return value.toInt()
    }

    override fun toStorageString(value: Int): String {
        return formatValue(value)
    }

    fun formatValue(value: Int): String {
        return value.toString()
    }
}

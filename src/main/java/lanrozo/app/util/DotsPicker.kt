/*
 * A seekbar option for how many ".\n" lines HashtagCopier puts before the tags. The value is
 * stored and labelled as plain decimal text, and parseValue reads it back.
 */
package lanrozo.app.util

import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.customview.CopyPickerOptionsView
import lanrozo.app.enums.SocialPlatforms

class DotsPicker(
    platform: SocialPlatforms,
    values: List<Int>,
    defaultValue: Int
) : CopyPickerOption<Int>(
    platform = platform,
    title = App.instance.getString(R.string.picker_dots_title),
    values = values,
    defaultValue = defaultValue
) {
    override fun getPickerMode() = CopyPickerOptionsView.CopyPickerMode.SEEKBAR
    /**
     * A stored value that is not a decimal integer makes toInt throw.
     */
    override fun parseValue(value: String): Int = value.toInt()
    override fun formatLabel(value: Int) = dotsDescription(value)
    override fun formatDescription(value: Int) = intToLabel(value)
    override fun toStorageString(value: Int) = intToValue(value)

    /**
     * Every position shares the same description text.
     */
    fun dotsDescription(value: Int): String =
        App.instance.getString(R.string.picker_dots_desc)

    /**
     * The label and the stored form are the same text, for example 3 becomes "3".
     */
    fun intToLabel(value: Int): String = "$value"

    fun intToValue(value: Int): String = "$value"
}

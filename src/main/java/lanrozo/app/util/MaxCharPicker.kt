/*
 * Builds an integer copy-picker option that CopyPickerOptionsView shows as a seekbar, whose labels
 * and stored values are plain decimal strings.
 */
package lanrozo.app.util

import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.customview.CopyPickerOptionsView
import lanrozo.app.enums.SocialPlatforms

class MaxCharPicker(platform:SocialPlatforms, values:List<Int>, defaultValue:Int):CopyPickerOption<Int>(
    platform,
    App.instance.getString(R.string.picker_max_char_title),
    values,
    defaultValue) {
    override fun getPickerMode(): CopyPickerOptionsView.CopyPickerMode {
        return CopyPickerOptionsView.CopyPickerMode.SEEKBAR
    }

    override fun formatLabel(value: Int): String {
        return value.toString()
    }

    /**
     * toInt throws NumberFormatException on non-numeric text, such as "12a".
     */
    override fun parseValue(value:String):Int = value.toInt()

    /**
     * The description is one fixed string, whatever the value.
     */
    override fun formatDescription(value:Int): String {
        return App.instance.getString(R.string.picker_max_char_desc)
    }

    override fun toStorageString(value:Int) = "$value"
}

/*
 * An option that holds hashtags which are always added to the copied text. The whole set is stored
 * as one string and split on '#'. toStorageString turns raw input into formatted tags separated by
 * spaces. getTags splits the loaded string back into the list that HashtagCopier places after the
 * limited tags.
 */
package lanrozo.app.util

import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.customview.CopyPickerOptionsView
import lanrozo.app.enums.SocialPlatforms
import lanrozo.app.util.extensions.formatTag

class FixedPicker(
    platform: SocialPlatforms
) : CopyPickerOption<String>(
    platform = platform,
    title = App.instance.getString(R.string.picker_fixed_title),
    values = emptyList(),
    defaultValue = "-"
) {
    override fun getPickerMode() = CopyPickerOptionsView.CopyPickerMode.FIXED
    override fun parseValue(value: String): String = value
    override fun formatLabel(value: String) = App.instance.getString(R.string.picker_fixed_desc)
    override fun formatDescription(value: String) = App.instance.getString(R.string.edit_underline)

    override fun toStorageString(value: String): String {
        // Input with no '#' is stored exactly as typed.
        if(!value.contains("#")) return value
        // Text before the first '#' ends up in items[0] and is dropped. For example, "x#a#b" gives
        // ["x","a","b"] and is stored as the formatted "a", a space, then the formatted "b".
        val items = value.split("#")
        var fixedTagsString = items[1].formatTag()
        for(i in 2 until items.size) {
            fixedTagsString += " ${items[i].formatTag()}"
        }
        return fixedTagsString
    }

    fun getTags(): List<String> {
        val value = loadValue()
        // A value with no '#', such as the default "-", means there are no fixed tags.
        if(!value.contains("#")) return emptyList()
        val items = value.split("#")
        // The split keeps the spaces from the stored form, so "#a #b" gives ["a ", "b"].
        return items.subList(1,items.size)
    }
}

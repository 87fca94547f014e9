/*
 * Defines a checkbox copy option that toggles adding the platform's handle. Its title and
 * description come from string resources filled with "@" and the handle that remote config holds
 * for the platform. The choice is stored as "true" or "false".
 */
package lanrozo.app.util

import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.customview.CopyPickerOptionsView
import lanrozo.app.enums.SocialPlatforms

class HandleToggleOptions(platform: SocialPlatforms, defValue: Boolean) :
    CopyPickerOption<Boolean>(platform, getContextualHandleTitle(platform), listOf(true, false),
        defValue) {

    override fun getPickerMode(): CopyPickerOptionsView.CopyPickerMode =
        CopyPickerOptionsView.CopyPickerMode.CHECKBOX

    /**
     * toBoolean is true only for "true", ignoring case; any other stored text, including an empty
     * one, reads as false.
     */
    override fun parseValue(value: String): Boolean {
        return value.toBoolean()
    }

    override fun formatDescription(value: Boolean): String {
        return getContextualDescHandleText(value)
    }

    override fun formatLabel(value: Boolean): String {
        return getContextualHandleLabel(value)
    }

    override fun toStorageString(value: Boolean): String {
        return value.toString()
    }

    private fun getContextualDescHandleText(
        value: Boolean
    ): String {
        return App.instance.getString(R.string.picker_add_handle_desc,
            "@",
            RemoteConfigParam.HandleForPlatforms.getValue().getValueForPlatform(platform)
        )
    }

    companion object {
        private fun getContextualHandleLabel(value: Boolean): String {
            return value.toString()
        }
    }
}

/**
 * Lives outside the class so it can run while the superclass constructor arguments are evaluated,
 * before any instance exists.
 */
private fun getContextualHandleTitle(platform: SocialPlatforms): String {
    return App.instance.getString(R.string.picker_add_handle_title,
        "@",
        RemoteConfigParam.HandleForPlatforms.getValue().getValueForPlatform(platform))
}

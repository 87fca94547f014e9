/*
 * Offers every CopyHashtagLooks entry as a choice in a copy picker for one platform. It stores the
 * choice as the look's value string, and reads it back with a fallback to the given default when
 * the stored string matches no look.
 */
package lanrozo.app.util

import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.adapters.PickerAdapterInfoData
import lanrozo.app.enums.CopyHashtagLooks
import lanrozo.app.enums.SocialPlatforms

class CopyLookPicker(platform: SocialPlatforms, defValue: CopyHashtagLooks
) : CopyPickerBase<CopyHashtagLooks>(platform=platform,
    title =App.instance.getString(R.string.picker_look_title),
    values =CopyHashtagLooks.values().toList(), defaultValue = defValue){

    /**
     * Builds one row per look, with the look's value as its id. With no tags the row shows the
     * look's static description; otherwise it shows a preview of those tags copied in that look
     * for this platform.
     */
    override fun buildAdapterInfo(tagList: List<String>): List<PickerAdapterInfoData> {
        return this.values.map {
            PickerAdapterInfoData(
                tvHeader = it.title,
                tvDesc = if (tagList.isEmpty()) it.description else HashtagCopier.buildCopyText(
                    tagList,
                    this.platform,
                    it,
                    -1,
                    -1,
                    false,
                    fixedTags = emptyList(),
                    charCount = -1
                ),
                idItem = it.value
            )
        }
    }

    override fun parseValue(value: String): CopyHashtagLooks {
        return CopyHashtagLooks.values().find { c -> c.value == value } ?: defaultValue
    }

    override fun formatDescription(value: CopyHashtagLooks): String {
        // Keeps only the first sentence, so "One line. More" gives "One line"; a description with
        // no period comes back whole.
        return value.description.substringBefore(".")
    }

    override fun formatLabel(value: CopyHashtagLooks): String {
        return  value.title
    }

    override fun toStorageString(value: CopyHashtagLooks): String {
        return value.value
    }
}

/*
 * A picker for the divider that goes between copied hashtags. It converts between CopyDividers and
 * the string it stores, and builds one list row per offered divider. When the user has tags, each
 * row shows a live preview of those tags joined with that divider. The preview turns off the
 * count, line-break and character limits (-1) and uses no handle or fixed tags, so the divider is
 * the only thing that differs between rows.
 */
package lanrozo.app.util

import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.adapters.PickerAdapterInfoData
import lanrozo.app.enums.CopyDividers
import lanrozo.app.enums.SocialPlatforms

class DividersPicker(
    platform: SocialPlatforms,
    values: List<CopyDividers>,
    defValue: CopyDividers
) : CopyPickerBase<CopyDividers>(
    platform = platform,
    title = App.instance.getString(R.string.picker_divider_title),
    values = values,
    defaultValue = defValue
) {
    /**
     * A stored string that matches no CopyDividers value falls back to defaultValue instead of
     * failing.
     */
    override fun parseValue(value: String): CopyDividers =
        CopyDividers.values().find { it.value == value } ?: defaultValue

    /**
     * The label is the description up to its first period, or the whole description if it has no
     * period.
     */
    override fun formatLabel(value: CopyDividers): String =
        value.description.substringBefore(".")

    override fun formatDescription(value: CopyDividers): String =
        value.title

    override fun toStorageString(value: CopyDividers): String = value.value

    override fun buildAdapterInfo(tagList: List<String>): List<PickerAdapterInfoData> =
        values.map {
            PickerAdapterInfoData(
                tvHeader = it.title,
                tvDesc = if (tagList.isEmpty()) {
                    it.description
                } else {
                    HashtagCopier.buildCopyText(
                        tags = tagList,
                        platform = platform,
                        tagsCount = -1,
                        lineBreaks = -1,
                        handle = false,
                        dividers = it,
                        fixedTags = emptyList(),
                        charCount = -1
                    )
                },
                idItem = it.value
            )
        }
}

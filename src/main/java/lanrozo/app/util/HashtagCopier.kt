/*
 * Builds the text for copying a list of hashtags and can put text on the clipboard. buildCopyText
 * fills each argument that is not given from the platform's stored picker options, or else a fixed
 * default. buildText then limits the tags by count and by characters, and sorts them by length if
 * asked. Finally it joins them with the divider, adds the dot lines in front and adds an optional
 * handle line at the end.
 */
package lanrozo.app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.enums.CopyDividers
import lanrozo.app.enums.CopyHashtagLooks
import lanrozo.app.enums.SocialPlatforms
import lanrozo.app.util.extensions.formatTag
import lanrozo.app.util.extensions.take

object HashtagCopier {

    fun copyToClipboard(title: String, text: String) {
        val clipboard = App.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(title, text))
    }

    private fun dividerSeparator(dividers: CopyDividers, looks: CopyHashtagLooks): String {
        // STANDARD looks keep all tags on one line, while the other looks put a newline after each
        // divider.
        val newLine = if (looks == CopyHashtagLooks.STANDARD) "" else "\n"
        val dividerText = when {
            // COMMA gets only a trailing space, SPACE and NOTHING use the divider as it is, and
            // every other divider is padded on both sides.
            dividers == CopyDividers.COMMA -> "${dividers.divider} "
            dividers == CopyDividers.SPACE || dividers == CopyDividers.NOTHING -> dividers.divider
            else -> " ${dividers.divider} "
        }
        return "$dividerText$newLine"
    }

    private fun lineBreaks(lineBreaks: Int): String {
        // For example, 2 gives ".\n.\n". Zero or a negative value gives no dot lines.
        return if (lineBreaks > 0) ".\n".repeat(lineBreaks) else ""
    }

    private fun handleLine(handle: String, looks: CopyHashtagLooks): String {
        if (handle.isBlank()) return ""
        // The handle is joined with a space in STANDARD looks and with a newline otherwise.
        val newLine = if (looks == CopyHashtagLooks.STANDARD) " " else "\n"
        return newLine + App.instance.getString(R.string.handle_text, "@", handle)
    }

    /**
     * A value of -1 for tagsCount or charCount means no limit. Fixed tags fill the count first and
     * the hashtags get the rest. For example, 5 hashtags, 2 fixed tags and a limit of 4 keep the
     * first 2 hashtags plus both fixed tags. Fixed tags always come last in the result.
     */
    private fun limitTags(
        hashtags: List<String>,
        tagsCount: Int,
        fixedTags: List<String>,
        charCount: Int
    ): List<String> {
        val newList = if (tagsCount == -1 || (hashtags.size + fixedTags.size) <= tagsCount) hashtags else {
            if (fixedTags.size >= tagsCount) emptyList() else {
                hashtags.take(tagsCount - fixedTags.size)
            }
        }
        val fixed = if (tagsCount == -1 || (hashtags.size + fixedTags.size) <= tagsCount) fixedTags else {
            if (fixedTags.size >= tagsCount) {
                fixedTags.take(tagsCount)
            } else {
                fixedTags
            }
        }
        // The character budget counts only the lengths of the raw strings, not dividers or later
        // formatting. If the fixed tags alone reach the budget, all hashtags are dropped and the
        // fixed list is trimmed. Otherwise the hashtags get what is left, so a budget of 20 with
        // fixed tags totalling 8 trims the hashtags to 12.
        return if (charCount != -1) {
            if(fixed.sumOf { it.length } >= charCount) {
                trimToLength(fixed, charCount)
            } else {
                trimToLength(newList,charCount - fixed.sumOf { it.length }) + fixed
            }
        } else newList + fixed
    }

    private fun trimToLength(newList: List<String>, charCount: Int) =
        newList.toMutableList().apply {
            // Items are removed from the end until the total length fits. The size check ends the
            // loop if the budget is below zero and no items remain.
            while (this.sumOf { it.length } > charCount) {
                if (this.size <= 0) {
                    return@apply
                }
                this.removeAt(this.size - 1)
            }
        }

    private fun sortTags(
        newList: List<String>,
        looks: CopyHashtagLooks
    ) = when {
        // sortedWith is stable, so tags of equal length keep their original order.
        looks == CopyHashtagLooks.ASCENDING -> newList.sortedWith(AscendingLengthComparator())
        looks == CopyHashtagLooks.DESCENDING -> newList.sortedWith(DescendingLengthComparator())
        else -> newList
    }

    private fun buildText(
        hashtags: List<String>,
        looks: CopyHashtagLooks,
        tagsCount: Int,
        lineBreaks: Int,
        handle: String,
        dividers: CopyDividers,
        fixedTags: List<String>,
        charCount: Int
    ): String {
        val newList = limitTags(hashtags, tagsCount, fixedTags, charCount)
        val dots = lineBreaks(lineBreaks)
        val handleString = handleLine(handle, looks)
        val divider = dividerSeparator(dividers, looks)
        val sortedList = sortTags(newList, looks)
        var formatedString = ""

        sortedList.forEach {
            // Each tag is formatted and followed by the divider. The last tag gets no divider
            // unless a handle line follows it.
            formatedString += "${it.formatTag()}" + if (handleString.isEmpty() && it == sortedList.last()) "" else divider
        }

        // The output order is the dot lines, then the tags, then the handle.
        return "$dots$formatedString$handleString"
    }

    fun buildCopyText(
        tags: List<String>,
        platform: SocialPlatforms,
        hashtagLooks: CopyHashtagLooks? = null,
        tagsCount: Int? = null,
        lineBreaks: Int? = null,
        handle: Boolean? = null,
        dividers: CopyDividers? = null,
        fixedTags: List<String>? = null,
        charCount: Int? = null
    ): String {
        val copyOptions = platform.copyOptions

        // Each setting uses the explicit argument first, then the first matching picker in
        // platform.copyOptions, then a default. For example, with no TagCountPickerOptions the
        // count is -1, which means no limit.
        val looks = hashtagLooks ?: (copyOptions.firstNotNullOfOrNull { it as? CopyLookPicker }?.loadValue() ?: CopyHashtagLooks.STANDARD)
        val numTagsValue = tagsCount ?: (copyOptions.firstNotNullOfOrNull { it as? TagCountPickerOptions }?.loadValue() ?: -1)
        val lineBreaksValue = lineBreaks ?: (copyOptions.firstNotNullOfOrNull { it as? DotsPicker }?.loadValue() ?: 0)
        val handleValue = handle ?: (copyOptions.firstNotNullOfOrNull { it as? HandleToggleOptions }?.loadValue() ?: false)
        val dividersValue = dividers ?: (copyOptions.firstNotNullOfOrNull { it as? DividersPicker }?.loadValue() ?: CopyDividers.NOTHING)
        val fixedTagsValue = fixedTags ?: (copyOptions.firstNotNullOfOrNull { it as? FixedPicker }?.getTags() ?: emptyList())
        val charCountValue = charCount ?: (copyOptions.firstNotNullOfOrNull { it as? MaxCharPicker }?.loadValue() ?: -1)

        // The handle text comes from remote config for this platform, and only when the handle
        // setting is on.
        val handleString = if (handleValue) RemoteConfigParam.HandleForPlatforms.instance.getValue().getValueForPlatform(platform) else ""

        return buildText(
            tags,
            looks,
            numTagsValue,
            lineBreaksValue,
            handleString,
            dividersValue,
            fixedTagsValue,
            charCountValue
        )
    }
}

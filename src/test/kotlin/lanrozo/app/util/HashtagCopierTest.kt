package lanrozo.app.util

import lanrozo.app.enums.CopyDividers
import lanrozo.app.enums.CopyHashtagLooks
import lanrozo.app.enums.SocialPlatforms
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules by which the copy options shape the copied text. */
@RunWith(RobolectricTestRunner::class)
class HashtagCopierTest {

    /**
     * Defaults: -1 for count and chars, no dots, a space divider and no fixed tags. The platform
     * is the first SocialPlatforms value, and the flag passed is always false.
     */
    private fun copy(tags: List<String>, looks: CopyHashtagLooks = CopyHashtagLooks.STANDARD, count: Int = -1,
                     dots: Int = 0, dividers: CopyDividers = CopyDividers.SPACE, fixed: List<String> = emptyList(), chars: Int = -1) =
        HashtagCopier.buildCopyText(tags, SocialPlatforms.values().first(), looks, count, dots, false, dividers, fixed, chars)

    @Test
    fun countFixedTagsDividersDotsLooksAndTheCharacterLimitShapeTheText() {
        // Fixed tags take their slots of the count and come after the others; dots go above the tags.
        assertEquals(".\n.\n#beach, #sunset, #mytag",
            copy(listOf("beach", "sunset", "summer", "sea"), count = 3, dots = 2, dividers = CopyDividers.COMMA, fixed = listOf("mytag")))
        // Fixed tags that alone reach the count fill it, in their order, and leave no room for the others.
        assertEquals("#one #two", copy(listOf("beach"), count = 2, fixed = listOf("one", "two", "three")))
        // A sorted look puts each tag on its own line, longest first here.
        assertEquals("#sunset • \n#beach • \n#sea", copy(listOf("sea", "beach", "sunset"), CopyHashtagLooks.DESCENDING, dividers = CopyDividers.DOT))
        // Fixed tags claim the character budget first; the others are cut from the end to fit the rest.
        assertEquals("#sea#surf", copy(listOf("sea", "beach"), dividers = CopyDividers.NOTHING, fixed = listOf("surf"), chars = 8))
    }
}

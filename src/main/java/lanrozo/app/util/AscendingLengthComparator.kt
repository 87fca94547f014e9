package lanrozo.app.util

/**
 * Used for sorting hashtags in HashtagCopier, from the shortest to the longest length.
 */
class AscendingLengthComparator : Comparator<String> {
    /**
     * Equal lengths compare as equal, so the stable sort keeps their original order.
     */
    override fun compare(
        o1: String,
        o2: String
    ) = compareValues(o1.length, o2.length)
}

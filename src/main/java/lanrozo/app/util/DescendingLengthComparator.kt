package lanrozo.app.util

/**
 * Used for sorting hashtags in HashtagCopier, from the longest to the shortest length.
 */
class DescendingLengthComparator : Comparator<String> {
    /**
     * Negating lengths reverses the order; equal lengths keep their original order.
     */
    override fun compare(
        o1: String,
        o2: String
    ) = compareValues(-o1.length, -o2.length)
}

package lanrozo.app.enums

/**
 * TOP_BOTTOM lists the largest value first, BOTTOM_TOP the smallest.
 */
enum class SortOrder {
    /**
     * Two constants only, and no value is attached to either.
     */
    TOP_BOTTOM,
    BOTTOM_TOP
}

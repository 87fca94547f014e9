package lanrozo.app.util.extensions

/**
 * SHOW slides a view into its place, HIDE slides it out and leaves it INVISIBLE.
 */
enum class SlideType {
    /**
     * HIDE ends INVISIBLE, not GONE, so the view keeps its layout space.
     */
    HIDE,
    SHOW
}

package lanrozo.app.util.extensions

/**
 * The way a view moves in View.animateSlide.
 */
enum class SlideDirection {
    /**
     * Four directions; no distance or speed is held here.
     */
    UP,
    DOWN,
    LEFT,
    RIGHT
}

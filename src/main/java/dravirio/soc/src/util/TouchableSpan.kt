package dravirio.soc.src.util

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A clickable span drawn in its pressed colours while a finger is on it; pressing is tracked by
 * TouchableSpanMovementMethod.
 */
abstract class TouchableSpan(
    private val normalTextColor: Int,
    private val pressedTextColor: Int,
    private val normalBackgroundColor: Int,
    private val pressedBackgroundColor: Int,
    private val underline: Boolean
) : ClickableSpan() {
    /**
     * Only changes how the span is drawn; the view shows the change once it is invalidated, as the
     * movement method does.
     */
    private var pressed = false

    fun setPressed(pressed: Boolean) {
        this.pressed = pressed
    }

    override fun updateDrawState(ds: TextPaint) {
        // super applies the link colour and underline first, and the lines below override them.
        super.updateDrawState(ds)
        ds.color = if (pressed) pressedTextColor else normalTextColor
        ds.bgColor = if (pressed) pressedBackgroundColor else normalBackgroundColor
        ds.isUnderlineText = underline
    }
}

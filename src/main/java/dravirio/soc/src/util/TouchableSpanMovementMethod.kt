/*
 * Tracks at most one pressed TouchableSpan per gesture in pressedSpan. ACTION_DOWN sets it,
 * ACTION_MOVE and ACTION_UP compare the span now under the finger with it, and release clears it.
 * Every event ends with a redraw, so each span's updateDrawState repaints it from its pressed
 * flag.
 */
package dravirio.soc.src.util

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/**
 * Marks the TouchableSpan under the finger as pressed and clicks it when the finger is lifted on
 * it; moving off the span releases it without a click.
 */
class TouchableSpanMovementMethod : LinkMovementMethod() {
    /**
     * Set only on ACTION_DOWN. It stays null when the touch began outside any TouchableSpan, so
     * sliding onto a span later neither presses nor clicks it.
     */
    private var pressedSpan: TouchableSpan? = null

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressedSpan = findSpan(widget, buffer, event)
                pressedSpan?.let {
                    it.setPressed(true)
                    // Selecting the span's range marks the pressed part of the text until release
                    // removes the selection.
                    Selection.setSelection(buffer, buffer.getSpanStart(it), buffer.getSpanEnd(it))
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val span = findSpan(widget, buffer, event)
                // After a release, moving back onto the span does not press it again, because only
                // ACTION_DOWN sets pressedSpan.
                if (pressedSpan != null && span != pressedSpan) {
                    release(buffer)
                }
            }
            MotionEvent.ACTION_UP -> {
                val span = pressedSpan
                if (span != null && findSpan(widget, buffer, event) == span) {
                    span.onClick(widget)
                }
                release(buffer)
            }
            MotionEvent.ACTION_CANCEL -> release(buffer)
        }
        // The redraw lets updateDrawState apply the new colours. Returning true claims every
        // touch, even one off any span, and LinkMovementMethod's own handling never runs.
        widget.invalidate()
        return true
    }

    private fun release(buffer: Spannable) {
        pressedSpan?.setPressed(false)
        pressedSpan = null
        Selection.removeSelection(buffer)
    }

    private fun findSpan(widget: TextView, buffer: Spannable, event: MotionEvent): TouchableSpan? {
        // Maps view coordinates into layout coordinates. For example, x 120 with 16 left padding
        // and 0 scroll lands at layout x 104.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val layout = widget.layout ?: return null
        val line = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        // An empty range at the offset returns the spans that cover that character. When spans
        // overlap, the first one returned wins.
        return buffer.getSpans(offset, offset, TouchableSpan::class.java).firstOrNull()
    }
}

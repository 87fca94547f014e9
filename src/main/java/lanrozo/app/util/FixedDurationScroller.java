/*
 * A Scroller whose scrolls always take the configured duration, 600 ms unless setDuration changes
 * it, whatever duration the caller asks for.
 */
package lanrozo.app.util;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {
    private int duration = 600;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    /**
     * Affects only scrolls started after this call. The value is not range-checked and is passed
     * straight to Scroller.
     */
    public void setDuration(int dur) {
        duration = dur;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    // The requested duration is ignored; the configured one is always used.
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int unused) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}

/*
 * Stand-in for BubbleSeekBar (com.xw.repo:bubbleseekbar), written for this app because no served
 * registry has the library. A seek bar over a whole-number range from min to max, configured
 * through getConfigBuilder(); it draws section marks, the value above the thumb (the bubble, while
 * dragging) and the value under it, and reports changes to an OnProgressChangedListener.
 */
package com.xw.repo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    /** Receives the progress as it changes, when a drag ends, and after every change. */
    public interface OnProgressChangedListener {

        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    private final BubbleConfigBuilder configBuilder = new BubbleConfigBuilder(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private OnProgressChangedListener progressListener;
    private int sectionCount = 10;
    private boolean showSectionMark;
    private boolean showThumbText;
    private boolean touchToSeek = true;
    private boolean hideBubble;
    private boolean dragging;
    private int bubbleColor = 0xFF_FF_40_81;
    private int markColor = 0xFF_9E_9E_9E;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressListener != null) {
                    progressListener.onProgressChanged(BubbleSeekBar.this, progress, progress, fromUser);
                    if (!fromUser) {
                        progressListener.getProgressOnFinally(BubbleSeekBar.this, progress, progress, false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                invalidate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                invalidate();
                if (progressListener != null) {
                    int progress = getProgress();
                    progressListener.getProgressOnActionUp(BubbleSeekBar.this, progress, progress);
                    progressListener.getProgressOnFinally(BubbleSeekBar.this, progress, progress, true);
                }
            }
        });
    }

    public BubbleConfigBuilder getConfigBuilder() {
        configBuilder.min = getMin();
        configBuilder.max = getMax();
        configBuilder.progress = getProgress();
        configBuilder.sectionCount = sectionCount;
        return configBuilder;
    }

    void config(BubbleConfigBuilder builder) {
        // Min, max and progress are rounded to whole numbers, so the progressFloat passed to the
        // listener always equals progress; the library keeps fractional values for a float range.
        int min = Math.round(builder.min);
        int max = Math.max(min, Math.round(builder.max));
        // ProgressBar clamps min to the current max and max to the current min, so the order of
        // the two calls depends on where the new range lies.
        if (min > getMax()) {
            setMax(max);
            setMin(min);
        } else {
            setMin(min);
            setMax(max);
        }
        sectionCount = Math.max(1, builder.sectionCount);
        showSectionMark = builder.showSectionMark;
        showThumbText = builder.showThumbText;
        touchToSeek = builder.touchToSeek;
        hideBubble = builder.hideBubble;
        bubbleColor = builder.bubbleColor;
        // A colour of 0 leaves the current tint in place here, whereas the library would draw with
        // it as a transparent colour.
        if (builder.trackColor != 0) {
            markColor = builder.trackColor;
            setProgressBackgroundTintList(ColorStateList.valueOf(builder.trackColor));
        }
        if (builder.secondTrackColor != 0) setProgressTintList(ColorStateList.valueOf(builder.secondTrackColor));
        if (builder.thumbColor != 0) setThumbTintList(ColorStateList.valueOf(builder.thumbColor));
        int padding = Math.round(paint.getTextSize() * 1.6f);
        // room above the track for the bubble and below it for the value
        setPadding(getPaddingLeft(), hideBubble ? getPaddingTop() : Math.max(getPaddingTop(), padding),
                getPaddingRight(), showThumbText ? Math.max(getPaddingBottom(), padding) : getPaddingBottom());
        setProgress(Math.max(min, Math.min(max, Math.round(builder.progress))));
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.progressListener = onProgressChangedListener;
    }

    public float getProgressFloat() {
        return getProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without touchToSeek a touch must start on the thumb; a tap elsewhere on the track is
        // ignored.
        if (!touchToSeek && event.getAction() == MotionEvent.ACTION_DOWN && getThumb() != null) {
            Rect thumb = getThumb().getBounds();
            float x = event.getX() - getPaddingLeft() + getThumbOffset();
            if (x < thumb.left - thumb.width() || x > thumb.right + thumb.width()) return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        int range = getMax() - getMin();
        if (width <= 0) return;
        float trackY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (showSectionMark) {
            paint.setColor(markColor);
            float radius = paint.getTextSize() / 5f;
            for (int i = 0; i <= sectionCount; i++) {
                canvas.drawCircle(left + width * i / (float) sectionCount, trackY, radius, paint);
            }
        }
        float thumbX = left + (range == 0 ? 0f : width * (getProgress() - getMin()) / (float) range);
        String text = String.valueOf(getProgress());
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The bubble is drawn inside this view's own top padding and is clipped by its bounds,
        // whereas the library shows it in a separate floating view above the bar.
        if (dragging && !hideBubble) {
            float radius = Math.max(textBounds.width(), textBounds.height()) * 0.9f;
            float cy = Math.max(radius, trackY - radius * 2);
            paint.setColor(bubbleColor);
            canvas.drawCircle(thumbX, cy, radius, paint);
            paint.setColor(0xFF_FF_FF_FF);
            canvas.drawText(text, thumbX, cy - textBounds.exactCenterY(), paint);
        }
        if (showThumbText && !dragging) {
            paint.setColor(markColor);
            canvas.drawText(text, thumbX, getHeight() - getPaddingBottom() / 4f, paint);
        }
    }
}

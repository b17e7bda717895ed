/*
 * Extends SeekBar to report where its thumb is drawn. After each draw it reads the left edge of
 * the thumb drawable, and calls the registered listener only when that value differs from the last
 * one seen.
 */
package com.norveza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TrackableSeekBar extends SeekBar {

    /**
     * Starts at 0, so a thumb first drawn at x 0 sends no callback.
     */
    private int thumbX = 0;
    private ThumbBoundChangeListener thumbBoundListener;

    public TrackableSeekBar(Context context) {
        this(context, null);
    }

    public TrackableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setThumbBoundChangeListener(ThumbBoundChangeListener thumbBoundListener) {
        this.thumbBoundListener = thumbBoundListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Checked after super.onDraw, so the thumb bounds match this frame's progress and size.
        checkThumbBound();
    }

    private final void checkThumbBound() {
        int x = getThumb().getBounds().left;
        if (x != thumbX) {
            thumbX = x;
            if (thumbBoundListener != null) {
                thumbBoundListener.onChanged(x);
            }
        }
    }

    public static interface ThumbBoundChangeListener{
        public void onChanged(int x);
    }
}

package com.norveza.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 会把滑块位置告诉监听者的 SeekBar：滑块中心的 x 变化时回调 ThumbBoundChangeListener.onChanged
 */
public class DefineSeekBar extends SeekBar {

    private ThumbBoundChangeListener thumbBoundChangeListener;
    private int lastThumbX = Integer.MIN_VALUE;

    public DefineSeekBar(Context context) {
        super(context);
    }

    public DefineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbBoundChangeListener(ThumbBoundChangeListener listener) {
        this.thumbBoundChangeListener = listener;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable thumb = getThumb();
        if (thumb == null || thumbBoundChangeListener == null) {
            return;
        }
        int x = thumb.getBounds().centerX();
        if (x != lastThumbX) {
            lastThumbX = x;
            thumbBoundChangeListener.onChanged(x);
        }
    }

    public interface ThumbBoundChangeListener {
        void onChanged(int x);
    }
}

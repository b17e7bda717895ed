/*
 * Keeps a list of rectangles and fills each with one shared translucent paint when the owner calls
 * onDraw; setHighlightRects replaces the whole list and asks the ReadView to redraw, so callers
 * only supply new rects.
 */
package com.bravadex.android.readsdk.extension.highlight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bravadex.android.readsdk.view.ReadView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 在页面上绘制高亮区域。
 */
public class HighlightLayer implements Drawer {

    private ReadView view;
    /**
     * Copy-on-write lets onDraw iterate while another call replaces the rects, without a
     * ConcurrentModificationException.
     */
    private final List<Rect> highlightRects = new CopyOnWriteArrayList<>();
    private int highlightColor = 0x30ff6f2e;
    private Paint mPaint;

    public HighlightLayer(ReadView view) {
        this.view = view;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(highlightColor);
        // Runs after setColor, so alpha 100 replaces the color's own alpha; a later
        // setHighlightColor resets alpha to that of the new color.
        mPaint.setAlpha(100);
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
        mPaint.setColor(highlightColor);
    }

    public void setStrokeWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    /**
     * update highlight rects
     */
    public void setHighlightRects(List<Rect> rects) {
        highlightRects.clear();
        if (rects != null) {
            highlightRects.addAll(rects);
        }
        view.invalidateView();
    }

    @Override
    public void onDraw(Canvas canvas) {
        //高亮逻辑
        for (Rect rect : highlightRects) {
            if (rect != null) {
                canvas.drawRect(rect, mPaint);
            }
        }
    }
}

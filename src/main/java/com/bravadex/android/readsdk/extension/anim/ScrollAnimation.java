/*
 * Touch page-turn animation that, when an animation begins, scrolls vertically from the touch
 * point to the bottom edge, taking time in proportion to the distance left. drawPage and
 * updateParams do nothing here, so drawing goes through the base onDraw.
 */
package com.bravadex.android.readsdk.extension.anim;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

/**
 * 滚动动画效果。
 */
public class ScrollAnimation extends TouchPageAnimation {

    /**
     * Subclass field initializers run after the superclass constructor, so these rects use mWidth
     * and mHeight as they stand then.
     */
    private final Rect mSrcRect = new Rect(0, 0, mWidth, mHeight);
    private final Rect destRect = new Rect(0, 0, mWidth, mHeight);
    private final GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[]{0x0, 0x66000000});

    public ScrollAnimation(ReadController readController, Reader reader, PageAnimation.PageTurnCallback callback) {
        super(readController, reader, callback);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void drawPage(Canvas canvas, AbstractPageView currentView, AbstractPageView adjacentView) {

    }

    @Override
    public void beginAnimation() {
        super.beginAnimation();
        // For example, mHeight 1600 and mTouchY 400 give dy 1200 and a duration of 1200 * 16000 /
        // 1600 = 12000; a scroll of the full height takes 16000.
        int dy = (int) (mHeight - mTouchY);
        int duration = Math.abs(dy) * 16000 / mHeight;
        mScroller.startScroll(0, (int) mTouchY, 0, dy, duration);
    }

    @Override
    public void updateParams(ReaderParams params) {

    }
}

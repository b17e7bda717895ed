/*
 * Touch page-turn animation whose drawPage draws nothing and whose updateParams ignores the reader
 * params, so all drawing goes through the base onDraw.
 */
package com.bravadex.android.readsdk.extension.anim;

import android.graphics.Canvas;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

/**
 * 覆盖动画效果。
 */
public class CoverAnimation extends TouchPageAnimation {

    public CoverAnimation(ReadController readController, Reader reader, PageAnimation.PageTurnCallback callback) {
        super(readController, reader, callback);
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
        // Set after super.beginAnimation() so it overrides whatever the base class set there, and
        // starting this animation always leaves mAnimating false.
        mAnimating = false;
    }

    @Override
    public void updateParams(ReaderParams params) {

    }

}

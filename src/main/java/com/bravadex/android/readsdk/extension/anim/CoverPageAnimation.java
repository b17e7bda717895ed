/*
 * Draws a cover-style page turn in which one page slides over or off another while the other stays
 * still underneath, with a 30-pixel gradient shadow at the moving edge. TouchPageAnimation.draw
 * passes the page being turned to as the first page argument and the current page as the second.
 * beginAnimation works out how far the Scroller must move the touch x so the sliding page fully
 * leaves the screen or, on cancel, returns to where it started. The scroll takes 400 ms per full
 * width.
 */
package com.bravadex.android.readsdk.extension.anim;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

/**
 * 覆盖效果
 */
public class CoverPageAnimation extends TouchPageAnimation {

    private Rect mSrcRect, mDstRect;

    private GradientDrawable mShadowDrawable;

    public CoverPageAnimation(ReadController pageManager, Reader reader,
            PageTurnCallback callback) {
        super(pageManager, reader, callback);
        // Both rects are sized once from the construction-time width and height.
        mSrcRect = new Rect(0, 0, mWidth, mHeight);
        mDstRect = new Rect(0, 0, mWidth, mHeight);
        mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {0x66000000, 0x000000});
        mShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void drawPage(Canvas canvas, AbstractPageView currentPage, AbstractPageView nextPage) {
        if (isTurningNext()) {
            // 卡片式向左翻页效果

            int tx = (int)(mWidth - mStartX + mTouchX);
            if (tx > mWidth) {
                tx = mWidth;
            }
            mSrcRect.left = tx - mWidth;
            mDstRect.right = tx;
            drawView(currentPage, canvas);
            drawViewClipped(nextPage, canvas, mSrcRect.left);
            drawShadow(tx, canvas);
        } else {
            // 卡片式向右翻页效果
            mSrcRect.left = (int)(mTouchX - mWidth);
            mDstRect.right = (int)(mTouchX);
            drawView(nextPage, canvas);
            drawViewClipped(currentPage, canvas, mSrcRect.left);
            drawShadow((int)(mTouchX), canvas);
        }
    }

    private void drawView(View view, Canvas canvas) {
        if (view == null) {
            return;
        }
        canvas.save();
        view.draw(canvas);
        canvas.restore();
    }

    private void drawViewClipped(View view, Canvas canvas, int offset) {
        if (view == null) {
            return;
        }
        canvas.save();
        // A non-positive offset shifts the view left; a positive one clips instead of shifting.
        if (offset <= 0) {
            canvas.translate(offset, 0);
        } else {
            canvas.clipRect(-offset, 0, mWidth, mHeight);
        }
        Log.e("cover_effect", offset + " ");
        view.draw(canvas);
        canvas.restore();
    }

    public void drawShadow(int left, Canvas canvas) {
        mShadowDrawable.setBounds(left, 0, left + 30, mDisplayHeight);
        mShadowDrawable.draw(canvas);
    }

    @Override
    public void beginAnimation() {
        super.beginAnimation();

        // Next, not cancelled: start 900, touch 600 gives dx -780, ending x at -180 and tx at 0,
        // fully off. Cancelled: dx is 1080 - 780 = 300, ending x at 900 and tx at 1080, back in
        // place. Going back, the scroll ends at mWidth, or at 0 when cancelled.
        int dx;
        if (isTurningNext()) {
            if (isCancel) {
                int tx = (int)(mWidth - mStartX + mTouchX);
                if (tx > mWidth) {
                    tx = mWidth;
                }
                dx = mWidth - tx;
            } else {
                dx = (int)(-(mWidth - mStartX + mTouchX));
            }
        } else {
            if (!isCancel) {
                dx = (int)(mWidth - mTouchX);
            } else {
                dx = (int)(-mTouchX);
            }
        }
        // Integer math, e.g. 400 * 780 / 1080 = 288 ms.
        int duration = Math.abs(400 * dx / mWidth);
        mScroller.startScroll((int)mTouchX, 0, dx, 0, duration);
    }

    @Override
    public void updateParams(ReaderParams readerParams) {
    }
}

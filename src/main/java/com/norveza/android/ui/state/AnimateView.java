package com.norveza.android.ui.state;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * 切换动画的覆盖层：绘制给定视图的内容，动画作用在覆盖层上而不是视图本身。
 */
class AnimateView extends View {
    private View mDrawingView;

    AnimateView(Context context) {
        super(context);
    }

    void setDrawingView(View view) {
        mDrawingView = view;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawingView != null) {
            mDrawingView.draw(canvas);
        }
    }
}

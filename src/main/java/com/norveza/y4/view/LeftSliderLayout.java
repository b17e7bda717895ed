package com.norveza.y4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 从左侧滑入/滑出的容器（阅读页目录）。状态：1 开始打开，2 已打开，3 开始关闭，4 已关闭
 */
public class LeftSliderLayout extends FrameLayout {

    private static final long DURATION = 250;

    public interface SliderListener {
        void onSliderStateChanged(int status);
    }

    private SliderListener listener;
    private boolean open;
    private boolean animating;

    public LeftSliderLayout(Context context) {
        super(context);
    }

    public LeftSliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLeftSliderLayoutListener(SliderListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void open() {
        slide(true);
    }

    public void close() {
        slide(false);
    }

    private void slide(final boolean toOpen) {
        View content = getChildCount() > 0 ? getChildAt(0) : this;
        // a slide still running (the catalog's first close, as it is built) stops without its end
        content.animate().setListener(null).cancel();
        notifyState(toOpen ? 1 : 3);
        animating = true;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        content.setTranslationX(toOpen ? -width : 0);
        content.animate().translationX(toOpen ? 0 : -width).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        open = toOpen;
                        notifyState(toOpen ? 2 : 4);
                    }
                }).start();
    }

    private void notifyState(int status) {
        if (listener != null) {
            listener.onSliderStateChanged(status);
        }
    }
}

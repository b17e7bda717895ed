/*
 * A FrameLayout that forwards each layout pass, after its children are laid out, to one optional
 * listener with the same changed flag and bounds.
 */
package com.norveza.controller.ad.huichuan.view.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 用于监听是否layout变化的layout布局
 */
public class HCLayoutWatchFrameLayout extends FrameLayout {

    /**
     * Holds a single listener: setting a new one replaces it, and null stops the callbacks.
     */
    private OnLayoutListener layoutListener;

    public HCLayoutWatchFrameLayout(Context context) {
        super(context);
    }

    public HCLayoutWatchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HCLayoutWatchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLayoutListener(OnLayoutListener l) {
        this.layoutListener = l;
    }

    public interface OnLayoutListener {
        void onLayout(boolean changed, int left, int top, int right, int bottom);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super runs first, so the children are already positioned when the listener runs. The
        // listener is also called when changed is false.
        super.onLayout(changed, left, top, right, bottom);
        if (layoutListener != null) {
            layoutListener.onLayout(changed, left, top, right, bottom);
        }
    }
}

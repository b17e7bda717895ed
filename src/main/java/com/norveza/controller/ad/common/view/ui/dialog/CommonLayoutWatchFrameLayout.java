/*
 * Passes each layout pass on to an optional listener after the FrameLayout has placed its
 * children, with the same changed flag and bounds, so callers can act on final sizes without
 * subclassing.
 */
package com.norveza.controller.ad.common.view.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 监听控件layout完成的自定义控件
 */
public class CommonLayoutWatchFrameLayout extends FrameLayout {
    private OnLayoutListener layoutListener;

    public CommonLayoutWatchFrameLayout(Context context) {
        super(context);
    }

    public CommonLayoutWatchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonLayoutWatchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置监听
     *
     * @param onLayoutListener 监听
     */
    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.layoutListener = onLayoutListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Read into a local once so the null check and the call see the same listener.
        OnLayoutListener layoutListener = this.layoutListener;
        if (layoutListener != null) {
            layoutListener.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * Callback that receives this view's changed flag and its left, top, right and bottom edges.
     */
    public interface OnLayoutListener {
        void onLayout(boolean changed, int l, int t, int r, int b);
    }

}

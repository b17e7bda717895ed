/*
 * Inset-reporting RelativeLayout that also notifies one OnLayoutListener each time it lays out,
 * passing the same changed flag and bounds it received.
 */
package com.bravadex.android.talent.baseact.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LayoutWatchRelativeLayout extends FitWindowsRelativeLayout {

    private OnLayoutListener mLayoutListener;

    public LayoutWatchRelativeLayout(Context context) {
        super(context);
    }

    public LayoutWatchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutWatchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        mLayoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The listener is called after super.onLayout, so the children already have their
        // positions when it runs; setting a new listener replaces the old one.
        super.onLayout(changed, l, t, r, b);
        if (mLayoutListener != null) {
            mLayoutListener.onLayout(changed, l, t, r, b);
        }
    }

    public interface OnLayoutListener {
        void onLayout(boolean changed, int l, int t, int r, int b);
    }

}

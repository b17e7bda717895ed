package com.norveza.controller.ad.common.view.ui.dialog;

import android.view.View;

/**
 * Caps the height a view is measured with: turns the parent's specs into specs whose height is
 * at most the maximum.
 */
public class MaxHeightMeasurer {

    private final int mMaxHeight;
    private int mWidthSpec;
    private int mHeightSpec;

    public MaxHeightMeasurer(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidthSpec = widthMeasureSpec;
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int size = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mode == View.MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
            mHeightSpec = View.MeasureSpec.makeMeasureSpec(mMaxHeight,
                    mode == View.MeasureSpec.EXACTLY ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
        } else {
            mHeightSpec = heightMeasureSpec;
        }
    }

    /** The width spec to measure with. */
    public int getMeasuredWidth() {
        return mWidthSpec;
    }

    /** The capped height spec to measure with. */
    public int getMeasuredHeight() {
        return mHeightSpec;
    }
}

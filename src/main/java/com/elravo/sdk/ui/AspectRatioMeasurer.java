package com.elravo.sdk.ui;

import android.view.View;

/**
 * Sizes a media box to the media's aspect ratio (or a default ratio when the media's size is not
 * known) within the space its parent offers.
 */
public class AspectRatioMeasurer {

    private final int mMediaWidth;
    private final int mMediaHeight;
    private final double mDefaultRatio;
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    public AspectRatioMeasurer(int mediaWidth, int mediaHeight, double defaultRatio) {
        mMediaWidth = mediaWidth;
        mMediaHeight = mediaHeight;
        mDefaultRatio = defaultRatio;
    }

    /** Takes the full offered width, and the height that keeps the ratio, shrinking both to fit a bounded height. */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        double ratio = mMediaWidth > 0 && mMediaHeight > 0 ? (double) mMediaWidth / mMediaHeight : mDefaultRatio;
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) Math.round(width / ratio);
        int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED && maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
            width = (int) Math.round(height * ratio);
        }
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }
}

/*
 * Lets a LinearLayout be limited to a maximum height. When mMaxHeight is positive, onMeasure hands
 * its specs to a MaxHeightMeasurer built on first use and passes the values that object returns on
 * to the normal LinearLayout measure. setMaxHeight and setHeight call requestLayout only when the
 * stored value really changes, so repeated calls with the same value cause no new layout pass.
 */
package com.norveza.controller.ad.common.view.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 限定最大高度的LinearLayout
 */
public class CommonMaxHeightLinearLayout extends LinearLayout {

    private MaxHeightMeasurer maxHeightMeasurer;
    /**
     * -1 means no limit; any value of 0 or less skips the measurer path.
     */
    private int mMaxHeight = -1;
    /**
     * Last height written to the layout params; stays -1 until setHeight gets a positive value.
     */
    private int mHeight = -1;

    public CommonMaxHeightLinearLayout(Context context) {
        super(context);
    }

    public CommonMaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonMaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            if (maxHeightMeasurer == null) {
                // Built with the current max height. setMaxHeight discards it so the next
                // measure pass rebuilds it with the new value.
                maxHeightMeasurer = new MaxHeightMeasurer(mMaxHeight);
            }
            maxHeightMeasurer.measure(widthMeasureSpec, heightMeasureSpec);
            widthMeasureSpec = maxHeightMeasurer.getMeasuredWidth();
            heightMeasureSpec = maxHeightMeasurer.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置最大高度
     *
     * @param maxHeight 最大高度,小于等于0表示不限制
     */
    public void setMaxHeight(int maxHeight) {
        if (maxHeight != mMaxHeight) {
            mMaxHeight = maxHeight;
            maxHeightMeasurer = null;
            requestLayout();
        }
    }

    /**
     * 设置高度，只接受大于0的值
     *
     * @param height 高度
     */
    public void setHeight(int height) {
        if (mHeight != height && height > 0) {
            mHeight = height;
            // Writes through the current layout params, so these must already be set, for example
            // after the view is added to a parent.
            getLayoutParams().height = mHeight;
            requestLayout();
        }
    }

}

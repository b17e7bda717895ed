/*
 * A LinearLayout whose height can be capped through MaxHeightMeasurer once a positive max height
 * is set, or fixed through its layout params.
 */
package com.norveza.controller.ad.huichuan.view.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norveza.controller.ad.common.view.ui.dialog.MaxHeightMeasurer;

/**
 * LinearLayout最大高度以及高度设置默认使用 包装一下{@link MaxHeightMeasurer}
 */
public class HCMaxHeightLinearLayout extends LinearLayout {
    /**
     * Any value at or below zero, including the default -1, means no cap, and the measure specs
     * pass through unchanged.
     */
    private int                 mMaxHeight = -1;

    private int                 mHeight    =-1;

    private MaxHeightMeasurer heightHelper;

    public HCMaxHeightLinearLayout(Context context) {
        super(context);
    }

    public HCMaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HCMaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = widthMeasureSpec;
        int h = heightMeasureSpec;
        if (mMaxHeight > 0) {
            // The helper is built with the cap value, so it is created lazily and built again
            // after setMaxHeight drops it.
            if (heightHelper ==null) {
                heightHelper = new MaxHeightMeasurer(mMaxHeight);
            }

            // The helper turns the incoming specs into new ones, which are then passed to the
            // normal LinearLayout measure.
            heightHelper.measure(widthMeasureSpec, heightMeasureSpec);
            w = heightHelper.getMeasuredWidth();
            h = heightHelper.getMeasuredHeight();
        }
        super.onMeasure(w, h);
    }

    public void setMaxHeight(int maxHeight) {
        if (maxHeight != mMaxHeight) {
            mMaxHeight = maxHeight;
            heightHelper = null;
            requestLayout();
        }
    }

    public void setHeight(int height) {
        // Non-positive heights are ignored, so MATCH_PARENT and WRAP_CONTENT cannot be set here.
        // The view must already have layout params.
        if (mHeight != height && height>0) {
            this.mHeight = height;
            getLayoutParams().height = mHeight;
            requestLayout();
        }
    }
}

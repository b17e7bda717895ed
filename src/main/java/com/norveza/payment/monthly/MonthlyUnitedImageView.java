/*
 * Network image view that, after normal measuring, keeps the measured width and derives the height
 * from the loaded drawable's aspect ratio.
 */
package com.norveza.payment.monthly;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.norveza.android.ui.NetImageView;

/**
 * 联合图片块的自定义控件，根据图片尺寸等比例适配
 */

public class MonthlyUnitedImageView extends NetImageView {

    public MonthlyUnitedImageView(Context context) {
        super(context);
    }

    public MonthlyUnitedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthlyUnitedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example: a 300x150 drawable measured 400px wide gets a height of 400 * 150 / 300 = 200. With
     * no drawable or a zero intrinsic width, the normal measurement is kept, which also avoids
     * dividing by zero. The height is replaced only when it differs from the layout params height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        int imageHeight = d.getIntrinsicHeight();
        int imageWidth = d.getIntrinsicWidth();
        if (imageWidth == 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = (int) ((float) width * imageHeight / imageWidth);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height != height) {
            setMeasuredDimension(width, height);
        }
    }
}

/*
 * Image view that keeps the night tinting of its parent and sets its own height from the
 * drawable's aspect ratio after the normal measure.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 公告背景ImageView，按照宽/高的比例进行适配
 */
public class NoticeBgImageView extends NightSupportImageView {

    public NoticeBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: width 720 and a 360 by 180 drawable give height 360. A missing drawable or zero
        // intrinsic width keeps the first measure, and params already equal to the result skip the
        // second pass.
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        int dh = d.getIntrinsicHeight();
        int dw = d.getIntrinsicWidth();
        if (dw == 0) {
            return;
        }

        int viewHeight = (int) ((float) getMeasuredWidth() * dh / dw);
        int sourceHeight = getLayoutParams().height;
        if (sourceHeight != viewHeight) {
            getLayoutParams().height = viewHeight;
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        }
    }

}

/*
 * Image view whose height follows its drawable's aspect ratio at the width it is given, used as
 * the notice bar background.
 */
package com.norveza.bookshelf.poplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.norveza.android.ui.NightSupportImageView;

/**
 * 通知条的背景图片
 */
public class NoticeBgImageView extends NightSupportImageView {

    public NoticeBgImageView(Context context) {
        super(context);
    }

    public NoticeBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeBgImageView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 按图片宽高比调整控件高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable d = getDrawable();
        if (null == d) return;
        int r = d.getIntrinsicHeight();
        int c = d.getIntrinsicWidth();
        if (c != 0) {
            // The height is the measured width scaled by the drawable's height-to-width ratio. For
            // a width of 1080px and a 750x200 drawable, that is 1080*200/750 = 288px.
            int temp = (int) ((float) getMeasuredWidth() * r / c);
            // It re-measures with an exact height only when the stored height differs, so later
            // passes skip the second measure. No drawable or a zero intrinsic width keeps the
            // default measurement.
            if (getLayoutParams().height != temp) {
                getLayoutParams().height = temp;
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(temp, MeasureSpec.EXACTLY));
            }
        }
    }
}

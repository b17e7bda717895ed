/*
 * Image view whose height is recomputed from its drawable's aspect ratio at the measured width.
 */
package com.norveza.activity.bookshelf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.norveza.android.ui.NightSupportImageView;

public class NoticeBgImageView extends NightSupportImageView {

    public NoticeBgImageView(Context context) {
        super(context);
    }

    public NoticeBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeBgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();
        if (width != 0) {
            // Example: a measured width of 1080 and a 750 by 300 drawable give 1080 * 300 / 750 =
            // 432. The zero-width check above prevents dividing by zero. Writing the result into
            // the layout params makes later passes find it equal and skip the second measure;
            // layout params must be non-null here.
            int calcuH = (int) ((float) getMeasuredWidth() * height / width);
            if (getLayoutParams().height != calcuH) {
                getLayoutParams().height = calcuH;
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(calcuH, MeasureSpec.EXACTLY));
            }
        }
    }
}

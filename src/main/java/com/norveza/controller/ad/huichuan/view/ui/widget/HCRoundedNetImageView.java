/*
 * An HCNetImageView that draws loaded images and bitmap placeholders with rounded corners by
 * overriding setBitmap. Resource placeholders go through setImageResource and are not rounded.
 */
package com.norveza.controller.ad.huichuan.view.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.norveza.controller.ad.huichuan.utils.DisplayUtils;

/**
 * 圆角网络图片
 */
public class HCRoundedNetImageView extends HCNetImageView {

    public HCRoundedNetImageView(Context context) {
        this(context, null);
    }

    public HCRoundedNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setBitmap(Bitmap bitmap) {
        RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(getContext().getResources(), bitmap);
        // The 8 dp radius is converted to pixels for the current screen by DisplayUtils.dip2px.
        drawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 8));
        setImageDrawable(drawable);
    }
}

/*
 * Network image view that overrides setBitmap, so loaded images and bitmap placeholders get
 * rounded corners, while resource placeholders stay square.
 */
package com.norveza.controller.ad.common.view.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.norveza.controller.ad.common.utils.DisplayUtils;

/**
 * <p>负责圆角图片的网络加载</p>
 */
public class CommonRoundedNetImageView extends CommonNetImageView {

    public CommonRoundedNetImageView(final Context context) {
        // Routes through the two-argument constructor with no attributes.
        this(context, null);
    }

    public CommonRoundedNetImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void setBitmap(Bitmap bitmap) {
        RoundedBitmapDrawable roundedBitmapDrawable =
          new RoundedBitmapDrawable(getContext().getResources(), bitmap);
        // The radius is 8 dp, converted to pixels for the device density by DisplayUtils.dip2px.
        roundedBitmapDrawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 8.0F));
        setImageDrawable(roundedBitmapDrawable);
    }
}

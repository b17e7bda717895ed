/*
 * Frame layout that holds one splash view and sizes both itself and that child from an
 * AspectRatioMeasurer, which is built with the given container dimensions and a 16:9 ratio (about
 * 1.778).
 */
package com.elravo.adn.baidu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.elravo.sdk.ui.AspectRatioMeasurer;

public class BaiduRatioContainer extends FrameLayout {

    private static final double ASPECT_RATIO = 16 / 9.0;

    private AspectRatioMeasurer sizer;

    public BaiduRatioContainer(Context context, View baiduSplashView, int containerWidth, int containerHeight) {
        super(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(baiduSplashView, layoutParams);
        sizer = new AspectRatioMeasurer(containerWidth, containerHeight, ASPECT_RATIO);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measurement runs first, but the measurer's result replaces it, because
        // setMeasuredDimension below is called last and overrides what super stored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        sizer.measure(widthMeasureSpec, heightMeasureSpec);

        // The child is measured at exactly the measurer's size, so the centred MATCH_PARENT splash
        // view fills the computed box.
        measureChildren(
                MeasureSpec.makeMeasureSpec(sizer.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(sizer.getMeasuredHeight(), MeasureSpec.EXACTLY)
        );
        setMeasuredDimension(sizer.getMeasuredWidth(), sizer.getMeasuredHeight());
    }
}

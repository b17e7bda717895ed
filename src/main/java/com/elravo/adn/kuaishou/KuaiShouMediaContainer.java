/*
 * Wraps one media view in a FrameLayout and sizes both itself and that view through an
 * AspectRatioMeasurer. The measurer is seeded with the image's size, or with MATCH_PARENT for both
 * sides when there is no image. On every measure pass the child is forced to exactly the box the
 * measurer computes.
 */
package com.elravo.adn.kuaishou;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwad.sdk.api.KsImage;
import com.elravo.sdk.ui.AspectRatioMeasurer;

/**
 * 承载媒体View的容器，保证媒体View按比例显示
 */
public class KuaiShouMediaContainer extends FrameLayout {

    /**
     * 16/9, about 1.778, handed to the measurer together with the media dimensions.
     */
    private static final double ASPECT_RATIO = 16 * 1.0D / 9;

    private AspectRatioMeasurer sizer;

    public KuaiShouMediaContainer(Context context, View mediaView, KsImage mediaImage) {
        super(context);

        addView(mediaView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (mediaImage != null) {
            sizer = new AspectRatioMeasurer(mediaImage.getWidth(), mediaImage.getHeight(), ASPECT_RATIO);
        } else {
            // With no image, MATCH_PARENT (-1) stands in for both media dimensions.
            sizer = new AspectRatioMeasurer(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, ASPECT_RATIO);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the layout keeps its normal state. Its size is then
        // replaced by the measurer's result in setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        sizer.measure(widthMeasureSpec, heightMeasureSpec);
        // EXACTLY specs make the media view fill the computed box, so the CENTER gravity it was
        // added with has no room to shift it.
        measureChildren(MeasureSpec.makeMeasureSpec(sizer.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(sizer.getMeasuredHeight(), MeasureSpec.EXACTLY));
        setMeasuredDimension(sizer.getMeasuredWidth(), sizer.getMeasuredHeight());
    }

}

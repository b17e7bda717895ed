/*
 * Wraps an ad view in a frame whose size comes from an AspectRatioHelper set to a 16:9 ratio. When
 * a cover image is given, it stacks an ImageListView of that image on top of the ad view.
 * onMeasure gives every child the helper's exact size, so the cover fully hides the ad. The cover
 * stays until onHideCover sets it to GONE on the posted thread.
 */
package com.elravo.adn.pangolin;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTImage;
import com.elravo.sdk.business.ad.SdkAssets;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.ui.AspectRatioHelper;
import com.elravo.sdk.ui.ImageListView;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class PangolinAdContainer extends FrameLayout implements PangolinNativeAdn.IPangolinVideoCallBack {

    /**
     * 16 / 9.0 is about 1.778; the 9.0 keeps it a floating division, since 16 / 9 in integers
     * would give 1.
     */
    private static final double aspectRatio = 16 / 9.0;
    private View coverView;
    private AspectRatioHelper aspectHelper;

    /**
     * @param adContainer 广告view 布局
     * @param sImage 封面图
     */
    public PangolinAdContainer(Context context, View adContainer, TTImage sImage) {
        super(context);

        // The ad view is added first, so the cover view added later draws above it.
        addView(adContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (sImage != null) {
            //添加封面图
            final SdkAssets.Image img = new SdkAssets.Image(sImage.getImageUrl(), sImage.getWidth(), sImage.getHeight(), aspectRatio);
            List<SdkAssets.Image> imgs = new ArrayList<>();
            imgs.add(img);
            coverView = new ImageListView(context, imgs);
            addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            aspectHelper = new AspectRatioHelper(sImage.getWidth(), sImage.getHeight(), aspectRatio);
        } else {
            // With no cover image, the helper starts from MATCH_PARENT on both sides instead of
            // the image's pixel size.
            aspectHelper = new AspectRatioHelper(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, aspectRatio);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        aspectHelper.measure(widthMeasureSpec, heightMeasureSpec);
        // Both children get EXACTLY specs of the helper's size, so ad and cover fill the same box
        // whatever their own layout params say.
        measureChildren(View.MeasureSpec.makeMeasureSpec(aspectHelper.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(aspectHelper.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        setMeasuredDimension(aspectHelper.getMeasuredWidth(), aspectHelper.getMeasuredHeight());
    }

    @Override
    public void onHideCover(final AdRequestTask task, int percent) {
        // 2 selects the UI thread
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                // coverView stays null when the constructor got no cover image, so this skips that
                // case.
                if (coverView != null) {
                    coverView.setVisibility(GONE);
                }
            }
        });
    }
}

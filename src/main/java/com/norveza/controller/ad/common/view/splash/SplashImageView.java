/*
 * Shows a splash ad as a center-cropped image that fills the view, under the base skip button and
 * click handling. The constructor builds the parts in order and starts the countdown 500 ms later.
 * The bitmap arrives afterwards through setBitmapDrawable. The first attach to a window reports
 * the show to the listener and to the event reporter.
 */
package com.norveza.controller.ad.common.view.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.report.AdEventData;
import com.norveza.controller.ad.common.report.EventReporter2;

/**
 * 闪屏图片
 */
public class SplashImageView extends SplashBaseView {

    private ImageView imageView;
    private Context mContext;
    private SplashListener listener;
    private AdRequest adInfo;
    private AdInfo2 adData;
    private boolean shown = false;

    public SplashImageView(Context context, int duration, SplashListener listener,
                           AdRequest adInfo, AdInfo2 adData, String skipText, boolean disableAllAreaClickable, boolean countdownEnabled) {
        super(context, duration, listener, adInfo, adData, skipText, disableAllAreaClickable, countdownEnabled);
        mContext = context;
        this.listener = listener;
        this.adInfo = adInfo;
        this.adData = adData;
        this.skipText = skipText;
        createImageView();
        // Added after the image, so the frame draws the skip button above it.
        createSkipButton();
        setupBannerClick();
        startCountDownDelayed(500);
        setupAreaClick();
    }

    /**
     * A null or recycled bitmap is ignored, leaving the image blank.
     */
    public void setBitmapDrawable(Bitmap bm) {
        if (bm == null || bm.isRecycled()) {
            return;
        }
        imageView.setImageBitmap(bm);
    }

    private void createImageView() {
        imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(imageView, vp);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The shown flag limits the show callback and event 1 to the first attach, so detaching
        // and re-attaching does not report the show twice.
        if (!shown) {
            shown = true;
            if (listener != null) {
                listener.onSplashShow();
            }
            EventReporter2.report(new AdEventData.Builder()
                    .setAdInfo(adData).setAdSlot(adInfo)
                    .setEventId(1).build());
        }
    }
}

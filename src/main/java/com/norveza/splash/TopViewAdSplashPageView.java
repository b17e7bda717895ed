/*
 * Splash page that also serves as a TopViewAdView, so a TopViewAdController can drive its frame,
 * fade, rebinding and close. updateFrame stores an alpha and a clip rectangle that draw uses to
 * paint a black backdrop and clip the page. showIn binds the page's SplashManager into another
 * root with a record that reports exposures and clicks and runs the caller's finish action on
 * close. The manager comes from the base class, so showIn and closeTopViewAd do nothing before
 * showSplash has created it.
 */
package com.norveza.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.norveza.ad.splash.SplashAdData;
import com.norveza.ad.splash.SplashAdRecord;
import com.norveza.ad.splash.SplashManager;
import com.norveza.ad.topview.TopViewAdView;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;

public class TopViewAdSplashPageView extends SplashPageView implements TopViewAdView {

    /**
     * Empty means no clipping, and draw then behaves like the base view.
     */
    private final Rect clipBounds = new Rect();
    /**
     * Backdrop alpha in the 0 to 255 range; starts fully opaque.
     */
    private int mAlpha = 0xFF;

    public TopViewAdSplashPageView(Context context) {
        super(context);
    }

    public TopViewAdSplashPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void updateFrame(int alpha, Rect clipRect) {
        mAlpha = alpha;
        if (clipRect != null) {
            clipBounds.set(clipRect);
        } else {
            clipBounds.setEmpty();
        }
        // Redraws so draw picks up the new alpha and clip.
        invalidate();
    }

    @Override
    public void setAnimProgress(float progress) {
        // progress becomes the view alpha, so it should lie between 0 and 1.
        setAlpha(progress);
    }

    @Override
    public Rect getBounds() {
        int[] location = new int[2];
        // Window coordinates, so the rectangle lines up with other views in the same window.
        getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // clipBounds is final and never null; only the empty check decides.
        if (clipBounds == null || clipBounds.isEmpty()) {
            super.draw(canvas);
            return;
        }
        int alpha = mAlpha;
        // Example: alpha 128 paints a half-transparent black backdrop over the whole canvas, and
        // only the part of the page inside clipBounds is drawn on top.
        canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        // save and restore bracket the clip so it does not affect later drawing.
        canvas.save();
        canvas.clipRect(clipBounds);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean showIn(Context context, ViewGroup adRoot, final Runnable onFinished) {
        SplashManager adManager = getSplashAdManager();
        if (adManager != null) {
            adManager.bindView(context,
                    adRoot,
                    new SplashAdRecord() {
                        @Override
                        public void onClick(SplashAdData result) {
                            super.onClick(result);
                            reportClick(result);
                        }

                        @Override
                        public void onExpo(SplashAdData result) {
                            super.onExpo(result);
                            reportExpose(result);
                        }

                        @Override
                        public void onSplashClosed(SplashAdData result, boolean isManual, int errCode, int faceCode) {
                            // The finish action runs on any close, whatever the error code;
                            // failures and no-ad are ignored.
                            if (onFinished != null)
                                onFinished.run();
                        }

                        @Override
                        public void onCallbackFail(SplashAdData result, int errCode, String errMsg) {
                        }

                        @Override
                        public void onNoAd() {
                        }
                    });
        }
        // Returns true even when no manager exists and nothing was bound.
        return true;
    }

    @Override
    public void closeTopViewAd() {
        SplashManager adManager = getSplashAdManager();
        if (adManager != null) {
            adManager.closeTopViewAd();
        }
    }

    /**
     * TopView广告真实曝光打点
     */
    private void reportExpose(SplashAdData adData) {
        // Resource and delivery ids go in as strings, and ext_data is added only when non-empty.
        TrackerManager.TrackerEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_main").setSpmCnt(TrackerIds.SPM_13045461)
                .setActionId("page_main_topview_ad_real_expo").prepare()
                .putParam("place_id", String.valueOf(adData.getResourceId()))
                .putParam("ad_code", adData.getThirdAdCode())
                .putParam("delivery_id", String.valueOf(adData.getId()));
        if (!TextUtils.isEmpty(adData.getExtData())) {
            event.putParam("ext_data", adData.getExtData());
        }
        TrackerManager.getInstance().track(event);
    }

    /**
     * TopView广告点击打点
     */
    private void reportClick(SplashAdData adData) {
        // Same parameters as the exposure report, sent as a control event with its own action id.
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_main").setSpmCnt(TrackerIds.SPM_13045461)
                .setActionId("topview_ad_clk").prepare()
                .putParam("ad_code", adData.getThirdAdCode())
                .putParam("place_id", String.valueOf(adData.getResourceId()))
                .putParam("delivery_id", String.valueOf(adData.getId()));
        if (!TextUtils.isEmpty(adData.getExtData())) {
            event.putParam("ext_data", adData.getExtData());
        }
        TrackerManager.getInstance().track(event);
    }
}

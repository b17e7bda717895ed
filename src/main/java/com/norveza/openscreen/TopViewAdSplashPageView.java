/*
 * SplashPageView that can also act as a TopView ad. A host can clip it to a rectangle over a dark
 * backdrop, fade it and ask for its window bounds. It can also show or dismiss the top-view ad
 * through the SplashAdManager that startSplash creates. show attaches a listener that tracks real
 * exposure and clicks, and that runs the caller's callback when the show ends. Until startSplash
 * has run there is no manager, so show and dismiss then do nothing.
 */
package com.norveza.openscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.norveza.ad.splash.SimpleSplashAdListener;
import com.norveza.ad.splash.SplashAdManager;
import com.norveza.ad.splash.SplashData;
import com.norveza.ad.topview.TopViewAd;
import com.norveza.statistics.Tracker;

public class TopViewAdSplashPageView extends com.norveza.openscreen.SplashPageView implements TopViewAd {
    private final Rect clipBounds = new Rect();
    /**
     * Used as the alpha of Color.argb, so only 0 to 255 is meaningful; 0xff paints an opaque black
     * backdrop.
     */
    private int alpha = 0xff;

    public TopViewAdSplashPageView(Context context) {
        super(context);
    }

    public TopViewAdSplashPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setClipAndAlpha(int alpha, Rect clipBounds) {
        this.alpha = alpha;
        // A null rectangle empties the clip, which sends draw back to plain drawing.
        if (clipBounds != null) {
            this.clipBounds.set(clipBounds);
        } else {
            this.clipBounds.setEmpty();
        }
        // invalidate makes the next draw use the new clip and alpha.
        invalidate();
    }

    @Override
    public void setAlphaValue(float alpha) {
        setAlpha(alpha);
    }

    @Override
    public boolean show(final Context context, final ViewGroup splashLayout, final Runnable callback) {
        // Always returns true, even when no manager exists and nothing is shown.
        boolean success = true;
        SplashAdManager splashAdManager = getSplashAdManager();
        if (splashAdManager != null) {
            splashAdManager.showTopView(context, splashLayout, new SimpleSplashAdListener() {
                @Override
                public void onAdClick(SplashData data) {
                    super.onAdClick(data);
                    trackClick(data);
                }

                @Override
                public void onAdShown(SplashData data) {
                    super.onAdShown(data);
                    trackRealExpo(data);
                }

                @Override
                public void onAdShowEnd(SplashData data, boolean isUserClick, int resourceType, int errorCode) {
                    // Only the show end reaches the caller; errors and unsupported ads are
                    // ignored, so the callback does not run for them.
                    if (callback != null) {
                        callback.run();
                    }
                }

                @Override
                public void onAdError(SplashData data, int errorCode, String msg) {

                }

                @Override
                public void onNotSupportAd() {

                }
            });
        }

        return success;
    }

    @Override
    public void dismiss() {
        SplashAdManager splashAdManager = getSplashAdManager();
        if (splashAdManager != null) {
            splashAdManager.dismiss();
        }
    }

    @Override
    public Rect getBounds() {
        int[] location = new int[2];
        getLocationInWindow(location);
        // Bounds are in window coordinates. For example, a 1080 x 1920 view at window position (0,
        // 100) gives Rect(0, 100, 1080, 2020).
        return new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // With no clip set, the view draws normally with no backdrop.
        if (clipBounds == null || clipBounds.isEmpty()) {
            super.draw(canvas);
        } else {
            // Otherwise the whole canvas is first filled black at the stored alpha, and then the
            // view is drawn clipped to the rectangle. save and restore keep the clip from carrying
            // over into later drawing.
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.save();
            canvas.clipRect(clipBounds);
            super.draw(canvas);
            canvas.restore();
        }
    }

    private void trackRealExpo(SplashData splashData) {
        Tracker.Event event = new Tracker.EventImpl();
        // Real-exposure event with placement, ad code and delivery id; ext data is added only when
        // it is non-empty.
        event.setPage("page_main")
                .setSpm("a2o558.13045461")
                .setEventId("page_main_topview_ad_real_expo")
                .asAd()
                .addProperty("place_id", String.valueOf(splashData.getResourceId()))
                .addProperty("ad_code", splashData.getThirdAdCode())
                .addProperty("delivery_id", String.valueOf(splashData.getId()));
        if (!TextUtils.isEmpty(splashData.getExtData())) {
            event.addProperty("ext_data", splashData.getExtData());
        }
        Tracker.getInstance().send(event);
    }

    private void trackClick(SplashData data) {
        // The click event uses the builder type instead of EventImpl but carries the same
        // properties.
        Tracker.TrackerEventBuilder builder = new Tracker.TrackerEventBuilder();
        builder.setPage("page_main")
                .setSpm("a2o558.13045461")
                .setEventId("topview_ad_clk")
                .asAd()
                .addProperty("ad_code", data.getThirdAdCode())
                .addProperty("place_id", String.valueOf(data.getResourceId()))
                .addProperty("delivery_id", String.valueOf(data.getId()));
        if (!TextUtils.isEmpty(data.getExtData())) {
            builder.addProperty("ext_data", data.getExtData());
        }
        Tracker.getInstance().send(builder);
    }
}

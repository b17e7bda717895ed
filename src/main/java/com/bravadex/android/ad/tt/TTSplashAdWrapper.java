/*
 * Adapts a Pangolin SDK splash ad to the shared AbstractSplashAd contract so it can be shown,
 * priced and reported like other networks' ads. The ad is held from construction; showSplashAdView
 * places its view into a caller's container, and the other methods report fixed or stored values.
 */
package com.bravadex.android.ad.tt;

import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.data.AbstractSplashAd;
import com.bravadex.android.ad.export.AdnType;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * splash ad
 */
public class TTSplashAdWrapper extends AbstractSplashAd {
    private TTSplashAd mTTSplashAd;
    private boolean mCustomRenderSplashAd;

    public TTSplashAdWrapper(int index, String uniqueId, TTSplashAd splashAd) {
        super(index, uniqueId);
        mTTSplashAd = splashAd;
    }

    public void setCustomRenderSplashAd(boolean customRenderSplashAd) {
        this.mCustomRenderSplashAd = customRenderSplashAd;
    }

    @Override
    public void showSplashAdView(ViewGroup container) {
        if (container == null) {
            return;
        }
        AdTTSDK.fixShowProblem();
        View adView;
        adView = mTTSplashAd.getSplashView();
        // Clearing the container first leaves the ad view as its only child.
        container.removeAllViews();
        container.addView(adView);
    }

    @Override
    public int getCPMPrice() {
        int cpmPrice = -1;
        try {
            if (mTTSplashAd != null && mTTSplashAd.getMediaExtraInfo() != null) {
                // A missing price key fails the null unboxing and a non-Integer value fails the
                // cast; either throw is swallowed, so the method returns -1, the same as when the
                // ad or its extra info is absent.
                cpmPrice = (Integer) mTTSplashAd.getMediaExtraInfo().get("price");
            }
        } catch (Throwable e) {
        }
        return cpmPrice;
    }

    @Override
    public Object getClickObject() {
        return mTTSplashAd;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isCustomRender() {
        return mCustomRenderSplashAd;
    }

    @Override
    public AdnType getAdnType() {
        return AdnType.pangolin;
    }

    @Override
    public int getAdSourceType() {
        return -1;
    }

    @Override
    public String getCPMPriceTag() {
        return null;
    }
}

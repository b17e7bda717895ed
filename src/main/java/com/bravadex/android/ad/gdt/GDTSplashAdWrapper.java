/*
 * Wraps a GDT SplashAD as an AbstractSplashAd tagged AdnType.tencent. It gives fixed answers: -1
 * for price and source type, null for price tag and click object, and false for full screen.
 */
package com.bravadex.android.ad.gdt;

import android.view.ViewGroup;

import com.bravadex.android.ad.data.AbstractSplashAd;
import com.bravadex.android.ad.export.AdnType;
import com.qq.e.ads.splash.SplashAD;

public class GDTSplashAdWrapper extends AbstractSplashAd {

    private SplashAD mSplashAd;
    private AdGDTController.SplashListenerAdapter mSplashListenerAdapter;

    public GDTSplashAdWrapper(int adSourceType, String slotId, SplashAD splashAD,
            AdGDTController.SplashListenerAdapter splashListenerAdapter) {
        super(adSourceType, slotId);
        this.mSplashAd = splashAD;
        this.mSplashListenerAdapter = splashListenerAdapter;
    }

    @Override
    public void showSplashAdView(ViewGroup container) {
        // The adapter receives the container before showAd runs, and this happens even when
        // mSplashAd is null.
        mSplashListenerAdapter.setContainerView(container);
        if (mSplashAd != null) {
            mSplashAd.showAd(container);
        }
    }

    @Override
    public int getCPMPrice() {
        return -1;
    }

    @Override
    public String getCPMPriceTag() {
        return null;
    }

    @Override
    public Object getClickObject() {
        return null;
    }

    @Override
    public int getAdSourceType() {
        // Returns -1 whatever adSourceType was given to the constructor, which passes that value
        // only to the superclass.
        return -1;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public AdnType getAdnType() {
        return AdnType.tencent;
    }
}

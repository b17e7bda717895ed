/*
 * Adapts a SplashAd2 to the AbstractSplashAd type. The superclass keeps the source and id,
 * isCustomRender reports the flag given to the constructor, and showing the ad forwards each
 * SplashAd2 callback to one AdSplashListener with this wrapper as the ad argument.
 */
package com.bravadex.android.ad.api;

import android.view.ViewGroup;

import com.bravadex.android.ad.data.AbstractSplashAd;
import com.bravadex.android.ad.listener.AdSplashListener;
import com.norveza.controller.ad.common.view.splash.SplashAd2;
import com.norveza.controller.ad.common.view.splash.SplashListener;

/**
 * 实现开屏广告接口封装
 */
public class APISplashAdWrapper extends AbstractSplashAd {

    private boolean mCustomRenderSplashAd;

    private final SplashAd2 mCommonSplashAd;

    private final AdSplashListener mAdSplashListener;

    public APISplashAdWrapper(int adSource, String adId, SplashAd2 commonSplashAd, boolean customRenderSplashAd, AdSplashListener adSplashListener) {
        super(adSource, adId);
        mCustomRenderSplashAd = customRenderSplashAd;
        mCommonSplashAd = commonSplashAd;
        mAdSplashListener = adSplashListener;
    }

    @Override
    public boolean isCustomRender() {
        return mCustomRenderSplashAd;
    }

    @Override
    public void showSplashAdView(final ViewGroup viewGroup) {
        // The callbacks capture the container passed here, so click and show events report the
        // same view the ad was shown in.
        mCommonSplashAd.setListener(new SplashListener() {
            @Override
            public void onSplashClick() {
                mAdSplashListener.onAdClicked(viewGroup, APISplashAdWrapper.this);
            }

            @Override
            public void onSplashSkip() {
                mAdSplashListener.onAdSkipped(APISplashAdWrapper.this);
            }

            @Override
            public void onAdTimeOver() {
                mAdSplashListener.onAdTimeOver(APISplashAdWrapper.this);
            }

            @Override
            public void onShowError(int errorCode, String errorMsg) {
                // Errors pass only the code and message and do not include the wrapper.
                mAdSplashListener.onError(errorCode, errorMsg);
            }

            @Override
            public void onSplashShow() {
                mAdSplashListener.onAdShow(viewGroup, APISplashAdWrapper.this);
            }
        });
        // The listener is set before showAd so that callbacks raised while the ad is showing are
        // forwarded.
        mCommonSplashAd.showAd(viewGroup);
    }

    @Override
    public float getCodePrice() {
        return mCommonSplashAd.getAdCount();
    }

    @Override
    public Object getClickObject() {
        // Returns the wrapped SplashAd2 itself as the click object.
        return mCommonSplashAd;
    }
}

/*
 * Adapts AdListener to the SplashAd payload. The ready, shown and timeout callbacks are forwarded
 * unchanged to the onSplashReady, onSplashShown and onSplashTimeout hooks. The other overrides and
 * the hooks themselves do nothing, so a subclass overrides only what it needs.
 */
package com.norveza.ad.splash2;

import com.bravadex.android.ad.data.SplashAd;
import com.norveza.ad.splash.AdListener;
import com.norveza.ad.splash.SplashAdData;

public class SplashAdListener2 implements AdListener<SplashAd> {


    @Override
    public void onAdReady(SplashAdData splashAdData, SplashAd data) {
        onSplashReady(splashAdData, data);
    }

    @Override
    public void onAdShown(SplashAdData splashAdData, SplashAd data) {
        onSplashShown(splashAdData, data);
    }

    @Override
    public void onAdTimeout(SplashAdData splashAdData, SplashAd data) {
        onSplashTimeout(splashAdData, data);
    }

    /**
     * Subclasses hook in here rather than in onAdReady and its siblings. Overriding one of those
     * without calling super stops the matching hook from firing.
     */
    public void onSplashReady(SplashAdData ad, SplashAd splashAd) {
    }

    public void onSplashShown(SplashAdData ad, SplashAd splashAd) {

    }

    public void onSplashTimeout(SplashAdData ad, SplashAd splashAd) {

    }

    @Override
    public void onAdError(SplashAdData ad, int errorSource, int errorCode, String errorDesc) {

    }

    @Override
    public void onAdResult(SplashAdData ad, boolean fatalError, int adSource, int slotId) {

    }

    @Override
    public void onAdExposed(SplashAdData ad) {

    }

    @Override
    public void onAdClicked(SplashAdData ad) {

    }

    @Override
    public void onAdClosed(SplashAdData ad) {

    }

    @Override
    public void onAdSkip(SplashAdData ad) {

    }

    @Override
    public void onAdRelease() {

    }
}

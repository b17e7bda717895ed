package com.norveza.ad.splash;

/**
 * T is the payload type; only the ready, shown and timeout callbacks carry it, while error and
 * result callbacks report through codes alone.
 */
public interface AdListener<T> {

    void onAdReady(SplashAdData ad, T data);


    void onAdShown(SplashAdData ad, T data);


    void onAdTimeout(SplashAdData ad, T data);


    void onAdError(SplashAdData ad, int errorSource, int errorCode, String errorDesc);

    void onAdResult(SplashAdData ad, boolean fatalError, int adSource, int slotId);


    void onAdExposed(SplashAdData ad);

    void onAdClicked(SplashAdData ad);

    void onAdClosed(SplashAdData ad);


    void onAdSkip(SplashAdData ad);


    void onAdRelease();

}

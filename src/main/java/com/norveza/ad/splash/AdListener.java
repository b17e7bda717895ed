package com.norveza.ad.splash;

/**
 * T is the payload type; only the ready, shown and timeout callbacks carry it, while error and
 * result callbacks report through codes alone. Every callback is optional. The mixed (Noah SDK)
 * splash reports through the event callbacks below: request, loaded/shown/clicked (the ad as an
 * Object), close with its cause, no ad, and the interaction ad's exposure and click.
 */
public interface AdListener<T> {

    default void onAdReady(SplashAdData ad, T data) {
    }


    default void onAdShown(SplashAdData ad, T data) {
    }


    default void onAdTimeout(SplashAdData ad, T data) {
    }


    default void onAdError(SplashAdData ad, int errorSource, int errorCode, String errorDesc) {
    }

    default void onAdResult(SplashAdData ad, boolean fatalError, int adSource, int slotId) {
    }


    default void onAdExposed(SplashAdData ad) {
    }

    default void onAdClicked(SplashAdData ad) {
    }

    default void onAdClosed(SplashAdData ad) {
    }


    default void onAdSkip(SplashAdData ad) {
    }


    default void onAdRelease() {
    }

    default void onAdRequestSuccess(SplashAdData ad) {
    }

    default void onLoadedEvent(SplashAdData ad, Object data) {
    }

    default void onShowEvent(SplashAdData ad, Object data) {
    }

    default void onClickEvent(SplashAdData ad, Object data) {
    }

    default void onAdLoaded(SplashAdData ad, T data) {
    }

    default void onAdClicked(SplashAdData ad, T data) {
    }

    default void onAdClose(SplashAdData ad, boolean isStarted, int errorCode, int closeType) {
    }

    default void onNoAd() {
    }

    default void onInteractClick(SplashAdData ad) {
    }

    default void onInteractExpo(SplashAdData ad) {
    }
}

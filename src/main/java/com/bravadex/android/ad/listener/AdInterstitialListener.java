package com.bravadex.android.ad.listener;

/**
 * An interstitial ad's events, from an ad controller to its caller.
 */
public interface AdInterstitialListener {

    void onError(int code, String message);
}

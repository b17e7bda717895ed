package com.bravadex.android.ad.listener;

import android.view.View;

import com.bravadex.android.ad.data.SplashAd;

import java.util.ArrayList;
import java.util.List;

/** The ad sources' splash tests: records, in order, what a splash source tells its listener, and keeps the ad it loaded. */
public class SplashRecorder extends SimpleAdSplashListener {

    public final List<String> events = new ArrayList<>();
    public SplashAd loaded;

    @Override
    public void onAdLoad(SplashAd ad) {
        loaded = ad;
        events.add("load");
    }

    @Override
    public void onAdShow(View view, SplashAd ad) {
        events.add("show");
    }

    @Override
    public void onAdClicked(View view, SplashAd ad) {
        events.add("click");
    }

    @Override
    public void onAdClosed(SplashAd ad) {
        events.add("close");
    }

    @Override
    public void onAdSkipped(SplashAd ad) {
        events.add("skip");
    }

    @Override
    public void onAdTimeOver(SplashAd ad) {
        events.add("timeover");
    }

    @Override
    public void onTimeout() {
        events.add("timeout");
    }

    @Override
    public void onError(int code, String message) {
        events.add("error:" + code + " " + message);
    }
}

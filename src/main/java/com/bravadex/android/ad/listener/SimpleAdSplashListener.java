package com.bravadex.android.ad.listener;

import android.app.Activity;
import android.view.View;

import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.IInteractionInfo;
import com.bravadex.android.ad.data.SplashAd;

/**
 * An {@link AdSplashListener} that ignores every event; callers override the ones they need.
 */
public class SimpleAdSplashListener implements AdSplashListener {

    @Override
    public void onAdRequest() {
    }

    @Override
    public void onAdLoad(SplashAd ad) {
    }

    @Override
    public void onAdShow(View view, SplashAd ad) {
    }

    @Override
    public void onAdClicked(View view, SplashAd ad) {
    }

    @Override
    public void onAdClosed(SplashAd ad) {
    }

    @Override
    public void onAdSkipped(SplashAd ad) {
    }

    @Override
    public void onAdTimeOver(SplashAd ad) {
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void jumpUrl(String url) {
    }

    @Override
    public void onAdInteractionStart(IInteractionInfo interactionInfo) {
    }

    @Override
    public void onAdInteractionClick(IInteractionInfo interactionInfo) {
    }

    @Override
    public void onAdInteractionEnd() {
    }

    @Override
    public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo adApkInfo, AdApkDownloadConfirmController controller) {
    }

    @Override
    public void onDownloadStatusChanged(int apkDownloadStatus) {
    }
}

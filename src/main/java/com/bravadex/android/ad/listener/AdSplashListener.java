package com.bravadex.android.ad.listener;

import android.app.Activity;
import android.view.View;

import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.IInteractionInfo;
import com.bravadex.android.ad.data.SplashAd;

/**
 * A splash ad's load and show events, from an ad controller to its caller.
 */
public interface AdSplashListener {

    void onAdRequest();

    void onAdLoad(SplashAd ad);

    void onAdShow(View view, SplashAd ad);

    void onAdClicked(View view, SplashAd ad);

    void onAdClosed(SplashAd ad);

    void onAdSkipped(SplashAd ad);

    void onAdTimeOver(SplashAd ad);

    void onTimeout();

    void onError(int code, String message);

    void jumpUrl(String url);

    void onAdInteractionStart(IInteractionInfo interactionInfo);

    void onAdInteractionClick(IInteractionInfo interactionInfo);

    void onAdInteractionEnd();

    void onShowDownloadConfirmDialog(Activity activity, AdApkInfo adApkInfo, AdApkDownloadConfirmController controller);

    void onDownloadStatusChanged(int apkDownloadStatus);
}

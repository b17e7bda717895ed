package com.bravadex.android.ad.listener;

import android.app.Activity;
import android.view.View;

import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.export.IRewardVideoAd;

/**
 * A rewarded video's load, show, reward and download events, from an ad controller to its caller.
 */
public interface AdRewardListener {

    void onAdLoad(IRewardVideoAd rewardVideoAd);

    void onAdShow(View view, IRewardVideoAd rewardVideoAd);

    void onAdClicked(View view, IRewardVideoAd rewardVideoAd);

    void onAdClosed(IRewardVideoAd rewardVideoAd);

    void onVideoComplete();

    void onSkippedVideo();

    void onRewardVerify(boolean verify, float amount, String rewardName);

    void notifyRewardByClient();

    void onError(int code, String message);

    void onShowDownloadConfirmDialog(Activity activity, AdApkInfo apkInfo, AdApkDownloadConfirmController controller);

    void onDownloadStatusChanged(int newStatus);
}

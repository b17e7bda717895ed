/*
 * No-op implementation of the splash ad listener, covering the splash-specific events (load, skip,
 * countdown end, timeout, interaction, deep link) and the shared request, show, click, close,
 * error and download callbacks. Every body is empty, so a subclass overrides only the events it
 * cares about and the rest are dropped.
 */
package com.bravadex.android.ad.listener;

import android.app.Activity;
import android.view.View;

import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.IInteractionInfo;
import com.bravadex.android.ad.data.SplashAd;

/**
 * 简单实现 开屏聚合广告事件监听
 */
public class SimpleAggregateAdSplashListener implements AggregateAdSplashListener {

    @Override
    public void onAdLoad(AdAggregationParam aggregationParam, SplashAd ad) {

    }

    @Override
    public void onAdSkipped(AdAggregationParam aggregationParam, SplashAd splashAd) {

    }

    @Override
    public void onAdTimeOver(AdAggregationParam aggregationParam, SplashAd splashAd) {

    }

    /**
     * Called with a flag rather than only on expiry, so an override should check isTimeout before
     * treating the load as timed out.
     */
    @Override
    public void onTimeout(AdAggregationParam aggregationParam, boolean isTimeout) {

    }

    @Override
    public void onStartShowAd(AdAggregationParam aggregationParam, SplashAd splashAd) {

    }

    @Override
    public void onAdInteractionStart(AdAggregationParam aggregationParam, IInteractionInfo interactionInfo) {

    }

    @Override
    public void onAdInteractionClick(AdAggregationParam aggregationParam, IInteractionInfo interactionInfo) {

    }

    /**
     * The URL is not opened here; with this default a deep link is not acted on unless a subclass
     * handles it.
     */
    @Override
    public void jumpUrl(AdAggregationParam aggregationParam, String url) {

    }

    @Override
    public void onAdRequest(AdAggregationParam aggregationParam) {

    }

    @Override
    public void onAdShow(AdAggregationParam aggregationParam, View bindView, SplashAd data) {

    }

    @Override
    public void onAdClicked(AdAggregationParam aggregationParam, View clickView, SplashAd data) {

    }

    @Override
    public void onAdClosed(AdAggregationParam aggregationParam, SplashAd data) {

    }

    @Override
    public void onError(AdAggregationParam aggregationParam, int code, String msg, boolean isForwardServerError) {

    }

    @Override
    public void onDownloadStatusChanged(int status) {

    }

    @Override
    public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo apkInfo, AdApkDownloadConfirmController controller) {}

}

/*
 * No-op implementation of both the feed ad callbacks and the video ad callbacks, so one object can
 * serve both roles and a caller overrides only the events it needs. Every method has an empty
 * body, so any event that is not overridden is silently dropped.
 */
package com.bravadex.android.ad.listener;

import android.app.Activity;
import android.view.View;

import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.export.INativeAd;

/**
 * 简单实现 信息流 聚合广告事件回调
 *
 *
 */

public class SimpleAggregateAdFeedListener implements AggregateAdFeedListener, AggregateVideoAdListener{


    @Override
    public void onVideoStart(AdAggregationParam aggregationParam) {

    }

    @Override
    public void onVideoPause(AdAggregationParam aggregationParam) {

    }

    @Override
    public void onVideoStop(AdAggregationParam aggregationParam) {

    }

    @Override
    public void onVideoCompleted(AdAggregationParam aggregationParam) {

    }

    @Override
    public void onVideoError(AdAggregationParam aggregationParam, int code, String msg) {

    }

    @Override
    public void onVideoResume(AdAggregationParam aggregationParam) {

    }

    @Override
    public void onAdRequest(AdAggregationParam aggregationParam) {

    }

    @Override
    public void onAdShow(AdAggregationParam aggregationParam, View bindView, INativeAd data) {

    }

    @Override
    public void onAdClicked(AdAggregationParam aggregationParam, View clickView, INativeAd data) {

    }

    @Override
    public void onAdClosed(AdAggregationParam aggregationParam, INativeAd data) {

    }

    /**
     * The isForwardServerError flag is ignored along with code and msg.
     */
    @Override
    public void onError(AdAggregationParam aggregationParam, int code, String msg, boolean isForwardServerError) {

    }

    @Override
    public void onDownloadStatusChanged(int status) {

    }

    /**
     * Ignores the controller, so with this default nothing here confirms or cancels the download;
     * a subclass that needs the dialog must override this.
     */
    @Override
    public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo apkInfo, AdApkDownloadConfirmController controller) {}

    @Override
    public void notifyStartShowAd(AdAggregationParam aggregationParam, INativeAd iNativeAd) {

    }

    @Override
    public void onResult(AdAggregationParam aggregationParam, INativeAd iNativeAd) {

    }

    @Override
    public void onAdExposureFailed(int code, String msg) {

    }
}

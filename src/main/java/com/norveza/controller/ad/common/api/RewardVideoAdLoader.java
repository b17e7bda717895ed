/*
 * Loads reward-video ads for one slot. loadAd checks the listener, the request and the slot id,
 * then hands the request to AdRequester. On success, handleResponse verifies that the response
 * matches the slot and contains videos, then builds the ads passed to the listener. Every listener
 * call goes through DisplayUtils.runOnUiThread. The listener is a field that each loadAd call
 * replaces, so results go to whichever listener is current when the posted Runnable runs.
 */
package com.norveza.controller.ad.common.api;

import android.text.TextUtils;

import com.norveza.controller.ad.common.constant.AdError;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.model.VideoInfo;
import com.norveza.controller.ad.common.request.AdRequester;
import com.norveza.controller.ad.common.utils.DisplayUtils;
import com.norveza.controller.ad.common.utils.log.AppLog;
import com.norveza.controller.ad.common.view.rewardvideo.RewardVideoAd2;
import com.norveza.controller.ad.common.view.rewardvideo.RewardVideoLoadListener;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.typedcallback.TypedCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * 为插槽位请求得激励视频广告
 *
 */

public class RewardVideoAdLoader {

    /**
     * Captured when this class is initialized, so the logs below appear only if debug was enabled
     * through AdSdkConfig2 before this class was first used.
     */
    private static final boolean DEBUG = AdSdkConfig2.DEBUG;

    /**
     * 加载广告
     *
     * @param adSlot   广告请求参数
     * @param listener 激励视频广告加载监听
     */
    public void loadAd(final AdRequest adSlot, RewardVideoLoadListener listener) {
        // A null listener ends the call silently: no request is sent and nothing is reported.
        if (listener == null) {
            return;
        }
        // Stored before the null-request check so that the AD_COMMONADSLOT_IS_NULL error has a
        // listener to reach.
        rewardVideoListener = listener;
        if (adSlot == null) {
            if (DEBUG) {
                AppLog.e("CommonRewardVideoAdNative", "【CommonAPI】【RewardVideo】adSlot is null");
            }
            notifyError(AdError.AD_COMMONADSLOT_IS_NULL.getCode(), AdError.AD_COMMONADSLOT_IS_NULL.getMessage());
            return;
        }

        this.adSlot = adSlot;
        // Captured for the callback so the response is checked against this call's slot, and
        // RewardVideoAd2 is built from this call's request.
        final String slotId = adSlot.getSlotId();
        if (TextUtils.isEmpty(slotId)) {
            if (DEBUG) {
                AppLog.e("CommonRewardVideoAdNative", "【CommonAPI】【RewardVideo】slotId is null");
            }
            notifyError(AdError.AD_SLOTID_IS_EMPTY.getCode(), AdError.AD_SLOTID_IS_EMPTY.getMessage());
            return;
        }
        if (DEBUG) {
            AppLog.d("CommonRewardVideoAdNative", "【CommonAPI】【RewardVideo】starting loadAd, slotId=" + slotId);
        }
        AdRequester.requestAd(adSlot, new TypedCallback<AdInfo2>() {
            @Override
            public void onFailure(HttpException e) {
                // Timeouts are told apart from other failures by the wrapped cause; a null
                // HttpException falls through to AD_HTTP_PROTOCOL_ERROR.
                if (e != null && e.getException() instanceof SocketTimeoutException) {
                    notifyError(AdError.AD_HTTP_PROTOCOL_TIMEOUT.getCode(), AdError.AD_HTTP_PROTOCOL_TIMEOUT.getMessage());
                } else {
                    notifyError(AdError.AD_HTTP_PROTOCOL_ERROR.getCode(), AdError.AD_HTTP_PROTOCOL_ERROR.getMessage());
                }
            }

            @Override
            public void onSuccess(HttpResult<AdInfo2> result) {
                // result.getData() may be null; handleResponse reports that case as
                // AD_RESPONSE_DATA_NULL.
                handleResponse(adSlot, slotId, result.getData());
            }
        });
    }

    private void handleResponse(final AdRequest request, final String slotId, AdInfo2 adInfo) {
        if (adInfo == null) {
            if (DEBUG) {
                AppLog.e("CommonRewardVideoAdNative", "【CommonAPI】【RewardVideo】response data is null, slotId=" + slotId);
            }
            notifyError(AdError.AD_RESPONSE_DATA_NULL.getCode(), AdError.AD_RESPONSE_DATA_NULL.getMessage());
            return;
        }

        final String adCode = adInfo.getAdCode();
        // TextUtils.equals treats two nulls as equal, but slotId is non-empty here, so a null ad
        // code always fails this check.
        if (!TextUtils.equals(slotId, adCode)) {
            if (DEBUG) {
                AppLog.e("CommonRewardVideoAdNative", "【CommonAPI】【RewardVideo】response data slotAdList is null, slotId=" + slotId);
            }
            notifyError(AdError.AD_RESPONSE_DATA_SLOTADLIST_NULL.getCode(), AdError.AD_RESPONSE_DATA_SLOTADLIST_NULL.getMessage());
            return;
        }

        List<VideoInfo> videos = adInfo.getVideos();
        // Images are not considered; a response with images but no videos is rejected.
        if (videos == null || videos.isEmpty()) {
            if (DEBUG) {
                AppLog.e("CommonRewardVideoAdNative", "【CommonAPI】【RewardVideo】destSlotAd is null, slotId=" + slotId);
            }
            notifyError(AdError.AD_RESPONSE_DATA_SLOTAD_NULL.getCode(), AdError.AD_RESPONSE_DATA_SLOTAD_NULL.getMessage());
            return;
        }

        final List<RewardVideoAd2> rewardVideoAds = new ArrayList<>();

        // One RewardVideoAd2 is added for each non-null VideoInfo, and each is built from the same
        // request and the whole adInfo. For example, three entries with one null give a list of
        // two ads built from the same adInfo.
        for (VideoInfo videoInfo : videos) {
            if (videoInfo == null) {
                continue;
            }
            rewardVideoAds.add(new RewardVideoAd2(request, adInfo));
        }

        // 广告已经拿到了，但是解析到Ad类此时出错了
        if (rewardVideoAds.isEmpty()) {
            // This branch is reached when every entry in a non-empty video list is null.
            if (DEBUG) {
                AppLog.e("CommonRewardVideoAdNative", "【CommonAPI】【RewardVideo】rewardVideoAdList is null, slotId=" + slotId);
            }
            notifyError(AdError.AD_RESPONSE_DATA_ADLIST_NULL.getCode(), AdError.AD_RESPONSE_DATA_ADLIST_NULL.getMessage());
            return;
        }
        if (DEBUG) {
            AppLog.d("CommonRewardVideoAdNative", "【CommonAPI】【RewardVideo】rewardVideoAdList is success, slotId=" + slotId);
        }
        // rewardVideoAds is final so the posted Runnable can deliver it after handleResponse
        // returns.
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onRewardVideoAdLoad(rewardVideoAds);
                }
            }
        });
    }

    private AdRequest adSlot;

    private RewardVideoLoadListener rewardVideoListener;

    /**
     * Reads rewardVideoListener when the Runnable runs on the UI thread, so a listener set by a
     * later loadAd receives the error.
     */
    private void notifyError(final int code, final String msg) {
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onError(code, msg);
                }
            }
        });
    }
}

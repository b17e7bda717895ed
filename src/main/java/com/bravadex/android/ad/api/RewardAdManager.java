/*
 * Loads and shows a rewarded video by trying aggregation entries in order until one succeeds.
 * showRewardVideo polls the head of the caller's list and loads that source's SDK, and when the
 * split module is installed it asks the controller to load and show the ad. When an attempt fails
 * and entries remain, showRewardVideo runs again on the shorter list; the last failure is reported
 * as final. Each reward callback reaches the aggregate listener together with the entry that
 * produced it, and the manager keeps no state between calls, so all progress lives in the shared
 * list.
 */
package com.bravadex.android.ad.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bravadex.android.ad.controller.IAdController;
import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.AdConfig;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.export.IRewardVideoAd;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.AdRewardListener;
import com.bravadex.android.ad.listener.AggregateAdRewardListener;
import com.bravadex.android.ad.utils.Utils;
import com.norveza.ad.splash2.AdSourceUtils;
import com.belnotec.adversdk.loader.AdInstallCallback;
import com.belnotec.adversdk.loader.AdSdkLoader;

import java.util.LinkedList;

/**
 * 激励视频广告
 */
public class RewardAdManager {

    private static final String TAG = RewardAdManager.class.getSimpleName();

    /**
     * Debug builds throw on the invalid inputs below; release builds return without any listener
     * call.
     */
    private static final boolean DEBUG = AdConfig.DEBUG;

    /**
     * 加载并展示广告
     */
    public void showRewardVideo(final Context context,
                                final LinkedList<AdAggregationParam> adAggregationParamLinkedList,
                                final AggregateAdRewardListener listener) {
        // A null or empty list and a null listener are rejected before any entry is consumed.
        if (adAggregationParamLinkedList == null || adAggregationParamLinkedList.isEmpty()) {
            if (DEBUG) {
                throw new RuntimeException("【RewardAdManager】adAggregationParamLinkedList size is 0");
            }
            return;
        }
        if (listener == null) {
            if (DEBUG) {
                throw new RuntimeException("【RewardAdManager】listener is null");
            }
            return;
        }
        // Polling removes the entry, so every attempt, including fallbacks started from callbacks,
        // moves along the same list, and the caller's list is shorter afterwards.
        final AdAggregationParam adAggregationParam = adAggregationParamLinkedList.poll();
        if (adAggregationParam == null) {
            if (DEBUG) {
                throw new RuntimeException("【RewardAdManager】adAggregationParam is null");
            }
            return;
        }
        // The source key and slot come from the polled entry and are captured by the callbacks
        // below.
        final int adSourceKey = adAggregationParam.getAdSourceKey();
        final SlotInfo adItem = adAggregationParam.getSlotInfo();
        if (DEBUG) {
            Log.d(TAG, "【RewardVideo】start request " + adSourceKey);
        }
        //开始加载广告
        AdSdkLoader.load(adSourceKey, AdSourceUtils.getAdQTag(adSourceKey), context, new AdInstallCallback() {
            @Override
            public void installSucceed(String moduleClassName, IAdController iAdController) {
                if (DEBUG) {
                    Log.d(TAG, "【RewardVideo】start request " + adSourceKey);
                }
                if (iAdController != null) {
                    if (DEBUG) {
                        Log.d(TAG, "【RewardVideo】" + "AdSourceKey:" + adSourceKey
                                + ", codeId:" + adItem.getSlotId());
                    }
                    // Without the split module, installation is requested and the next entry is
                    // tried without reporting an error for this one; only when none remain is a
                    // final -1 error sent.
                    if (AdSourceUtils.isSplitModuleInstalled(moduleClassName)) {
                        showRewardVideo(iAdController, context, adItem, adAggregationParamLinkedList,
                                listener, adAggregationParam);
                    } else {
                        AdSourceUtils.preInstallSplitModule(moduleClassName);
                        if (adAggregationParamLinkedList.size() > 0) {
                            RewardAdManager.this.showRewardVideo(context, adAggregationParamLinkedList, listener);
                        } else {
                            listener.onError(adAggregationParam, -1,
                                    "ad source module not installed: " + moduleClassName, true);
                        }
                    }
                    // onAdRequest follows either branch, so it can arrive after the fallback
                    // attempt has already started.
                    listener.onAdRequest(adAggregationParam);
                }
            }

            @Override
            public void installFailed(String moduleName, int errorCode, String message) {
                // Example: list [A, B], A fails to install, so onError(A, code, message, false) is
                // sent and B is tried; if B fails as well, onError(B, code, message, true) ends
                // the chain.
                if (adAggregationParamLinkedList.size() > 0) {
                    listener.onError(adAggregationParam, errorCode, message, false);
                    RewardAdManager.this.showRewardVideo(context, adAggregationParamLinkedList, listener);
                } else {
                    listener.onError(adAggregationParam, errorCode, message, true);
                }
            }
        });
    }

    /**
     * 展示广告
     *
     * @param adController                 adController
     * @param context                      context
     * @param adItem                       adItem
     * @param adAggregationParamLinkedList 聚合参数
     * @param listener                     监听事件
     * @param adAggregationParam           adAggregationParam
     */
    private void showRewardVideo(
            final IAdController adController,
            final Context context,
            final SlotInfo adItem,
            final LinkedList<AdAggregationParam> adAggregationParamLinkedList,
            final AggregateAdRewardListener listener,
            final AdAggregationParam adAggregationParam) {
        // The source key is captured only for the debug error message.
        final int adSourceKey = adAggregationParam.getAdSourceKey();
        // The controller gets the fixed id "reward_video" rather than a per-request id, and every
        // callback is forwarded with this attempt's entry.
        adController.showRewardAd(context, adItem, new AdRewardListener() {

            @Override
            public void onVideoComplete() {
                if (DEBUG) {
                    Log.d(TAG, "【RewardVideo】onVideoComplete");
                }
                listener.onVideoComplete(adAggregationParam);
            }

            @Override
            public void onRewardVerify(boolean verify, float amount, String rewardName) {
                if (DEBUG) {
                    Log.d(TAG, "【RewardVideo】onRewardVerify");
                }
                listener.onRewardVerify(adAggregationParam, verify, amount, rewardName);
            }

            @Override
            public void onSkippedVideo() {
                if (DEBUG) {
                    Log.d(TAG, "【RewardVideo】onSkippedVideo");
                }
                listener.onSkippedVideo(adAggregationParam);
            }

            @Override
            public void notifyRewardByClient() {
                if (DEBUG) {
                    Log.d(TAG, "【RewardVideo】onRewardByClient");
                }
                listener.onRewardByClient(adAggregationParam, false);
            }

            @Override
            public void onAdLoad(IRewardVideoAd iRewardVideo) {
                if (DEBUG) {
                    Log.d(TAG, "【RewardVideo】onAdLoad");
                }
                listener.onAdLoad(adAggregationParam, iRewardVideo);
            }

            @Override
            public void onAdShow(View view, IRewardVideoAd iRewardVideo) {
                if (DEBUG) {
                    Log.d(TAG, "【RewardVideo】onAdShow");
                }
                listener.onAdShow(adAggregationParam, view, iRewardVideo);
            }

            @Override
            public void onAdClicked(View view, IRewardVideoAd iRewardVideo) {
                if (DEBUG) {
                    Log.d(TAG, "【RewardVideo】onAdClicked");
                }
                listener.onAdClicked(adAggregationParam, view, iRewardVideo);
            }

            @Override
            public void onAdClosed(IRewardVideoAd iRewardVideo) {
                if (DEBUG) {
                    Log.d(TAG, "【RewardVideo】onAdClosed");
                }
                listener.onAdClosed(adAggregationParam, iRewardVideo);
            }

            @Override
            public void onError(final int code, final String message) {
                // Error handling is posted through Utils.runOnUiThread, so the listener's onError
                // and any next attempt both run from that posted task.
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DEBUG) {
                            Utils.showMessage(context, "RewardVideo:AdSourceKey:"
                                    + adSourceKey + ", errcode:" + code
                                    + ", message:" + message);
                            Log.d(TAG, "【RewardVideo】error " + message);
                        }
                        // The error is final only when the list is empty; otherwise the next
                        // source is tried with the same listener.
                        if (adAggregationParamLinkedList.size() > 0) {
                            listener.onError(adAggregationParam, code, message, false);
                            RewardAdManager.this.showRewardVideo(context, adAggregationParamLinkedList, listener);
                        } else {
                            listener.onError(adAggregationParam, code, message, true);
                        }
                    }
                });
            }

            @Override
            public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo apkInfo, AdApkDownloadConfirmController adApkDownloadConfirmController) {
                if (DEBUG) {
                    Log.d(TAG, "onShowDownloadConfirmDialog");
                }
                listener.onShowDownloadConfirmDialog(activity, apkInfo, adApkDownloadConfirmController);
            }

            @Override
            public void onDownloadStatusChanged(int newStatus) {
                if (DEBUG) {
                    Log.d(TAG, "onDownloadStatusChanged,apkDownloadStatus=" + newStatus);
                }
                listener.onDownloadStatusChanged(newStatus);
            }
        }, "reward_video");
    }

}

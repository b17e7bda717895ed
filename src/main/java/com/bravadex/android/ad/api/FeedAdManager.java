/*
 * Loads native feed ads by trying aggregation entries in order, then shows a loaded ad and tracks
 * its controller from load through display. The public loadFeedAd polls one entry at a time and
 * skips an entry whose exposure or request-success limit is reached. For the rest it either
 * returns a precached ad directly or loads the source SDK and asks that controller for an ad; when
 * an attempt fails and entries remain, it moves on to the rest. A loaded ad's entry and controller
 * are stored under an ad unique id, and showFeedAd moves that controller into a small cache of
 * showing controllers and relays display callbacks. resume, getApkDownloadStatus and destroy act
 * on these stored controllers.
 */
package com.bravadex.android.ad.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.controller.IAdController;
import com.bravadex.android.ad.controller.feed.FeedAdExposureTimesHelper;
import com.bravadex.android.ad.controller.feed.FeedAdRequestTimesHelper;
import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.AdConfig;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.export.INativeAd;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.AggregateAdFeedListener;
import com.bravadex.android.ad.listener.SimpleAdFeedListener;
import com.bravadex.android.ad.listener.SimpleAggregateAdFeedListener;
import com.bravadex.android.ad.utils.MonitorRemovedLruCache;
import com.bravadex.android.ad.utils.Utils;
import com.norveza.ad.splash2.AdSourceUtils;
import com.belnotec.adversdk.loader.AdInstallCallback;
import com.belnotec.adversdk.loader.AdSdkLoader;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedAdManager {

    private static final String TAG = FeedAdManager.class.getSimpleName();
    /**
     * 是否调试模式
     */
    private static final boolean DEBUG = AdConfig.DEBUG;

    /**
     * Aggregation entry of each loaded ad, keyed by ad unique id; showFeedAd and resume return
     * early when the id has no entry here, and destroy clears it.
     */
    private HashMap<String, AdAggregationParam> adAggregationParamHashMap = new HashMap<>();
    /**
     * Controllers whose ad has loaded but not yet been shown, keyed by ad unique id; showFeedAd
     * removes the entry the first time it shows that ad, and destroy destroys whatever is left.
     */
    private final Map<String, IAdController> mAdDataControllerHashMap = new ConcurrentHashMap<>();
    /**
     * Controllers of ads that have been shown; anything this cache removes is destroyed by the
     * listener set in the constructor.
     */
    private final MonitorRemovedLruCache<String, IAdController> mAdShowingControllerLruCache;

    public FeedAdManager() {
        // Created with a size of 2, and every removed value that is a controller is destroyed, so
        // a shown ad's controller stays alive only while the cache still holds it.
        mAdShowingControllerLruCache = new MonitorRemovedLruCache<>(2);
        //设置监听，被移出缓存的对象执行destroy清理
        mAdShowingControllerLruCache.setLruCacheListener(new MonitorRemovedLruCache.LruCacheListener() {
            @Override
            public void onItemRemoved(Object key, Object value) {
                if (value instanceof IAdController) {
                    ((IAdController) value).destroy();
                }
                if (DEBUG) {
                    Log.d(TAG, "onItemRemoved key " + key);
                }
            }
        });
    }

    /**
     * 加载信息流广告，不一定能即时返回
     *
     * @param adAggregationParamLinkedList 聚合参数
     * @param context                      context
     * @param adFeedListener               监听事件
     * @param adUniqueId                   广告位唯一id
     */
    public void loadFeedAd(final LinkedList<AdAggregationParam> adAggregationParamLinkedList,
                           final Context context, final AggregateAdFeedListener adFeedListener,
                           final String adUniqueId) {
        // Each call consumes one entry from the shared list, and every fallback call reuses the
        // same list, listener and adUniqueId, so the caller's list shrinks as attempts fail.
        if (DEBUG) {
            Log.d(TAG, "loadFeedAd adUniqueId " + adUniqueId + ",adAggregationParamLinkedList is "
                    + adAggregationParamLinkedList);
        }
        // An empty list makes no listener call; in release builds it is ignored and only debug
        // builds throw.
        if (adAggregationParamLinkedList.size() > 0) {
            final AdAggregationParam adAggregationParam = adAggregationParamLinkedList.poll();
            // A null head entry ends the chain in release builds without trying later entries or
            // calling the listener.
            if (adAggregationParam == null) {
                if (DEBUG) {
                    Log.d(TAG, "adAggregationParam is null");
                    throw new RuntimeException("adAggregationParam is null");
                }
                return;
            }

            // The limit checks run before the cache check, so even a precached ad is skipped once
            // its slot has reached a limit.
            final SlotInfo adItem = adAggregationParam.getSlotInfo();
            //曝光次数判断
            if (adjustExceedLimitTimes(
                    context,
                    adItem,
                    adAggregationParamLinkedList,
                    adAggregationParam,
                    adFeedListener,
                    adUniqueId
            )) {
                return;
            }

            // When either check trips, it has already reported the error and started the next
            // entry itself, so returning here only stops this attempt.
            if (adjustRequestSuccessTimes(
                    context,
                    adItem,
                    adAggregationParamLinkedList,
                    adAggregationParam,
                    adFeedListener,
                    adUniqueId)
            ) {
                return;
            }

            INativeAd feedAd = adAggregationParam.getFeedAd();
            IAdController adController = adAggregationParam.getAdController();
            if (feedAd != null && adController != null) {//有缓存的广告直接返回，释放引用
                if (DEBUG) {
                    Log.d(TAG, "loadFeedAd cached onResult");
                    Utils.showMessage(context, "命中预缓存信息流 \n AdSourceKey:"
                            + feedAd.getAdSourceKey()
                            + "\n price:" + feedAd.getCodePrice());
                }
                // Clearing both references hands the cached ad over to this load, so a later pass
                // over the same entry goes to the SDK instead of returning it again.
                adAggregationParam.setAdController(null);
                adAggregationParam.setFeedAd(null);

                //双层Map，分别保存参数和controller
                adAggregationParamHashMap.put(feedAd.getAdUniqueId(), adAggregationParam);
                // Both maps are keyed by the ad's own unique id rather than the adUniqueId
                // argument, so showFeedAd must be called with feedAd.getAdUniqueId() for a cached
                // ad.
                mAdDataControllerHashMap.put(feedAd.getAdUniqueId(), adController);

                // The cached path calls onResult synchronously and neither calls onAdRequest nor
                // records a request success.
                adFeedListener.onResult(adAggregationParam, feedAd);
                return;
            }

            //加载sdk
            final int adSourceKey = adAggregationParam.getAdSourceKey();
            if (DEBUG) {
                Log.d(TAG, "loadFeedAd request " + adSourceKey);
            }
            // The install callback can arrive later; each branch below either finishes the chain
            // or recurses on the remaining entries.
            AdSdkLoader.load(adSourceKey, AdSourceUtils.getAdQTag(adSourceKey),
                    context, new AdInstallCallback() {
                        @Override
                        public void installSucceed(String moduleClassName, IAdController iAdController) {
                            if (iAdController != null) {
                                if (DEBUG) {
                                    Utils.showMessage(context, "正常加载信息流\n Feed" + ":AdSourceKey:"
                                            + adSourceKey + "\n codeId:"
                                            + adItem.getSlotId());
                                    Log.d(TAG, "【Feed Ad】request " + "AdSourceKey:" + adSourceKey + ", codeId:" + adItem.getSlotId());
                                }
                                // Only an installed split module is asked for an ad; otherwise the
                                // module is requested to install and this entry is skipped with no
                                // error, unless it was the last, which ends with a final -1 error.
                                if (AdSourceUtils.isSplitModuleInstalled(moduleClassName)) {
                                    loadFeedAd(iAdController, context, adItem,
                                            adAggregationParamLinkedList, adFeedListener, adUniqueId, adAggregationParam);
                                } else {
                                    AdSourceUtils.preInstallSplitModule(moduleClassName);
                                    if (adAggregationParamLinkedList.size() > 0) {
                                        loadFeedAd(adAggregationParamLinkedList, context, adFeedListener, adUniqueId);
                                    } else {
                                        adFeedListener.onError(adAggregationParam, -1,
                                                "ad source module not installed: " + moduleClassName, true);
                                    }
                                }
                                // onAdRequest is reported in both branches, after this entry's
                                // load or the fallback to the next entry has already been started.
                                adFeedListener.onAdRequest(adAggregationParam);
                            }
                        }

                        @Override
                        public void installFailed(String moduleName, int errorCode, String message) {
                            // With entries left, a non-final error is reported and the next entry
                            // is tried; otherwise the loader's code and message become the final
                            // error.
                            if (adAggregationParamLinkedList.size() > 0) {
                                adFeedListener.onError(adAggregationParam, errorCode, message, false);
                                loadFeedAd(adAggregationParamLinkedList, context, adFeedListener, adUniqueId);
                            } else {
                                adFeedListener.onError(adAggregationParam, errorCode, message, true);
                            }
                        }
                    });
        } else {
            if (DEBUG) {
                throw new RuntimeException("adAggregationParamLinkedList size is 0");
            }
        }
    }

    /**
     * Asks a loaded SDK controller for an ad for the slot and feeds the result into the manager's
     * maps, the aggregate listener and the request-success counter; an error continues down the
     * same shared list.
     */
    private void loadFeedAd(final IAdController adController, final Context context, SlotInfo adItem,
                            final LinkedList<AdAggregationParam> adAggregationParamLinkedList,
                            final AggregateAdFeedListener adFeedListener,
                            final String adUniqueId,
                            final AdAggregationParam adAggregationParam
    ) {
        adController.loadFeedAd(context, adItem, new SimpleAdFeedListener() {
            @Override
            public void onResult(INativeAd iNativeAd) {
                if (DEBUG) {
                    Log.d(TAG, "loadFeedAd onResult");
                }
                // Stored under the adUniqueId argument, so a later successful load for the same id
                // replaces this entry.
                adAggregationParamHashMap.put(adUniqueId, adAggregationParam);
                IAdController previousController = mAdDataControllerHashMap.put(adUniqueId, adController);
                // An unshown controller already stored for this id is destroyed when replaced; the
                // identity check keeps the controller just stored from being destroyed when the
                // same one loads again.
                if (previousController != null && previousController != adController) {
                    previousController.destroy();
                }
                // The listener is told first, then the success is recorded under the entry's third
                // code id together with the slot's request-success limit.
                adFeedListener.onResult(adAggregationParam, iNativeAd);
                FeedAdRequestTimesHelper.Companion.onAdRequestSuccess(
                        context,
                        adAggregationParam.getThirdCodeId(),
                        adAggregationParam.getSlotInfo().getRequestSuccessLimit()
                );
            }

            @Override
            public void onError(int errorCode, String message) {
                if (DEBUG) {
                    Log.d(TAG, "loadFeedAd onError, errorCode is " + errorCode);
                }
                // The last argument of onError tells the caller whether the chain is over: false
                // while entries remain and another is tried, true once the list is empty.
                if (adAggregationParamLinkedList.size() > 0) {
                    adFeedListener.onError(adAggregationParam, errorCode, message, false);
                    loadFeedAd(adAggregationParamLinkedList, context, adFeedListener, adUniqueId);
                } else {
                    adFeedListener.onError(adAggregationParam, errorCode, message, true);
                }
            }
        }, adUniqueId);
    }

    /**
     * Returns true when the slot's exposure limit is positive and reached; in that case it has
     * already reported error -10006 and, if entries remain, started loading the next one. A limit
     * of zero or less turns the check off.
     */
    private boolean adjustExceedLimitTimes(
            final Context context,
            final SlotInfo adItem,
            final LinkedList<AdAggregationParam> adAggregationParamLinkedList,
            final AdAggregationParam adAggregationParam,
            final AggregateAdFeedListener adFeedListener,
            final String adUniqueId
    ) {
        int dailyTimes = adItem.getExposureLimit();
        if (dailyTimes > 0) {
            String adId = adItem.getSlotId();
            if (FeedAdExposureTimesHelper.Companion.adjustExceedTimes(context, adId, dailyTimes)) {
                String message = "exceed max limit, limit times=" + dailyTimes;
                // Example: list [A, B] polled to A, A's limit is 3 and reached, so onError(A,
                // -10006, "exceed max limit, limit times=3", false) is sent and B is tried; had A
                // been the last entry, the same error would be final.
                if (adAggregationParamLinkedList.size() > 0) {
                    adFeedListener.onError(adAggregationParam, -10006, message, false);
                    loadFeedAd(adAggregationParamLinkedList, context, adFeedListener, adUniqueId);
                } else {
                    adFeedListener.onError(adAggregationParam, -10006, message, true);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 展示信息广告
     *
     * @param context               context
     * @param adView                广告容器
     * @param diskFileView          广告视图
     * @param aggregateAdFeedListener 监听事件
     * @param adUniqueId            广告位唯一id
     */
    public void showFeedAd(final Context context, final ViewGroup adView,
                           final View diskFileView, final SimpleAggregateAdFeedListener aggregateAdFeedListener,
                           final String adUniqueId) {
        // Needs an earlier successful load for adUniqueId; without one, it returns without any
        // listener call, and only debug builds throw.
        if (DEBUG) {
            Log.d(TAG, "showFeedAd adUniqueId " + adUniqueId);
        }
        final AdAggregationParam adAggregationParam = adAggregationParamHashMap.get(adUniqueId);
        if (adAggregationParam == null) {
            if (DEBUG) {
                throw new RuntimeException("adAggregationParam data error");
            }
            return;
        }
        // A newly loaded controller is moved from the loaded map into the showing cache. Later
        // calls for the same id find it there and refresh its LRU position.
        IAdController adController = mAdDataControllerHashMap.remove(adUniqueId);
        // Putting a controller into the showing cache may push an older shown controller out, and
        // the cache listener then destroys it.
        if (adController != null) {
            mAdShowingControllerLruCache.put(adUniqueId, adController);
        } else {
            adController = mAdShowingControllerLruCache.get(adUniqueId);
        }
        // When no controller is found in either store, nothing is shown and no listener call is
        // made outside debug builds.
        if (adController != null) {
            // Each ad callback is forwarded together with this id's aggregation entry, while the
            // exposure-failure and download callbacks are forwarded without it.
            adController.showFeedAd(context, adView, diskFileView, new SimpleAdFeedListener() {

                @Override
                public void onAdExposureFailed(int errorCode, String msg) {
                    if (DEBUG) {
                        Log.d(TAG, "onAdExposureFailed code=" + errorCode);
                    }
                    aggregateAdFeedListener.onAdExposureFailed(errorCode, msg);
                }

                @Override
                public void onShowDownloadConfirmDialog(Activity activity
                        , AdApkInfo apkInfo, AdApkDownloadConfirmController adApkDownloadConfirmController) {
                    if (DEBUG) {
                        Log.d(TAG, "onShowDownloadConfirmDialog");
                    }
                    aggregateAdFeedListener.onShowDownloadConfirmDialog(activity, apkInfo, adApkDownloadConfirmController);
                }

                @Override
                public void onDownloadStatusChanged(int newStatus) {
                    if (DEBUG) {
                        Log.d(TAG, "onDownloadStatusChanged,apkDownloadStatus=" + newStatus);
                    }
                    aggregateAdFeedListener.onDownloadStatusChanged(newStatus);
                }

                @Override
                public void notifyStartShowAd(INativeAd iNativeAd) {
                    aggregateAdFeedListener.notifyStartShowAd(adAggregationParam, iNativeAd);
                }

                @Override
                public void onAdShow(View view, INativeAd iNativeAd) {
                    if (DEBUG) {
                        Utils.showMessage(context, "信息流曝光 adSourceKey: " + iNativeAd.getAdSourceKey());
                    }
                    aggregateAdFeedListener.onAdShow(adAggregationParam, view, iNativeAd);
                    // Exposure is counted only when the entry has slot info, under its third code
                    // id together with the slot's exposure limit.
                    if (adAggregationParam.getSlotInfo() != null) {
                        FeedAdExposureTimesHelper.Companion.onAdExposure(
                                context,
                                adAggregationParam.getThirdCodeId(),
                                adAggregationParam.getSlotInfo().getExposureLimit()
                        );
                    }
                }

                @Override
                public void onAdClicked(View view, INativeAd iNativeAd) {
                    aggregateAdFeedListener.onAdClicked(adAggregationParam, view, iNativeAd);
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Display errors are always final, since no fallback to another entry happens
                    // once an ad is being shown.
                    aggregateAdFeedListener.onError(adAggregationParam, errorCode, message, true);
                }

                @Override
                public void onVideoStart() {
                    aggregateAdFeedListener.onVideoStart(adAggregationParam);
                }

                @Override
                public void onVideoResume() {
                    aggregateAdFeedListener.onVideoResume(adAggregationParam);
                }

                @Override
                public void onVideoPause() {
                    aggregateAdFeedListener.onVideoPause(adAggregationParam);
                }

                @Override
                public void onVideoError(int errorCode, String msg) {
                    aggregateAdFeedListener.onVideoError(adAggregationParam, errorCode, msg);
                }

                @Override
                public void onVideoCompleted() {
                    aggregateAdFeedListener.onVideoCompleted(adAggregationParam);
                }

                @Override
                public void onVideoStop() {
                    aggregateAdFeedListener.onVideoStop(adAggregationParam);
                }
            }, adUniqueId);
        } else {
            if (DEBUG) {
                throw new RuntimeException("adController is null");
            }
        }
    }

    /**
     * Looks only in the showing cache, keyed by the ad's own unique id, so an ad that is loaded
     * but not yet shown, or no longer cached, returns 0.
     */
    public int getApkDownloadStatus(INativeAd iNativeAd) {
        IAdController adController = mAdShowingControllerLruCache.get(iNativeAd.getAdUniqueId());
        if (adController != null) {
            return adController.getApkDownloadStatus(iNativeAd);
        }
        return 0;
    }

    /**
     * 恢复广告
     *
     * @param adUniqueId 广告位唯一id
     */
    public void resume(String adUniqueId) {
        // Resumes only a controller in the showing cache, and only while the id still has an
        // aggregation entry; after destroy neither exists, so this does nothing.
        AdAggregationParam adAggregationParam = adAggregationParamHashMap.get(adUniqueId);
        if (adAggregationParam == null) {
            return;
        }

        IAdController adController = mAdShowingControllerLruCache.get(adUniqueId);
        if (adController != null) {
            adController.resume();
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Tears down all state: entries are dropped, unshown and shown controllers are destroyed,
        // and both stores are emptied, so a later showFeedAd or resume for an old id returns
        // early.
        adAggregationParamHashMap.clear();

        if (!mAdDataControllerHashMap.isEmpty()) {
            Collection<IAdController> adControllers = mAdDataControllerHashMap.values();
            for (IAdController controller : adControllers) {
                if (controller != null) {
                    controller.destroy();
                }
            }
            mAdDataControllerHashMap.clear();
        }

        // Shown controllers are destroyed by iterating a snapshot of the cache, and evictAll then
        // empties the cache itself.
        Map<String, IAdController> lruCacheMap = mAdShowingControllerLruCache.snapshot();
        if (lruCacheMap != null && !lruCacheMap.isEmpty()) {
            Collection<IAdController> adControllers = lruCacheMap.values();
            for (IAdController controller : adControllers) {
                if (controller != null) {
                    controller.destroy();
                }
            }
            lruCacheMap.clear();
        }
        mAdShowingControllerLruCache.evictAll();
    }

    /**
     * Works like adjustExceedLimitTimes but for the slot's request-success limit, reporting code
     * -10008; successes are recorded by the SDK load path's onResult.
     */
    private boolean adjustRequestSuccessTimes(
            final Context context,
            final SlotInfo adItem,
            final LinkedList<AdAggregationParam> adAggregationParamLinkedList,
            final AdAggregationParam adAggregationParam,
            final AggregateAdFeedListener adFeedListener,
            final String adUniqueId
    ) {
        int requestSuccessLimit = adItem.getRequestSuccessLimit();
        if (requestSuccessLimit > 0) {
            String adId = adItem.getSlotId();
            // Example: a limit of 5 already reached gives the message "feed ad request success
            // limit, limit times=5", and the next entry is tried if one remains.
            if (FeedAdRequestTimesHelper.Companion.adjustExceedTimes(context, adId, requestSuccessLimit)) {
                String message = "feed ad request success limit, limit times=" + requestSuccessLimit;
                if (adAggregationParamLinkedList.size() > 0) {
                    adFeedListener.onError(adAggregationParam, -10008, message, false);
                    loadFeedAd(adAggregationParamLinkedList, context, adFeedListener, adUniqueId);
                } else {
                    adFeedListener.onError(adAggregationParam, -10008, message, true);
                }
                return true;
            }
        }
        return false;
    }
}

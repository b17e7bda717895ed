/*
 * Runs banner ads through a fallback chain. loadBannerAd takes an ordered list of aggregation
 * params and skips entries over their exposure or request-success limits. It then uses a precached
 * ad if one is present; otherwise it installs a controller for the ad source and loads through it,
 * moving on to the next entry after any failure. A successful load stores the param and its
 * controller under a unique id. showBannerAd then moves that controller into a one-entry showing
 * cache and forwards its callbacks with the param attached. onResume, reuse and download-status
 * queries read only the showing cache, and destroy releases both controller stores.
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
import com.bravadex.android.ad.data.FeedAd;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.export.INativeAd;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.AggregateAdFeedListener;
import com.bravadex.android.ad.listener.SimpleAdFeedListener;
import com.bravadex.android.ad.listener.SimpleAggregateAdFeedListener;
import com.bravadex.android.ad.utils.MonitorRemovedLruCache;
import com.bravadex.android.ad.utils.Utils;
import com.norveza.ad.splash2.AdSourceUtils;
import com.belnotec.adversdk.loader.AdControllerInstallCallback;
import com.belnotec.adversdk.loader.IAdControllerFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Banner Ad Manager
 */
public class BannerAdManager {
    private static final String TAG = "BannerAdManager";
    /**
     * In debug builds this flag turns on logs and toast messages, and makes bad state throw
     * instead of returning quietly.
     */
    private static final boolean DEBUG = AdConfig.DEBUG;
    /**
     * Key：广告唯一标识
     */
    private HashMap<String, AdAggregationParam> adAggregationParamHashMap = new HashMap<>();
    /**
     * Key:广告唯一标识
     */
    private final Map<String, IAdController> mAdDataControllerHashMap = new ConcurrentHashMap<>();
    /**
     * key:广告唯一标识
     */
    private final Map<String, INativeAd> mAdUniqueIdToNativeAdMap = new ConcurrentHashMap<>();

    /**
     * 正在展示的Ad
     * key:广告唯一标识
     */
    private final MonitorRemovedLruCache<String, IAdController> mAdShowingControllerLruCache
            = new MonitorRemovedLruCache<>(1);

    /**
     * The showing cache holds one entry, and its listener destroys any controller the cache
     * reports as removed, so the showing ad's controller is released there rather than by callers.
     */
    public BannerAdManager() {
        mAdShowingControllerLruCache.setLruCacheListener(new MonitorRemovedLruCache.LruCacheListener() {
            @Override
            public void onItemRemoved(Object key, Object value) {
                // The listener gets untyped values, so the check keeps destroy from being called
                // on anything that is not a controller.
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
     * 展示Banner广告
     */
    public void showBannerAd(final Context context, ViewGroup parentFrameLayout, View renderView,
                             final SimpleAggregateAdFeedListener simpleAdFeedListener, String adUniqueId) {
        if (DEBUG) {
            Log.d(TAG, "showBannerAd adUniqueId " + adUniqueId);
        }
        // A param is stored only by a successful load (a precache hit or onResult), so showing an
        // id that has not finished loading ends here: it throws in debug builds and returns
        // without any callback otherwise.
        final AdAggregationParam adAggregationParam = adAggregationParamHashMap.get(adUniqueId);
        if (adAggregationParam == null) {
            String errorInfo = "adAggregationParam data error";
            if (DEBUG) {
                throw new RuntimeException(errorInfo);
            } else {
                return;
            }
        }
        // The showing cache is checked first so a repeated show of the same id reuses the
        // controller already moved there. On a first show the controller is taken from the loaded
        // map and removed from it, so destroy never reaches it through both structures.
        IAdController controller = mAdShowingControllerLruCache.get(adUniqueId);
        if (controller == null) {
            controller = mAdDataControllerHashMap.get(adUniqueId);
            if (controller != null) {
                mAdShowingControllerLruCache.put(adUniqueId, controller);
                mAdDataControllerHashMap.remove(adUniqueId);
            }
        }
        if (controller != null) {
            // The wrapper adapts the controller's plain callbacks to the aggregate listener,
            // adding the stored param to start, show and click events.
            controller.showFeedAd(context, parentFrameLayout, renderView, new SimpleAdFeedListener() {

                @Override
                public void notifyStartShowAd(INativeAd data) {
                    simpleAdFeedListener.notifyStartShowAd(adAggregationParam, data);
                }

                @Override
                public void onAdExposureFailed(int errorCode, String message) {
                    simpleAdFeedListener.onAdExposureFailed(errorCode, message);
                }

                @Override
                public void onAdShow(View view, INativeAd data) {
                    if (DEBUG) {
                        Utils.showMessage(context, "底部banner曝光 adSourceKey:" + data.getAdSourceKey() + ",codeId:" + adAggregationParam.getThirdCodeId());
                    }
                    if (DEBUG) {
                        Log.d(TAG, "【Banner Ad】onAdShow adSourceKey:" + data.getAdSourceKey() + ",codeId:" + adAggregationParam.getThirdCodeId());
                    }
                    simpleAdFeedListener.onAdShow(adAggregationParam, view, data);
                    //记录广告展示次数
                    if (adAggregationParam.getSlotInfo() != null) {
                        // An exposure is counted only when slot info exists; the count is keyed by
                        // third code id and later checked by adjustExceedLimitTimes before
                        // loading.
                        FeedAdExposureTimesHelper.Companion.onAdExposure(context,
                                adAggregationParam.getThirdCodeId(),
                                adAggregationParam.getSlotInfo().getExposureLimit());
                    }
                }

                @Override
                public void onAdClicked(View view, INativeAd data) {
                    if (DEBUG) {
                        Log.d(TAG, "【Banner Ad】onAdClicked adSourceKey:" + data.getAdSourceKey() + ",codeId:" + adAggregationParam.getThirdCodeId());
                    }
                    simpleAdFeedListener.onAdClicked(adAggregationParam, view, data);
                }

                @Override
                public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo info, AdApkDownloadConfirmController confirmController) {
                    if (DEBUG) {
                        Log.d(TAG, "onShowDownloadConfirmDialog");
                    }
                    simpleAdFeedListener.onShowDownloadConfirmDialog(activity, info, confirmController);
                }

                @Override
                public void onDownloadStatusChanged(int apkDownloadStatus) {
                    if (DEBUG) {
                        Log.d(TAG, "onDownloadStatusChanged,apkDownloadStatus=" + apkDownloadStatus);
                    }
                    simpleAdFeedListener.onDownloadStatusChanged(apkDownloadStatus);
                }
            }, adUniqueId);
        } else {
            // In release builds a missing controller does nothing, and the caller's listener
            // receives no callback.
            if (DEBUG) {
                throw new RuntimeException("adController is null");
            }
        }
    }

    /**
     * 加载banner广告，失败时递归加载下一个广告
     */
    public void loadBannerAd(final LinkedList<AdAggregationParam> adAggregationParamLinkedList,
                             final Context context,
                             final AggregateAdFeedListener aggregateAdFeedListener,
                             String adUniqueId) {
        final String logPrefix = "【Banner Ad】";
        // An empty list throws in debug and otherwise returns silently. Internal recursion checks
        // the size first, so only an outside call with an empty list normally reaches this branch.
        if (adAggregationParamLinkedList.size() > 0) {
            // poll removes the head, so each call uses up one entry of a list that is shared
            // across the recursion and the async callbacks. For example, with [A, B, C]: A is over
            // its exposure limit, giving onError(A, -10006, false) and a recursion on [B, C]. B's
            // install fails, giving onError(B, false) and a recursion on [C]. C's load fails,
            // giving onError(C, true).
            final AdAggregationParam adAggregationParam = adAggregationParamLinkedList.poll();
            if (adAggregationParam == null) {
                String errorInfo = "adAggregationParam is null";
                if (DEBUG) {
                    Log.d(TAG, logPrefix + errorInfo);
                    throw new RuntimeException(errorInfo);
                }
                return;
            }
            final SlotInfo adItem = adAggregationParam.getSlotInfo();

            //广告展示次数已经达到上限
            if (adjustExceedLimitTimes(context, adItem, adAggregationParamLinkedList,
                    adAggregationParam, aggregateAdFeedListener, adUniqueId)) {
                // Each limit helper has already reported the error and, if entries remain, started
                // the next one, so returning here stops work on this entry.
                return;
            }
            //广告请求成功次数达到上限，返回-10008错误码
            if (adjustRequestSuccessTimes(context, adItem, adAggregationParamLinkedList,
                    adAggregationParam, aggregateAdFeedListener, adUniqueId)) {
                return;
            }

            INativeAd feedAd = adAggregationParam.getFeedAd();
            IAdController adController = adAggregationParam.getAdController();
            // A precache hit needs both the ad and its controller on the param; if either is
            // missing, the normal install path is used.
            if (feedAd != null && adController != null) {
                //命中预缓存
                if (DEBUG) {
                    Log.d(TAG, "loadBannerAd cached onResult");
                    Utils.showMessage(context, "命中预缓存Banner \n AdSourceKey:"
                            + feedAd.getAdSourceKey() + "\n price:" + feedAd.getCodePrice());
                }
                // Clearing both fields makes the cached ad usable once; any later pass over this
                // param takes the install route.
                adAggregationParam.setAdController(null);
                adAggregationParam.setFeedAd(null);
                // Both maps are keyed by the cached ad's own unique id, not the adUniqueId
                // argument, so showBannerAd must be called with that id.
                adAggregationParamHashMap.put(feedAd.getAdUniqueId(), adAggregationParam);
                mAdDataControllerHashMap.put(feedAd.getAdUniqueId(), adController);
                aggregateAdFeedListener.onResult(adAggregationParam, feedAd);
                return;
            }

            //正常无缓存时，递归加载广告
            final int adSourceKey = adAggregationParam.getAdSourceKey();
            // The controller is obtained asynchronously per ad source, and everything after this
            // call runs inside the callback.
            IAdControllerFactory.install(adSourceKey,
                    AdSourceUtils.getAdQTag(adSourceKey), context, new AdControllerInstallCallback() {
                        @Override
                        public void installSucceed(String sourceName, IAdController adController) {
                            // If the controller is null, nothing is reported, not even
                            // onAdRequest.
                            if (adController != null) {
                                if (DEBUG) {
                                    Utils.showMessage(context, "正常加载banner\n Banner:AdSourceKey:" + adSourceKey + "\n codeId:" + adItem.getSlotId());
                                    Log.d(TAG, logPrefix + "request AdSourceKey:" + adSourceKey + ", codeId:" + adItem.getSlotId());
                                }

                                // The load happens only when the source's split module is already
                                // installed. Otherwise installation is started for later use, and
                                // this request falls back to the next entry.
                                if (AdSourceUtils.isSplitModuleInstalled(sourceName)) {
                                    //广告模块已安装，加载广告
                                    loadBannerAd(adController, context, adItem, adAggregationParamLinkedList,
                                            aggregateAdFeedListener, adUniqueId, adAggregationParam);
                                } else {
                                    AdSourceUtils.preInstallSplitModule(sourceName);

                                    //降级处理
                                    if (adAggregationParamLinkedList.size() > 0) {
                                        loadBannerAd(adAggregationParamLinkedList, context,
                                                aggregateAdFeedListener, adUniqueId);
                                    } else {
                                        // When no entries remain, the missing module is reported
                                        // with code -1 and the final flag set.
                                        aggregateAdFeedListener.onError(adAggregationParam, -1,
                                                "ad source module not installed: " + sourceName, true);
                                    }
                                }
                                // onAdRequest fires for every non-null controller, including when
                                // the module was missing and the chain moved on.
                                aggregateAdFeedListener.onAdRequest(adAggregationParam);
                            }
                        }

                        @Override
                        public void installFailed(String sourceName, int errorCode, String errorMessage) {
                            // The size is read after poll, so zero means this was the last entry
                            // and the error is reported as final.
                            final boolean isLastAdParam = adAggregationParamLinkedList.size() <= 0;
                            if (!isLastAdParam) {
                                aggregateAdFeedListener.onError(
                                        adAggregationParam, errorCode, errorMessage,
                                        false);
                                //continue loading Ad.
                                loadBannerAd(adAggregationParamLinkedList, context,
                                        aggregateAdFeedListener, adUniqueId);
                            } else {
                                aggregateAdFeedListener.onError(
                                        adAggregationParam, errorCode, errorMessage,
                                        true);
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
     * Performs the real request with an installed controller. Unlike a precache hit, a success
     * here is registered under the adUniqueId argument.
     */
    private void loadBannerAd(final IAdController adController, final Context context, final SlotInfo adItem,
                              final LinkedList<AdAggregationParam> adAggregationParamLinkedList,
                              final AggregateAdFeedListener aggregateAdFeedListener, final String adUniqueId,
                              final AdAggregationParam adAggregationParam) {
        final int adSourceKey = adAggregationParam.getAdSourceKey();
        // adUniqueId is passed to the controller along with the slot info and listener.
        adController.loadBannerAd(context, adItem, new SimpleAdFeedListener() {
            @Override
            public void onResult(INativeAd data) {
                if (DEBUG) {
                    Log.d(TAG, "【Banner Ad】onBannerAdLoad,AdSourceKey:" + adSourceKey + ", codeId:" + adItem.getSlotId());
                }
                // The controller and param are stored before onResult so that a show started from
                // inside the listener finds them.
                mAdDataControllerHashMap.put(adUniqueId, adController);
                adAggregationParamHashMap.put(adUniqueId, adAggregationParam);
                // After the listener is notified, the success is counted against the slot's
                // request-success limit, which adjustRequestSuccessTimes checks on later loads.
                aggregateAdFeedListener.onResult(adAggregationParam, data);

                //广告请求成功次数更新
                FeedAdRequestTimesHelper.Companion.onAdRequestSuccess(context,
                        adAggregationParam.getThirdCodeId(), adAggregationParam.getSlotInfo().getRequestSuccessLimit());
            }

            @Override
            public void onError(final int errCode, final String message) {
                // Error handling is posted to the UI thread, so fallback recursion and listener
                // error callbacks run there whatever thread the controller reports on.
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DEBUG) {
                            Utils.showMessage(context,
                                    "Banner:AdSourceKey:" + adSourceKey + ", errcode:" + errCode + ", message:" + message);

                            Log.d(TAG, "【Banner Ad】 error,AdSourceKey:" + adSourceKey
                                    + ", codeId:" + adItem.getSlotId() + ", errcode:" + errCode + ", message:" + message);
                        }
                        // The entries left after poll decide whether this error is final or
                        // whether loading continues with the next param.
                        final boolean isLastAdParam = adAggregationParamLinkedList.size() <= 0;
                        if (!isLastAdParam) {
                            aggregateAdFeedListener.onError(adAggregationParam, errCode, message, false);
                            //continue loading Ad.
                            loadBannerAd(adAggregationParamLinkedList, context, aggregateAdFeedListener, adUniqueId);
                        } else {
                            aggregateAdFeedListener.onError(adAggregationParam, errCode, message, true);
                        }
                    }
                });
            }
        }, adUniqueId);
    }

    /**
     * 广告展示次数已经达到上限
     */
    private boolean adjustExceedLimitTimes(Context context,
                                           SlotInfo adItem,
                                           LinkedList<AdAggregationParam> adAggregationParamLinkedList,
                                           AdAggregationParam adAggregationParam,
                                           AggregateAdFeedListener aggregateAdFeedListener,
                                           String adUniqueId) {
        // An exposure limit of zero or less turns the check off, and the entry goes on to the
        // request-success check.
        int exceedTimes = adItem.getExposureLimit();
        if (exceedTimes > 0) {
            // The helper compares the exposures recorded for this slot id against the limit and
            // returns true when the entry must be skipped.
            if (FeedAdExposureTimesHelper.Companion.adjustExceedTimes(context, adItem.getSlotId(), exceedTimes)) {
                //广告展示次数已经达到上限
                String errorInfo = "banner exceed max limit, limit times=" + exceedTimes;
                // The error code is -10006. When other entries remain, the error is non-final and
                // the next entry is loaded right away.
                final boolean isLastAdParam = adAggregationParamLinkedList.size() <= 0;
                if (!isLastAdParam) {
                    aggregateAdFeedListener.onError(adAggregationParam,
                            -10006, errorInfo,
                            false);
                    loadBannerAd(adAggregationParamLinkedList, context, aggregateAdFeedListener, adUniqueId);
                } else {
                    aggregateAdFeedListener.onError(adAggregationParam,
                            -10006, errorInfo,
                            true);
                }
                // Returning true tells loadBannerAd that the entry was consumed and the chain has
                // already been handled.
                return true;
            }
        }
        return false;
    }

    /**
     * Resumes only an ad that is both known by param and currently in the showing cache; a loaded
     * but not yet shown controller is left as it is.
     */
    public void onResume(String adUniqueId) {
        AdAggregationParam adParam = adAggregationParamHashMap.get(adUniqueId);
        if (adParam == null) {
            return;
        }
        IAdController adController = mAdShowingControllerLruCache.get(adUniqueId);
        if (adController != null) {
            adController.resume();
        }
    }

    /**
     * 销毁方法
     */
    public void destroy() {
        // Params are cleared first so that showBannerAd and onResume return early after destroy.
        adAggregationParamHashMap.clear();
        if (!mAdDataControllerHashMap.isEmpty()) {
            for (IAdController adController : mAdDataControllerHashMap.values()) {
                if (adController != null) {
                    adController.destroy();
                }
            }
            mAdDataControllerHashMap.clear();
        }

        // The snapshot lets the code go over the showing controllers without changing the cache
        // while iterating; each one is destroyed here.
        Map<String, IAdController> adControllerMap = mAdShowingControllerLruCache.snapshot();
        if (adControllerMap != null && !adControllerMap.isEmpty()) {
            for (IAdController adController : adControllerMap.values()) {
                if (adController != null) {
                    adController.destroy();
                }
            }
            adControllerMap.clear();
        }

        // Empties the showing cache after its controllers were destroyed above.
        mAdShowingControllerLruCache.evictAll();
    }

    /**
     * Rebuilds a displayable item through the showing controller for the ad's unique id. The cast
     * means nativeAd must be a FeedAd. Returns null when the input is null or the ad is not
     * currently showing.
     */
    public FeedAd getReUseFeedAdItem(Context context, INativeAd nativeAd) {
        if (nativeAd == null) {
            return null;
        }
        String mAdUniqueId = nativeAd.getAdUniqueId();
        IAdController adController = mAdShowingControllerLruCache.get(mAdUniqueId);
        if (adController != null) {
            return adController.reBuildFeedAdItem(context, (FeedAd) nativeAd);
        }
        return null;
    }

    /**
     * 获取下载状态
     */
    public int getApkDownloadStatus(INativeAd nativeAd) {
        // Asks the showing controller for the ad's download status; 0 is returned when no
        // controller is showing that ad.
        String mAdUniqueId = nativeAd.getAdUniqueId();
        IAdController adController = mAdShowingControllerLruCache.get(mAdUniqueId);
        if (adController != null) {
            return adController.getApkDownloadStatus(nativeAd);
        }
        return 0;
    }

    /**
     * 广告请求成功次数达到上限，返回-10008错误码
     */
    private boolean adjustRequestSuccessTimes(Context context,
                                              SlotInfo adItem,
                                              LinkedList<AdAggregationParam> adAggregationParamLinkedList,
                                              AdAggregationParam adAggregationParam,
                                              AggregateAdFeedListener aggregateAdFeedListener,
                                              String adUniqueId) {
        // Same pattern as the exposure check, but against the request-success count: a limit of
        // zero or less disables it, and a hit is reported with -10008.
        int exceedTimes = adItem.getRequestSuccessLimit();
        if (exceedTimes > 0) {
            // The helper counts successful requests for this slot id, the counter that the private
            // loadBannerAd increments on onResult.
            if (FeedAdRequestTimesHelper.Companion.adjustExceedTimes(context, adItem.getSlotId(), exceedTimes)) {
                //广告请求成功次数已经达到上限
                String errorInfo = "banner request success limit, limit times=" + exceedTimes;
                final boolean isLastAdParam = adAggregationParamLinkedList.size() <= 0;
                if (!isLastAdParam) {
                    aggregateAdFeedListener.onError(adAggregationParam,
                            -10008,
                            errorInfo,
                            false);
                    loadBannerAd(adAggregationParamLinkedList, context, aggregateAdFeedListener, adUniqueId);
                } else {
                    aggregateAdFeedListener.onError(adAggregationParam,
                            -10008,
                            errorInfo,
                            true);
                }
                // True means the error was reported and the chain continued or ended, so the
                // caller must stop this entry.
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the ad by id from the values recorded through onAdLoad. If none was recorded, the
     * controller is handed null.
     */
    public INativeAd getReUseFeedAdItem(Context context, String adUniqueId) {
        IAdController adController = mAdShowingControllerLruCache.get(adUniqueId);
        if (adController != null) {
            // The stored INativeAd is cast to FeedAd, so only FeedAd instances may be recorded for
            // ids that are reused here.
            return adController.reBuildFeedAdItem(context,
                    (FeedAd) mAdUniqueIdToNativeAdMap.get(adUniqueId));
        }
        return null;
    }

    /**
     * Records the native ad for an id so that getReUseFeedAdItem(Context, String) can rebuild it
     * later; a second call with the same id replaces the earlier ad.
     */
    public void onAdLoad(String adUniqueId, INativeAd data) {
        mAdUniqueIdToNativeAdMap.put(adUniqueId, data);
    }
}

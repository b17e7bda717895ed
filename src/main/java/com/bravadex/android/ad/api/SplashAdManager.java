/*
 * Tries splash ad sources from an ordered queue and shows the first one that loads. Each
 * AdAggregationParam is resolved by AdSourceInstaller into an IAdController, and every controller
 * event is forwarded to the AggregateAdSplashListener together with that param. showSplashAd moves
 * to the next queued source on install failure, load error, timeout or a module that is not yet
 * installed. Each of these failures is reported with a flag that is true only when the queue is
 * empty. loadSplashAd loads one source without showing it and keeps the ad in mLoadedAdMap for
 * showLoadedSplashAd. A controller whose shown ad has a top-view part is kept for showTopViewAd
 * and closeTopViewAd, and destroy releases the controllers collected in mAdDataControllerList and
 * mLoadedAdMap.
 */
package com.bravadex.android.ad.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.controller.IAdController;
import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.AdConfig;
import com.bravadex.android.ad.data.IInteractionInfo;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.data.SplashAd;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.AggregateAdSplashListener;
import com.bravadex.android.ad.listener.SimpleAdSplashListener;
import com.bravadex.android.ad.utils.Utils;
import com.norveza.ad.splash2.AdSourceUtils;
import com.belnotec.adversdk.install.AdSourceInstaller;
import com.belnotec.adversdk.install.InstallCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state lives on the instance. The cancel flag, the controllers to destroy and the top-view
 * controller are shared by every request made through the same manager.
 */
public class SplashAdManager {

    /**
     * Only this value turns on top-view support in the SlotInfo. Any other splashAdType passed to
     * showSplashAd or loadSplashAd sets it to false.
     */
    public static final int SPLASH_AD_TYPE_COLD = 1;

    private static final boolean DEBUG = AdConfig.DEBUG;
    private static final String TAG = SplashAdManager.class.getSimpleName();

    /**
     * Controllers collected for destroy(): each one loaded by showSplashAd when its module is
     * installed, and each one in loadSplashAd that ends in error or timeout. destroy() iterates
     * the list but does not empty it.
     */
    private List<IAdController> mAdDataControllerList = new ArrayList<>();
    /**
     * Ads loaded by loadSplashAd, keyed by the SplashAd instance and mapped to the controller that
     * produced it. showLoadedSplashAd looks the controller up here, and destroy() destroys each
     * value and clears the map.
     */
    private final Map<SplashAd, IAdController> mLoadedAdMap = new ConcurrentHashMap<>();
    /**
     * Set from onAdShow when the showing controller reports hasTopViewAd(). A later shown ad with
     * a top view replaces it, and the time-over or skip callbacks in showTopViewAd set it back to
     * null.
     */
    private IAdController mAdControllerForTopViewAd;
    /**
     * Once set by cancel(), nothing in this class resets it. A canceled manager stays canceled for
     * the rest of its life.
     */
    private boolean isCanceled;

    /**
     * Only raises the flag. Installs and loads already running are not stopped, and their error,
     * timeout and show callbacks still reach the listener; only onAdLoad callbacks are dropped.
     */
    public void cancel() {
        this.isCanceled = true;
    }

    /**
     * The caller's queue is consumed: each call polls one entry, and the callbacks call this
     * method again on the same queue to try the next. Example with entries A, B, C: if A times
     * out, onTimeout(A, false) is sent and B is tried. If B errors, onError(B, code, message,
     * false) is sent and C is tried. If C also errors, onError(C, code, message, true) marks the
     * end.
     */
    public void showSplashAd(final int splashAdType, final LinkedList<AdAggregationParam> adAggregationParamLinkedList, final Activity activity, final ViewGroup viewGroup, final AggregateAdSplashListener aggregateAdSplashListener) {
        // This check runs again on every recursive step, so cancel() also stops the fallback chain
        // before the next source is tried.
        if (isCanceled) {
            if (DEBUG) {
                Log.d(TAG, "splash ad load is cancel");
            }
            return;
        }
        // With an empty queue, DEBUG builds throw. Other builds return without any listener call.
        if (adAggregationParamLinkedList.size() > 0) {
            // poll() removes the head. A null element ends the chain here, and the remaining
            // entries are not tried.
            final AdAggregationParam adAggregationParam = adAggregationParamLinkedList.poll();
            if (adAggregationParam == null) {
                if (DEBUG) {
                    Log.d(TAG, "adAggregationParam is null");
                    throw new RuntimeException("adAggregationParam is null");
                }
                return;
            }
            final int adSourceKey = adAggregationParam.getAdSourceKey();
            final SlotInfo adItem = adAggregationParam.getSlotInfo();
            // Written into the SlotInfo before the install starts, so the controller's load sees
            // whether top view is allowed for this splash type.
            boolean splashTopViewSupport = false;
            if (splashAdType == SPLASH_AD_TYPE_COLD) {
                splashTopViewSupport = true;
            }
            adItem.setSupportTopView(splashTopViewSupport);

            // Everything after this point runs from the InstallCallback. The tag passed is derived
            // from the same adSourceKey.
            AdSourceInstaller.installAdSource(adSourceKey, AdSourceUtils.getAdQTag(adSourceKey), activity, new InstallCallback() {

                /**
                 * 安装成功
                 *
                 * @param moduleName 被安装ModuleName
                 * @param iAdController iAdController
                 */
                @Override
                public void installSucceed(String moduleName, IAdController iAdController) {
                    // Stored on the param before the null check below, so the param records the
                    // controller even when it is null.
                    adAggregationParam.setAdController(iAdController);

                    if (DEBUG) {
                        Log.d(TAG, "SPLASH request " + adSourceKey);
                    }

                    final IAdController adController = iAdController;

                    // If the installer hands back no controller, no listener call is made and no
                    // further queued entry is tried.
                    if (adController != null) {
                        if (DEBUG) {
                            Utils.showMessage(activity, "Splash:AdSourceKey:" + adSourceKey + ", codeId:" + adItem.getSlotId());
                        }
                        // The module check chooses between loading now and queuing the module for
                        // install and moving on to the next source.
                        if (AdSourceUtils.isSplitModuleInstalled(moduleName)) {
                            // cache controller until destroy called
                            mAdDataControllerList.add(iAdController);
                            adController.loadSplashAd(activity, adItem, new SimpleAdSplashListener() {
                                @Override
                                public void onAdRequest() {
                                    if (DEBUG) {
                                        Log.d(TAG, "SPLASH onAdRequest");
                                    }
                                    aggregateAdSplashListener.onAdRequest(adAggregationParam);
                                }

                                @Override
                                public void onAdLoad(SplashAd ad) {
                                    if (DEBUG) {
                                        Log.d(TAG, "SPLASH onAdLoad");
                                    }
                                    // A load that finishes after cancel() is neither reported nor
                                    // shown. The controller is still in mAdDataControllerList, so
                                    // destroy() reaches it.
                                    if (isCanceled) {
                                        return;
                                    }
                                    // Listeners get onAdLoad and onStartShowAd before
                                    // showLoadedSplash attaches the ad to viewGroup, so they can
                                    // prepare the container first.
                                    aggregateAdSplashListener.onAdLoad(adAggregationParam, ad);
                                    aggregateAdSplashListener.onStartShowAd(adAggregationParam, ad);

                                    adController.showLoadedSplash(ad, viewGroup);

                                }

                                @Override
                                public void jumpUrl(String url) {
                                    aggregateAdSplashListener.jumpUrl(adAggregationParam, url);
                                }

                                @Override
                                public void onAdInteractionStart(IInteractionInfo iInteractionInfo) {
                                    aggregateAdSplashListener.onAdInteractionStart(adAggregationParam, iInteractionInfo);
                                }

                                @Override
                                public void onAdInteractionClick(IInteractionInfo iInteractionInfo) {

                                    aggregateAdSplashListener.onAdInteractionClick(adAggregationParam, iInteractionInfo);
                                }

                                @Override
                                public void onAdTimeOver(SplashAd ad) {
                                    if (DEBUG) {
                                        Log.d(TAG, "SPLASH onAdTimeOver");
                                    }
                                    aggregateAdSplashListener.onAdTimeOver(adAggregationParam, ad);
                                }

                                @Override
                                public void onAdSkipped(SplashAd ad) {
                                    if (DEBUG) {
                                        Log.d(TAG, "SPLASH onAdSkipped");
                                    }
                                    aggregateAdSplashListener.onAdSkipped(adAggregationParam, ad);
                                }

                                @Override
                                public void onTimeout() {
                                    // The queue check and the next attempt both run inside
                                    // Utils.runOnUiThread. The flag passed to onTimeout is false
                                    // while entries remain and true for the last one.
                                    Utils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (DEBUG) {
                                                Log.d(TAG, "SPLASH onTimeout");
                                            }
                                            if (adAggregationParamLinkedList.size() > 0) {
                                                aggregateAdSplashListener.onTimeout(adAggregationParam, false);
                                                // next
                                                showSplashAd(splashAdType, adAggregationParamLinkedList, activity, viewGroup, aggregateAdSplashListener);
                                            } else {
                                                aggregateAdSplashListener.onTimeout(adAggregationParam, true);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onAdShow(View view, SplashAd ad) {
                                    if (DEBUG) {
                                        Log.d(TAG, "SPLASH onAdShow");
                                    }
                                    // The controller is kept for a later showTopViewAd call only
                                    // when it reports a top-view ad at the moment the splash is
                                    // shown.
                                    if (adController.hasTopViewAd()) {
                                        mAdControllerForTopViewAd = adController;
                                    }
                                    aggregateAdSplashListener.onAdShow(adAggregationParam, view, ad);
                                }

                                @Override
                                public void onAdClicked(View view, SplashAd ad) {
                                    if (DEBUG) {
                                        Log.d(TAG, "SPLASH onAdClicked");
                                    }
                                    aggregateAdSplashListener.onAdClicked(adAggregationParam, view, ad);
                                }

                                @Override
                                public void onAdClosed(SplashAd ad) {
                                    if (DEBUG) {
                                        Log.d(TAG, "SPLASH onAdClosed");
                                    }
                                    aggregateAdSplashListener.onAdClosed(adAggregationParam, ad);
                                }

                                @Override
                                public void onError(final int code, final String message) {
                                    // Works like onTimeout: the fallback runs on the UI thread,
                                    // and the last flag is true only when no queued entry is left.
                                    // The code and message from the controller are passed through
                                    // unchanged.
                                    Utils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (DEBUG) {
                                                Utils.showMessage(activity, "Splash:AdSourceKey:" + adSourceKey + ", errcode:" + code + ", message:" + message);
                                                Log.e(TAG, "Splash:AdSourceKey:" + adSourceKey + ",thirdCode=" + adItem.getSlotId() + ", errcode:" + code + ", message:" + message);
                                            }
                                            if (adAggregationParamLinkedList.size() > 0) {
                                                aggregateAdSplashListener.onError(adAggregationParam, code, message, false);
                                                // next
                                                showSplashAd(splashAdType, adAggregationParamLinkedList, activity, viewGroup, aggregateAdSplashListener);
                                            } else {
                                                aggregateAdSplashListener.onError(adAggregationParam, code, message, true);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo adApkInfo, AdApkDownloadConfirmController adApkDownloadConfirmController) {
                                    if (DEBUG) {
                                        Log.d(TAG, "onShowDownloadConfirmDialog");
                                    }
                                    // Forwarded without the param. The activity passed is the one
                                    // supplied by the controller, not the one given to
                                    // showSplashAd.
                                    aggregateAdSplashListener.onShowDownloadConfirmDialog(activity, adApkInfo, adApkDownloadConfirmController);
                                }

                                @Override
                                public void onDownloadStatusChanged(int apkDownloadStatus) {
                                    if (DEBUG) {
                                        Log.d(TAG, "onDownloadStatusChanged,apkDownloadStatus=" + apkDownloadStatus);
                                    }
                                    aggregateAdSplashListener.onDownloadStatusChanged(apkDownloadStatus);
                                }
                            });
                        } else {
                            // preinstall
                            AdSourceUtils.preInstallSplitModule(moduleName);
                            // If this skipped entry was the last one, nothing further is tried and
                            // it is reported as a final timeout.
                            if (adAggregationParamLinkedList.size() > 0) {
                                // next
                                showSplashAd(splashAdType, adAggregationParamLinkedList, activity, viewGroup, aggregateAdSplashListener);
                            } else {
                                // This case is reported as a timeout, not an error, even though no
                                // request was made to the ad source.
                                aggregateAdSplashListener.onTimeout(adAggregationParam, true);
                            }
                        }

                        // Sent after the load call or the fallback call returns, in both branches
                        // of the module check.
                        aggregateAdSplashListener.onAdRequest(adAggregationParam);
                    }
                }

                @Override
                public void installFailed(String moduleName, int code, String msg) {
                    // A failed install falls through to the next source like a load error. It
                    // carries the installer's code and message, and the last flag is true when the
                    // queue is empty.
                    if (adAggregationParamLinkedList.size() > 0) {
                        // next
                        aggregateAdSplashListener.onError(adAggregationParam, code, msg, false);
                        showSplashAd(splashAdType, adAggregationParamLinkedList, activity, viewGroup, aggregateAdSplashListener);
                    } else {
                        aggregateAdSplashListener.onError(adAggregationParam, code, msg, true);
                    }
                }
            });
        } else {
            // An empty queue on the first call is only signalled in DEBUG builds. In release
            // builds nothing happens.
            if (DEBUG) {
                throw new RuntimeException("adAggregationParamLinkedList size is 0");
            }
        }
    }

    /**
     * Does nothing unless a previously shown splash left a controller that still reports
     * hasTopViewAd(). Events are forwarded with a null param because no AdAggregationParam is tied
     * to the top-view ad.
     */
    public void showTopViewAd(Context context, ViewGroup viewGroup, final AggregateAdSplashListener aggregateAdSplashListener) {
        if (mAdControllerForTopViewAd != null && mAdControllerForTopViewAd.hasTopViewAd()) {
            mAdControllerForTopViewAd.showTopViewAd(context, viewGroup, new SimpleAdSplashListener() {
                @Override
                public void onAdTimeOver(SplashAd splashAd) {
                    super.onAdTimeOver(splashAd);
                    // The end of the top-view ad, whether by time-over or skip, is reported as
                    // onAdClosed(null, null). The controller is then forgotten, so a second
                    // showTopViewAd does nothing until another shown ad sets it again.
                    aggregateAdSplashListener.onAdClosed(null, null);
                    mAdControllerForTopViewAd = null;
                }

                @Override
                public void onAdSkipped(SplashAd splashAd) {
                    super.onAdSkipped(splashAd);
                    aggregateAdSplashListener.onAdClosed(null, null);
                    mAdControllerForTopViewAd = null;
                }

                @Override
                public void jumpUrl(String url) {
                    super.jumpUrl(url);
                    aggregateAdSplashListener.jumpUrl(null, url);
                }

                @Override
                public void onAdShow(View view, SplashAd splashAd) {
                    super.onAdShow(view, splashAd);
                    aggregateAdSplashListener.onAdShow(null, view, splashAd);
                }

                @Override
                public void onAdClicked(View view, SplashAd splashAd) {
                    super.onAdClicked(view, splashAd);
                    aggregateAdSplashListener.onAdClicked(null, view, splashAd);
                }
            });
        }
    }

    /**
     * Leaves mAdControllerForTopViewAd set. Only the time-over and skip callbacks in showTopViewAd
     * clear it.
     */
    public void closeTopViewAd() {
        if (mAdControllerForTopViewAd != null) {
            mAdControllerForTopViewAd.closeTopViewAd();
        }
    }

    /**
     * Loads a single source with no fallback, and does not show the result. A loaded ad waits in
     * mLoadedAdMap for showLoadedSplashAd(). Error, timeout and install failure are all reported
     * with true.
     */
    public void loadSplashAd(int splashAdType, final AdAggregationParam adAggregationParam, final Activity activity, final AggregateAdSplashListener aggregateAdSplashListener) {
        // Same null guard as in showSplashAd. DEBUG builds throw, and other builds return without
        // notifying the listener.
        if (adAggregationParam == null) {
            if (DEBUG) {
                Log.d(TAG, "adAggregationParam is null");
                throw new RuntimeException("adAggregationParam is null");
            }
            return;
        }

        final int adSourceKey = adAggregationParam.getAdSourceKey();
        final SlotInfo slotInfo = adAggregationParam.getSlotInfo();
        // Top-view support is chosen the same way as in showSplashAd: true only for
        // SPLASH_AD_TYPE_COLD.
        boolean splashTopViewSupport = false;
        if (splashAdType == SPLASH_AD_TYPE_COLD) {
            splashTopViewSupport = true;
        }
        slotInfo.setSupportTopView(splashTopViewSupport);

        AdSourceInstaller.installAdSource(adSourceKey, AdSourceUtils.getAdQTag(adSourceKey), activity, new InstallCallback() {
            @Override
            public void installSucceed(String moduleName, IAdController iAdController) {
                adAggregationParam.setAdController(iAdController);

                if (DEBUG) {
                    Log.d(TAG, "SPLASH loadSplashAd request " + adSourceKey);
                }

                final IAdController adController = iAdController;
                if (adController != null) {
                    // This controller is added to mAdDataControllerList on error or timeout; once
                    // an ad has loaded, destroy() reaches it through mLoadedAdMap.
                    if (AdSourceUtils.isSplitModuleInstalled(moduleName)) {

                        // onAdRequest is sent before the controller's load starts and only when
                        // the module is installed.
                        aggregateAdSplashListener.onAdRequest(adAggregationParam);
                        adController.loadSplashAd(activity, slotInfo, new SimpleAdSplashListener() {
                            @Override
                            public void onError(int code, String msg) {
                                if (DEBUG) {
                                    Log.d(TAG, "SPLASH loadSplashAd onError");
                                }
                                mAdDataControllerList.add(adController);
                                aggregateAdSplashListener.onError(adAggregationParam, code, msg, true);
                            }

                            @Override
                            public void onTimeout() {
                                if (DEBUG) {
                                    Log.d(TAG, "SPLASH loadSplashAd onTimeout");
                                }
                                mAdDataControllerList.add(adController);
                                aggregateAdSplashListener.onTimeout(adAggregationParam, true);
                            }

                            @Override
                            public void onAdLoad(SplashAd ad) {
                                if (DEBUG) {
                                    Log.d(TAG, "SPLASH loadSplashAd onAdLoad isCanceled=" + isCanceled);
                                }
                                // A load that completes after cancel() is neither reported nor
                                // stored, so showLoadedSplashAd can never find it.
                                if (isCanceled) {
                                    return;
                                }
                                aggregateAdSplashListener.onAdLoad(adAggregationParam, ad);
                                // Stored only after the listener has the ad. The caller must pass
                                // this same SplashAd instance to showLoadedSplashAd for the lookup
                                // to succeed.
                                mLoadedAdMap.put(ad, adController);
                            }

                            @Override
                            public void onAdTimeOver(SplashAd ad) {
                                if (DEBUG) {
                                    Log.d(TAG, "SPLASH loadSplashAd onAdTimeOver");
                                }
                                aggregateAdSplashListener.onAdTimeOver(adAggregationParam, ad);
                            }

                            @Override
                            public void onAdSkipped(SplashAd ad) {
                                if (DEBUG) {
                                    Log.d(TAG, "SPLASH loadSplashAd onAdSkipped");
                                }
                                aggregateAdSplashListener.onAdSkipped(adAggregationParam, ad);
                            }

                            @Override
                            public void onAdShow(View view, SplashAd ad) {
                                if (DEBUG) {
                                    Log.d(TAG, "SPLASH loadSplashAd onAdShow");
                                }
                                if (adController.hasTopViewAd()) {
                                    // The same rule as in showSplashAd applies: the controller
                                    // becomes the top-view holder only if it has a top-view ad
                                    // when shown.
                                    mAdControllerForTopViewAd = adController;
                                }
                                aggregateAdSplashListener.onAdShow(adAggregationParam, view, ad);
                            }

                            @Override
                            public void onAdClicked(View view, SplashAd ad) {
                                if (DEBUG) {
                                    Log.d(TAG, "SPLASH loadSplashAd onAdClicked");
                                }

                                aggregateAdSplashListener.onAdClicked(adAggregationParam, view, ad);
                            }

                            @Override
                            public void jumpUrl(String url) {
                                if (DEBUG) {
                                    Log.d(TAG, "SPLASH loadSplashAd jumpUrl url=" + url);
                                }
                                aggregateAdSplashListener.jumpUrl(adAggregationParam, url);
                            }

                            @Override
                            public void onAdInteractionStart(IInteractionInfo iInteractionInfo) {
                                if (DEBUG) {
                                    Log.d(TAG, "SPLASH loadSplashAd onAdInteractionStart");
                                }
                                aggregateAdSplashListener.onAdInteractionStart(adAggregationParam, iInteractionInfo);
                            }

                            @Override
                            public void onAdInteractionClick(IInteractionInfo iInteractionInfo) {
                                if (DEBUG) {
                                    Log.d(TAG, "SPLASH loadSplashAd onAdInteractionClick");
                                }
                                aggregateAdSplashListener.onAdInteractionClick(adAggregationParam, iInteractionInfo);
                            }

                            @Override
                            public void onAdInteractionEnd() {
                                if (DEBUG) {
                                    Log.d(TAG, "SPLASH loadSplashAd onAdInteractionEnd");
                                }
                            }

                            @Override
                            public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo adApkInfo, AdApkDownloadConfirmController adApkDownloadConfirmController) {
                                if (DEBUG) {
                                    Log.d(TAG, "onShowDownloadConfirmDialog");
                                }
                                aggregateAdSplashListener.onShowDownloadConfirmDialog(activity, adApkInfo, adApkDownloadConfirmController);
                            }

                            @Override
                            public void onDownloadStatusChanged(int apkDownloadStatus) {
                                if (DEBUG) {
                                    Log.d(TAG, "onDownloadStatusChanged,apkDownloadStatus=" + apkDownloadStatus);
                                }
                                aggregateAdSplashListener.onDownloadStatusChanged(apkDownloadStatus);
                            }
                        });
                    } else { // apk未安装
                        // The module is queued for install, and the request is reported as a
                        // final timeout.
                        AdSourceUtils.preInstallSplitModule(moduleName);
                        aggregateAdSplashListener.onTimeout(adAggregationParam, true);
                    }
                }

            }

            @Override
            public void installFailed(String moduleName, int code, String msg) {
                // There is no fallback here. An install failure is reported once with the final
                // flag set.
                aggregateAdSplashListener.onError(adAggregationParam, code, msg, true);
            }
        });
    }

    // 显示加载上的开屏广告
    public void showLoadedSplashAd(ViewGroup viewGroup, SplashAd splashAd) {
        // Returns quietly when nothing has been loaded or the ad is null. After a successful show
        // the map entry stays in place; only destroy() removes it.
        if (mLoadedAdMap.isEmpty() || splashAd == null) {
            return;
        }
        if (DEBUG) {
            Log.d(TAG, "SPLASH showLoadedSplashAd");
        }
        // The lookup uses the SplashAd as a map key. An ad that was not stored by loadSplashAd, or
        // one loaded after cancel(), finds no controller and is not shown.
        IAdController iAdController = mLoadedAdMap.get(splashAd);
        if (iAdController != null) {
            iAdController.showLoadedSplash(splashAd, viewGroup);
        }
    }

    /**
     * Destroys the controllers in mAdDataControllerList first, then those held in mLoadedAdMap.
     * Only the map is cleared afterwards.
     */
    public void destroy() {
        for (IAdController adDataController : mAdDataControllerList) {
            adDataController.destroy();
        }

        if (!mLoadedAdMap.isEmpty()) {
            Iterator<Map.Entry<SplashAd, IAdController>> iterator = mLoadedAdMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<SplashAd, IAdController> next = iterator.next();
                IAdController adDataController = next.getValue();
                if (adDataController != null) {
                    adDataController.destroy();
                }
            }
            mLoadedAdMap.clear();
        }
    }
}

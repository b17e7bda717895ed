/*
 * Decides on each launch whether a splash ad is shown, finds its data in the local cache or from
 * the network, and then renders it through one of two managers. loadSplash drops cold first
 * launches, then loadWithCache either shows a valid cached ad at once and refreshes it in the
 * background, or fetches first and shows afterwards. Every show decision ends in showSplashAd,
 * which reports to the listener through onCacheShow or onSplashClosed. The host then calls show,
 * which stores splashData and routes it to the native or HC mixed manager, with an adapter that
 * turns their callbacks into listener calls plus PerfTracker marks. bindView and closeTopViewAd
 * read the stored splashData, and needResume set through SplashHost is consumed once by onResume.
 */
package com.norveza.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bravadex.android.ad.data.SplashAd;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.ad.business.data.AdLocationEnum;
import com.norveza.ad.business.request.AdDetailRequest;
import com.norveza.ad.business.sdk.AdSdkInitializer;
import com.norveza.ad.noah.SplashAdHelper;
import com.norveza.ad.splash2.SplashAdListener2;
import com.norveza.ad.splash2.SplashStrategyManager;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.app.utils.PerfTracker;
import com.norveza.app.utils.T6Reason;
import com.norveza.base.toast.ToastHelper;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.AppPrefs;
import com.norveza.developer.DeveloperConfig;
import com.norveza.introduction.GuiderItem;
import com.norveza.splash.ColdSplashManager;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class SplashManager implements SplashHost {

    /**
     * In debug builds this enables the developer test config in loadSplash and the cache toast in
     * showSplashAd.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * May be null; direct calls in this class check it first, while the adapters and the bindView
     * listener call theirs without a check.
     */
    private SplashEventListener listener;

    // 当前的广告数据
    private SplashAdData splashData;
    // 是否需要恢复启动页广告事件
    private boolean needResume;
    /**
     * Renders native splash ads; cancel and onDestroy are forwarded to it as well as to the HC
     * mixed manager.
     */
    private final SplashStrategyManager viewAdManager;
    /**
     * Renders HC mixed splash ads; only used when the stored ad data reports isHCMixAd.
     */
    private final SplashAdHelper hcMixManager;
    // 原生广告的回调
    private SplashCallbackAdapter splashAdapter;
    // HC 混合广告的回调
    private HcSplashCallback hcMixAdapter;

    /**
     * Both managers are built here, so each SplashManager owns its own pair and its own adapters.
     */
    public SplashManager(SplashEventListener listener) {
        this.listener = listener;
        hcMixManager = new SplashAdHelper();
        viewAdManager = new SplashStrategyManager();
    }

    /**
     * 启动广告预加载
     */
    public static void preloadSplash() {
        // Only fetches when online and when no usable cached entry exists; the request runs on the
        // caller's thread, unlike requestSplashAd, which runs it inside a worker task.
        if (NetworkUtils.isNetworkConnected()) {
            AdInfoResult cachedResult = SplashAdCache.loadCachedAd("2", 1);
            // A cached entry marked for deletion counts as absent, so it is replaced by a fresh
            // cold-start entry, cached with launch type 1 and the SPLASH place code.
            if (cachedResult == null || cachedResult.isNeedDelete()) {
                Map<String, String> params = new HashMap<>(16);
                params.put("resourceId", String.valueOf(AdLocationEnum.SPLASH.getCode()));
                AdDetailRequest request = new AdDetailRequest(params);
                AdInfoResult originalResult = request.getNetData().getResult();
                SplashAdCache.cacheSplashAd("", 1,
                        originalResult, request.getOriginalResult(), 0);
            }
        }
    }

    /**
     * launchType 1 is a cold launch, 2 hot and 3 unlock, matching getPlaceCode; only a cold launch
     * can be skipped because of the first-launch checks.
     */
    public void loadSplash(int launchType) {

        // 是否为冷启动
        final boolean isColdLaunch = launchType == 1;
        // 是否为新用户首启、或新版本首启（均不展示开屏广告）
        final boolean isPreFirstLaunch =
                AppPrefs.isPreVersionEmpty() && !AppPrefs.isNewVersionTipShown();
        // A first launch is also assumed when guide items exist and the new-version tip has not
        // been shown yet.
        final boolean isFirstLaunch =
                GuiderItem.hasGuiderItems() && !AppPrefs.isNewVersionTipShown();

        // Hot or unlock launches still go on when either flag is true; only cold launches report
        // close code 2 and stop, so no request is made.
        if (isColdLaunch && (isPreFirstLaunch || isFirstLaunch)) {
            if (listener != null) {
                // 导航页出现，开屏没有展示
                listener.onSplashClosed(null, false, 2, -1);
            }
            return;
        }
        if (DEBUG) {
            int testConfig = DeveloperConfig.getInt("id_splash_test_config", 0);
            // Test value 1 ignores the cache: offline it goes to the failure path, online it
            // fetches and shows the network result.
            if (testConfig == 1) {
                // 强制走网络流程
                if (!NetworkUtils.isNetworkConnected()) {
                    notifyLoadFailed(launchType);
                } else {
                    requestSplashAd(launchType, true);
                }
                return;
            }
            loadWithCache(launchType);

        } else {
            loadWithCache(launchType);
        }
    }

    /**
     * 使用缓存加载
     *
     * @param launchType 启动类型
     */
    private void loadWithCache(int launchType) {
        // The returned entry is already judged usable for this launch type, so it is shown at once
        // without any further checks here.
        AdInfoResult validCachedAd = SplashAdCache.getValidCachedAd(launchType);

        if (validCachedAd != null) {
            // 有缓存,展示缓存
            showCached(launchType, validCachedAd);
            logCacheUse(launchType);
            // 缓存存在，也需要重新获取最新的广告数据
            requestSplashAd(launchType, false);
        } else {
            // 无缓存,判断网络
            if (!NetworkUtils.isNetworkConnected()) {
                // 没网,走失败流程
                notifyLoadFailed(launchType);
            } else {
                // 有网,接网络数据
                requestSplashAd(launchType, true);
            }
        }
    }

    /**
     * 是否需要恢复启动页
     */
    @Override
    public void setNeedResume(boolean needResume) {
        // Read and cleared by onResume, which turns a true value into one close callback.
        this.needResume = needResume;
    }

    /**
     * 启动广告页跳转链接
     */
    @Override
    public void jumpUrl(String url) {
        // Opens the link from the application context, not from the splash Activity.
        BrowserParams browserParams = new BrowserParams()
                .setUrl(url);
        BrowserActivity.open(AppContextHolder.getApplication(), browserParams);
    }

    /**
     * 读取数据,准备数据
     */
    private void requestSplashAd(final int launchType, final boolean showAfter) {
        // Three tasks run in order: onLoadStart on the UI thread, the fetch and caching on a
        // worker thread, then showing on the UI thread; the fetched AdInfoResult passes between
        // them in the TaskResult.
        new TaskManager().addTask(new Task(true, Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tr) {
                if (listener != null) {
                    listener.onLoadStart();
                }
                return tr;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tr) {
                Map<String, String> params = new HashMap<>(16);
                String placeId = String.valueOf(getPlaceCode(launchType));
                params.put("resourceId", placeId);
                // This success event is logged before the request is sent, so it is tracked even
                // when the response turns out to be null.
                logRequestSucc(placeId, launchType);

                // The request gets 1000 as its second argument and the same value goes to
                // cacheSplashAd, while preloadSplash uses the one-argument constructor and 0.
                AdDetailRequest request = new AdDetailRequest(params, 1000);
                AdInfoResult result = request.getNetData().getResult();
                logResponse(placeId, launchType, result);
                boolean cache = SplashAdCache.cacheSplashAd("",
                        launchType,
                        result,
                        request.getOriginalResult(),
                        1000);
                // A result that could not be cached is dropped, so showAfterFetch falls back to
                // whatever the local cache still holds.
                if (!cache && result != null) {
                    result = null;
                }

                // Non-direct results are also handed to ColdSplashManager as the pending ad, and
                // this happens even on the background refresh where nothing is shown.
                if (result != null && !result.isDirectAd()) {
                    SplashAdData splashAdData = SplashAdData.create(launchType, result);
                    ColdSplashManager.getInstance().setPendingAd(splashAdData);
                }

                tr.setResult(result);
                return tr;
            }
        }).addTask(new Task(true, Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tr) {
                // The refresh path started from loadWithCache ends here, since the cached ad has
                // already been reported.
                if (!showAfter) {
                    return null;
                }
                Object object = tr.getResult();
                // A null or non-AdInfoResult value becomes null, which makes showSplashAd read the
                // local cache instead.
                AdInfoResult resp = object instanceof AdInfoResult ?
                        (AdInfoResult) object : null;
                showAfterFetch(launchType, resp);
                return null;
            }
        }).execute();
    }

    // 2: 热启动, 3: 解锁启动, 其余: 冷启动
    public static int getPlaceCode(int launchType) {
        // Example: 2 gives HOT_SPLASH, 3 gives UNLOCK_SPLASH, and 1, 0 or any other value gives
        // SPLASH.
        switch (launchType) {
            case 2:
                return AdLocationEnum.HOT_SPLASH.getCode();
            case 3:
                return AdLocationEnum.UNLOCK_SPLASH.getCode();
            default:
                return AdLocationEnum.SPLASH.getCode();
        }
    }

    /**
     * A null result, whether from a failed request or an empty reply, is logged as a response
     * error; otherwise the delivery id and ad source are added.
     */
    private void logResponse(String placeId, int launchType, AdInfoResult result) {
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        if (result == null) {
            event.setPageId("page_splash")
                    .setSpmCnt(TrackerIds.SPM_12850617)
                    .setActionId("splash_norveza_ad_response_error")
                    .prepare()
                    .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                    .putParam("place_id", placeId)
                    .putParam("launch_type", getLaunchType(launchType));
        } else {
            event.setPageId("page_splash")
                    .setSpmCnt(TrackerIds.SPM_12850617)
                    .setActionId("splash_norveza_ad_response_succ")
                    .prepare()
                    .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                    .putParam("place_id", placeId)
                    .putParam("deliver_id", String.valueOf(result.getDeliveryId()))
                    .putParam("ad_source", String.valueOf(result.getAdSource()))
                    .putParam("launch_type", getLaunchType(launchType));
        }
        TrackerManager.getInstance().track(event);
    }

    private void logRequestSucc(String placeId, int launchType) {
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_splash")
                .setSpmCnt(TrackerIds.SPM_12850617)
                .setActionId("splash_norveza_ad_request_succ")
                .prepare()
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", placeId)
                .putParam("launch_type", getLaunchType(launchType));
        TrackerManager.getInstance().track(event);
    }

    /**
     * Logged only when loadWithCache finds a valid cached ad, right after it has been reported.
     */
    private void logCacheUse(int launchType) {
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_splash")
                .setSpmCnt(TrackerIds.SPM_12850617)
                .setActionId("splash_ad_use_cache_plan")
                .prepare()
                .putParam("place_id", String.valueOf(getPlaceCode(launchType)))
                .putParam("launch_type", getLaunchType(launchType));
        TrackerManager.getInstance().track(event);
    }

    /**
     * 本地有缓存时展示
     *
     * @param cachedResult 缓存的广告数据
     */
    private void showCached(int launchType, AdInfoResult cachedResult) {
        // Passing the cached entry as a non-null result means showSplashAd uses it directly and
        // treats it as network data.
        showSplashAd(false, launchType, cachedResult);
    }

    /**
     * 无网络时使用本地数据
     */
    private void notifyLoadFailed(int launchType) {
        // A null result makes showSplashAd read the local cache as its only source.
        showSplashAd(false, launchType, null);
    }

    /**
     * 网络请求返回后展示，无结果时使用本地数据
     *
     * @param result 网络返回的广告数据
     */
    private void showAfterFetch(int launchType, AdInfoResult result) {
        // A null network result here also falls back to the local cache.
        showSplashAd(true, launchType, result);
    }

    /**
     * isCache is true whenever no result was passed in, including after a fetch that returned
     * nothing. Example: showAfterFetch(null) reads the cache; if nothing is found the listener
     * gets close code 11, if the entry is marked for deletion it gets code 2, otherwise
     * onCacheShow with fresh SplashAdData.
     */
    private void showSplashAd(boolean isLoadSuccess, int launchType, AdInfoResult resultFromNet) {
        boolean isCache = resultFromNet == null;
        AdInfoResult result = resultFromNet != null ?
                resultFromNet : SplashAdCache.loadCachedAd("1", launchType);
        // No ad from the network or the cache ends the splash with code 11 and no ad data.
        if (result == null) {
            if (listener != null) {
                listener.onSplashClosed(null, false, 11, -1);
            }
        } else if (result.isNeedDelete()) {
            // Uses the same code 2 as the first-launch skip in loadSplash.
            if (listener != null) {
                listener.onSplashClosed(null, false, 2, -1);
            }
        } else {
            if (DEBUG && isCache) {
                ToastHelper.showShortToast("启用缓存数据");
            }
            if (listener != null) {
                // The ad is only described to the listener here; nothing is rendered until show is
                // called with this data.
                SplashAdData adData = SplashAdData.create(launchType, result);
                listener.onCacheShow(adData);
            }
        }
    }

    /**
     * 显示广告 view
     *
     * @param activity 当前的 Activity
     * @param container 展示广告的父容器
     * @param splashAdData 广告数据
     */
    public void show(Activity activity, int launchType, ViewGroup container, SplashAdData splashAdData) {
        // splashAdData must not be null, as it is dereferenced at once; the stored copy is what
        // bindView, closeTopViewAd and the adapters' callers work on later.
        this.splashData = splashAdData;
        if (splashData.isNativeAd()) {
            // Each adapter is created once and reused, keeping the listener that was set when it
            // was created.
            if (splashAdapter == null) {
                splashAdapter = new SplashCallbackAdapter(listener);
            }
            viewAdManager.showSplashAd(activity,
                    launchType,
                    splashData,
                    container,
                    splashAdapter,
                    this);
        } else if (splashData.isHCMixAd()) {
            if (hcMixAdapter == null) {
                hcMixAdapter = new HcSplashCallback(listener);
            }
            // The HC mixed manager also gets the SDK banner flag and this object as its
            // SplashHost.
            hcMixManager.requestAd(activity,
                    launchType,
                    AdSdkInitializer.isSplashBannerEnabled(),
                    container,
                    splashData,
                    this,
                    hcMixAdapter);
        } else {
            // Data that is neither native nor HC mixed is reported as no ad and not rendered.
            if (listener != null) {
                listener.onNoAd();
            }
        }
    }

    @Override
    public void onAdAttached(Context context, SplashAdData data, Object adView) {

    }

    /**
     * 加载广告的 View
     *
     * @param container 展示广告的父容器
     * @param listener 广告点击等事件的回调监听
     */
    public void bindView(Context context, ViewGroup container, SplashEventListener listener) {
        // Does nothing before show has stored ad data; the listener passed in here, not the field,
        // receives the events.
        if (splashData == null) {
            return;
        }
        if (splashData.isNativeAd()) {
            // This inline listener forwards clicks, shows and closes straight to the given
            // listener, without the PerfTracker marks that SplashCallbackAdapter adds.
            viewAdManager.showTopViewAd(context,
                    container,
                    splashData,
                    new SplashAdListener2() {
                        @Override
                        public void onClickEvent(SplashAdData splashAdData, Object ad) {
                            onAdClicked(splashAdData, (SplashAd) ad);
                        }

                        @Override
                        public void onShowEvent(SplashAdData splashAdData, Object ad) {
                            onAdShown(splashAdData, (SplashAd) ad);
                        }

                        @Override
                        public void onAdClicked(SplashAdData splashAdData, SplashAd splashAd) {
                            listener.onClick(splashAdData);
                        }

                        @Override
                        public void onAdShown(SplashAdData splashAdData, SplashAd splashAd) {
                            listener.onExpo(splashAdData);
                        }

                        @Override
                        public void onAdClose(SplashAdData adData, boolean isStarted, int errorCode, int closeType) {
                            listener.onSplashClosed(adData, isStarted, errorCode, closeType);
                        }
                    });
        } else if (splashData.isHCMixAd()) {
            // For HC mixed ads the given listener goes to the manager directly, with this object
            // as the host.
            hcMixManager.showTopViewAd(context, container, splashData, listener, this);
        }
    }

    public void closeTopViewAd() {
        // Before show, or for data of neither type, nothing is closed.
        if (splashData == null) {
            return;
        }
        if (splashData.isNativeAd()) {
            viewAdManager.closeTopViewAd();
        } else if (splashData.isHCMixAd()) {
            hcMixManager.closeTopViewAd();
        }
    }

    public void cancel() {
        // Cancels both managers regardless of which type the stored ad has.
        hcMixManager.cancel();
        viewAdManager.cancel();
    }

    public void onResume() {
        // The flag is cleared before the callback, so later resumes report nothing until
        // setNeedResume(true) is called again.
        if (needResume) {
            needResume = false;
            if (listener != null) {
                listener.onSplashClosed(null, true, 0, -1);
            }
        }
    }

    /**
     * Releases both managers; the stored ad data and adapters are kept on this object.
     */
    public void onDestroy() {
        viewAdManager.onDestroy();
        hcMixManager.destroy();
    }

    /**
     * 按跳过处理广告的关闭
     *
     * @param splashAdData 广告数据
     */
    public void dismissAd(SplashAdData splashAdData) {
        // A skip is only forwarded when the adapter for that ad type was created by show; any data
        // that is not HC mixed goes to the native adapter.
        if (splashAdData == null) {
            return;
        }
        if (splashAdData.isHCMixAd()) {
            if (hcMixAdapter != null) {
                hcMixAdapter.onAdSkip(splashAdData);
            }
        } else {
            if (splashAdapter != null) {
                splashAdapter.onAdSkip(splashAdData);
            }
        }
    }

    /**
     * 按展示时间到处理广告的关闭
     *
     * @param splashAdData 广告数据
     */
    public void restoreAd(SplashAdData splashAdData) {
        // Treats the end of display time as close code 10 with isStarted true, which both adapters
        // record as TIME_OVER.
        if (splashAdData == null) {
            return;
        }
        if (splashAdData.isHCMixAd()) {
            if (hcMixAdapter != null) {
                hcMixAdapter.onAdClose(splashAdData, true, 10, -1);
            }
        } else {
            if (splashAdapter != null) {
                splashAdapter.onAdClose(splashAdData, true, 10, -1);
            }
        }
    }

    /**
     * Uses the same mapping as getPlaceCode: 2 hot, 3 unlock, any other value cold.
     */
    public static String getLaunchType(int launchType) {
        switch (launchType) {
            case 2:
                return "hot";

            case 3:
                return "unlock";

            default:
                return "cold";
        }
    }

    /**
     * Turns native manager callbacks into SplashEventListener calls and records ad show and
     * disappear reasons in PerfTracker on the way.
     */
    private static class SplashCallbackAdapter extends SplashAdListener2 {

        private final SplashEventListener listener;

        public SplashCallbackAdapter(SplashEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClickEvent(SplashAdData splashAdData, Object ad) {
            // The Object is cast to SplashAd, so any other type throws ClassCastException.
            onAdClicked(splashAdData, (SplashAd) ad);
        }

        @Override
        public void onShowEvent(SplashAdData splashAdData, Object ad) {
            onAdShown(splashAdData, (SplashAd) ad);
        }

        @Override
        public void onAdRequestSuccess(SplashAdData splashAdData) {
            listener.onRequestSucc(splashAdData);
        }

        @Override
        public void onAdLoaded(SplashAdData splashAdData, SplashAd splashAd) {
            // A loaded ad marks the show as successful before the listener hears that the ad
            // exists.
            PerfTracker.markAdShow(true);
            listener.onRequestSuccAdExist(splashAdData);
        }

        @Override
        public void onAdShown(SplashAdData splashAdData, SplashAd splashAd) {
            listener.onExpo(splashAdData);
        }

        @Override
        public void onAdClicked(SplashAdData splashAdData, SplashAd splashAd) {
            PerfTracker.markAdDisappear(T6Reason.AD_CLICKED);
            listener.onClick(splashAdData);
        }

        @Override
        public void onAdSkip(SplashAdData splashAdData) {
            PerfTracker.markAdDisappear(T6Reason.AD_SKIPPED);
            listener.onSkipClick(splashAdData);
        }

        @Override
        public void onAdClose(SplashAdData adData, boolean isStarted, int errorCode, int closeType) {
            // Started closes map code 10 to TIME_OVER and 4 to AD_CLOSE and record nothing for
            // other codes; unstarted closes mark the show as failed, with code 5 giving TIMEOUT
            // and any other code mapping closeType through reasonFromCode.
            if (isStarted) {
                if (errorCode == 10) {
                    PerfTracker.markAdDisappear(T6Reason.TIME_OVER);
                } else if (errorCode == 4) {
                    PerfTracker.markAdDisappear(T6Reason.AD_CLOSE);
                }
            } else {
                if (errorCode == 5) {
                    PerfTracker.markAdShow(false);
                    PerfTracker.markAdDisappear(T6Reason.TIMEOUT);
                } else {
                    PerfTracker.markAdShow(false);
                    PerfTracker.markAdDisappear(PerfTracker.reasonFromCode(closeType));
                }
            }
            listener.onSplashClosed(adData, isStarted, errorCode, closeType);
        }

        @Override
        public void onAdError(SplashAdData adData, int method, int code, String message) {
            // Only the code and message are forwarded; method is dropped and no PerfTracker mark
            // is made.
            listener.onCallbackFail(adData, code, message);
        }

        @Override
        public void onNoAd() {
            listener.onNoAd();
        }

        @Override
        public void onInteractClick(SplashAdData splashAdData) {
            listener.onInteractClick(splashAdData);
        }

        @Override
        public void onInteractExpo(SplashAdData splashAdData) {
            listener.onInteractExpo(splashAdData);
        }
    }

    /**
     * Does the same for the HC mixed manager, casting its Object arguments to that SDK's own
     * SplashAd type.
     */
    private static class HcSplashCallback implements AdListener {

        private final SplashEventListener listener;

        public HcSplashCallback(SplashEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClickEvent(SplashAdData adData, Object ad) {
            // A non-matching ad object throws ClassCastException here.
            onAdClicked(adData, (com.elravo.api.SplashAd) ad);
        }

        @Override
        public void onShowEvent(SplashAdData adData, Object ad) {
            onAdShown(adData, (com.elravo.api.SplashAd) ad);
        }

        @Override
        public void onLoadedEvent(SplashAdData adData, Object ad) {
            // Load events are routed through onAdLoaded so the success mark is set before the
            // listener call.
            onAdLoaded(adData, (com.elravo.api.SplashAd) ad);
        }

        @Override
        public void onAdRequestSuccess(SplashAdData adData) {
            listener.onRequestSucc(adData);
        }

        public void onAdLoaded(SplashAdData adData, com.elravo.api.SplashAd splashAd) {
            PerfTracker.markAdShow(true);
            listener.onRequestSuccAdExist(adData);
        }

        public void onAdShown(SplashAdData adData, com.elravo.api.SplashAd splashAd) {
            listener.onExpo(adData);
        }

        public void onAdClicked(SplashAdData adData, com.elravo.api.SplashAd splashAd) {
            PerfTracker.markAdDisappear(T6Reason.AD_CLICKED);
            listener.onClick(adData);
        }

        @Override
        public void onAdSkip(SplashAdData splashAdData) {
            PerfTracker.markAdDisappear(T6Reason.AD_SKIPPED);
            listener.onSkipClick(splashAdData);
        }

        @Override
        public void onAdClose(SplashAdData adData, boolean isStarted, int errorCode, int closeType) {
            // Same mapping as the native adapter, except that an unstarted close with a code other
            // than 5 maps errorCode, not closeType, through reasonFromCode.
            if (isStarted) {
                if (errorCode == 10) {
                    PerfTracker.markAdDisappear(T6Reason.TIME_OVER);
                } else if (errorCode == 4) {
                    PerfTracker.markAdDisappear(T6Reason.AD_CLOSE);
                }
            } else {
                if (errorCode == 5) {
                    PerfTracker.markAdShow(false);
                    PerfTracker.markAdDisappear(T6Reason.TIMEOUT);
                } else {
                    PerfTracker.markAdShow(false);
                    PerfTracker.markAdDisappear(PerfTracker.reasonFromCode(errorCode));
                }
            }
            listener.onSplashClosed(adData, isStarted, errorCode, closeType);
        }

        @Override
        public void onAdError(SplashAdData adData, int method, int code, String message) {
            // Unlike the native adapter, an error here also marks the show as failed with a reason
            // mapped from the code.
            PerfTracker.markAdShow(false);
            PerfTracker.markAdDisappear(PerfTracker.reasonFromCode(code));
            listener.onCallbackFail(adData, code, message);
        }

        @Override
        public void onNoAd() {
            listener.onNoAd();
        }

        @Override
        public void onInteractClick(SplashAdData splashAdData) {
            listener.onInteractClick(splashAdData);
        }

        @Override
        public void onInteractExpo(SplashAdData splashAdData) {
            listener.onInteractExpo(splashAdData);
        }

    }
}

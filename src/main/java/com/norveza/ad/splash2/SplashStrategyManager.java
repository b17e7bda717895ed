/*
 * Runs one splash-ad session. showSplashAd turns the SplashAdData into a list of primary ad params
 * and an optional backup param. It starts the primary list showing through SplashAdManager and, if
 * a backup exists, quietly loads that backup alongside it. A countdown of maxLimitCacheTime
 * seconds races the primary: a primary load cancels the countdown, but if the countdown ends with
 * a backup already loaded, the manager is cancelled and the backup is shown in the same container.
 * Two inner listeners turn SDK callbacks into AdListener calls, fill SplashAdData from the winning
 * ad and emit tracking events, sharing adLoaded and the backup fields with the outer class.
 */
package com.norveza.ad.splash2;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.api.SplashAdManager;
import com.bravadex.android.ad.controller.IAdController;
import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.ExtendMapParams;
import com.bravadex.android.ad.data.IInteractionInfo;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.data.SplashAd;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.AggregateAdSplashListener;
import com.bravadex.android.ad.listener.SimpleAggregateAdSplashListener;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.ad.AdSplashMonitorTracker;
import com.norveza.ad.business.bean.AdGroup;
import com.norveza.ad.business.bean.AdStrategy;
import com.norveza.ad.business.slot.AdSlotFactory;
import com.norveza.ad.business.slot.SequentialAdUtil;
import com.norveza.ad.splash.SplashAdData;
import com.norveza.ad.splash.SplashHost;
import com.norveza.ad.splash.AdListener;
import com.norveza.ad.splash.SplashParams;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 开屏管理类
 */
public class SplashStrategyManager {

    // 是否已加载开屏广告
    private final AtomicBoolean adLoaded = new AtomicBoolean();
    /**
     * Backup countdown for the current session. It is null whenever no timer is pending, because
     * cancelCountDown clears it.
     */
    private CountDownTimer countDownTimer;
    /**
     * One aggregation manager per instance. It drives the primary show, the backup load, the
     * backup show and the top-view ad, and cancel and onDestroy act on it.
     */
    private final SplashAdManager splashAdManager;
    /**
     * Set only by BackupSplashListener.onAdLoad and read by the countdown's onFinish. While it is
     * null, the timer ending shows nothing.
     */
    private SplashAd backupAd;
    /**
     * Param that came with backupAd. The timer needs both this and backupAd to be non-null before
     * it takes over.
     */
    private AdAggregationParam backupParam;
    /**
     * Kept so showBackupAd can flip the backup listener's flag. It stays null when the session has
     * no backup param.
     */
    private BackupSplashListener backupListener;

    public SplashStrategyManager() {
        splashAdManager = new SplashAdManager();
    }

    /**
     * 展示开屏广告
     *
     * @param maxLimitCacheTime 备用广告倒计时秒数
     * @param adData            广告数据
     * @param adContainer       广告容器
     */
    public void showSplashAd(Activity activity, int maxLimitCacheTime, SplashAdData adData, ViewGroup adContainer,
                             final AdListener<SplashAd> splashAdAdListener, SplashHost callback) {
        // first is the ordered primary list for showSplashAd; second is the optional backup param,
        // or null.
        Pair<LinkedList<AdAggregationParam>, AdAggregationParam> params = buildLoadParams(adData);
        if (params == null) {
            // No strategy and a non-clickable ad give null params. The caller is told to release,
            // and no timer is started or request made.
            splashAdAdListener.onAdRelease();
            return;
        }
        // Per-session state is reset before the timer starts. A primary onError then starts from
        // not-loaded, and the timer only sees a backup stored by this session's listener.
        adLoaded.set(false);
        backupAd = null;
        backupParam = null;
        backupListener = null;
        // The timer starts before either request. A primary that loads quickly cancels it in
        // onAdLoad, and a slow one lets onFinish decide whether the backup takes over.
        startCountDown(adData, maxLimitCacheTime, adContainer, splashAdAdListener);
        AdSplashListener2 primaryAdLoadListener = new AdSplashListener2(activity, adData, splashAdAdListener, callback);
        // The primary listener reports with isSerial() true and notifies the caller directly on
        // load.
        splashAdManager.showSplashAd(adData.getLaunchType(), params.first, activity, adContainer, primaryAdLoadListener);
        AdAggregationParam second = params.second;
        // Only the strategy branch of buildLoadParams can produce a backup; the clickable branch
        // always returns null as second.
        if (second != null) {
            backupListener = new BackupSplashListener(activity, adData, splashAdAdListener, callback);
            // loadSplashAd only loads; the ad lands in backupAd/backupParam. It is shown later
            // only by onBackupAdReady when the timer finishes.
            splashAdManager.loadSplashAd(adData.getLaunchType(), second, activity, backupListener);
        }
    }

    /**
     * Returns the pair (primary list, backup param). A configured AdStrategy takes priority;
     * otherwise a clickable ad yields a single-source list with no backup; otherwise it returns
     * null.
     */
    private static Pair<LinkedList<AdAggregationParam>, AdAggregationParam> buildLoadParams(SplashAdData adData) {
        AdStrategy adSource = adData.getAdSource();
        if (adSource != null) {
            // resourceId and deliveryId travel with every param the sequential util builds from
            // the group.
            ExtendMapParams extendParams = new ExtendMapParams();
            extendParams.put("resourceId", adData.getResourceId());
            extendParams.put("deliveryId", adData.getId());
            // The group comes from the strategy's priority config list and the data's limit flag;
            // SequentialAdUtil then splits it into the pair.
            AdGroup adGroup = AdGroup.createSplash(adData.isLimitEnabled(), adSource.getPriorityConfigList());
            return SequentialAdUtil.buildAdPair(adGroup, extendParams);
        }
        // Fallback when no strategy exists: the data's own source key and third-party code form
        // the only request.
        if (adData.isClickable()) {
            LinkedList<AdAggregationParam> list = new LinkedList<>();
            AdAggregationParam aggregationParam = new AdAggregationParam();
            aggregationParam.setAdSourceKey(adData.getSource());
            int drawType = adData.getDrawType();
            // Slot built with the fixed arguments 0.0F and 3000 plus the data's drawType and limit
            // flag, then bound to getThirdAdCode().
            AdSlotFactory.SplashSlotBuilder builder = new AdSlotFactory.SplashSlotBuilder(0.0F, 3000, drawType, adData.isLimitEnabled());
            SlotInfo slotInfo = builder.build(adData.getThirdAdCode());
            aggregationParam.setSlotInfo(slotInfo);
            list.offer(aggregationParam);
            // No backup here, so showSplashAd creates no BackupSplashListener and the timer can
            // never take over.
            return new Pair<>(list, null);
        }
        // Neither a strategy nor clickable, so showSplashAd calls onAdRelease.
        return null;
    }

    /**
     * 单独展示topView广告
     */
    public void showTopViewAd(Context context, ViewGroup adContainer, SplashAdData adData, AdListener<SplashAd> listener) {
        // Shows the top-view ad on its own, with no countdown, backup or tracking. Close reasons
        // match the primary listener: time over gives (true,10,-1), closed gives (true,4,0), an
        // error gives (false,3,code) and a timeout gives (false,5,-1).
        splashAdManager.showTopViewAd(context, adContainer, new SimpleAggregateAdSplashListener() {
            @Override
            public void onAdShow(AdAggregationParam splashAdInfo, View view, SplashAd realAd) {
                listener.onAdShown(adData, realAd);
            }

            @Override
            public void onAdClicked(AdAggregationParam splashAdInfo, View view, SplashAd realAd) {
                listener.onAdClicked(adData, realAd);
            }

            @Override
            public void onAdTimeOver(AdAggregationParam splashAdInfo, SplashAd realAd) {
                listener.onAdClose(adData, true, 10, -1);
            }

            @Override
            public void onAdClosed(AdAggregationParam splashAdInfo, SplashAd realAd) {
                listener.onAdClose(adData, true, 4, 0);
            }

            @Override
            public void onError(AdAggregationParam splashAdInfo, int code, String msg, boolean isFinal) {
                listener.onAdClose(adData, false, 3, code);
            }

            @Override
            public void onTimeout(AdAggregationParam splashAdInfo, boolean isFinal) {
                listener.onAdClose(adData, false, 5, -1);
            }
        });
    }

    /**
     * 关闭topview
     */
    public void closeTopViewAd() {
        // Delegates straight to the manager; the countdown and backup state are untouched.
        splashAdManager.closeTopViewAd();
    }

    /**
     * 显示备用广告
     *
     * @param adContainer 广告容器
     */
    private void showBackupAd(ViewGroup adContainer, SplashAd ad) {
        // The flag must be set before showing. From then on an error on the backup closes the
        // whole splash through BackupSplashListener.onError.
        if (backupListener != null) {
            backupListener.setBackup(true);
        }
        // Shows the ad that was already loaded, rather than starting a new request.
        splashAdManager.showLoadedSplashAd(adContainer, ad);
    }

    //开启备用广告计时器
    private void startCountDown(final SplashAdData adData, final int maxLimitCacheTime, final ViewGroup adContainer, final AdListener<SplashAd> splashAdAdListener) {
        // Any earlier timer is cleared first, so the timer always holds the adData, container and
        // listener of this call.
        cancelCountDown();
        if (countDownTimer == null) {
            // Duration in milliseconds, for example maxLimitCacheTime 3 gives 3 * 1000 = 3000 ms.
            // The 1000 ms ticks are ignored; only onFinish matters.
            countDownTimer = new CountDownTimer(maxLimitCacheTime * 1000, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (AppConfig.DEBUG) {
                        AppLog.debug("SqSplashStrategyManager", "startThirdAdCountDown:onFinish:launchType=" + adData.getLaunchType());
                    }
                    // Both fields are set only after the backup has loaded. If the backup failed
                    // or is still loading, the timer ends silently and the primary flow continues
                    // alone.
                    if (backupAd != null && backupParam != null) {
                        onBackupAdReady(adData, backupAd, backupParam, adContainer, splashAdAdListener);
                    }

                }
            };
        }
        countDownTimer.start();
    }

    /**
     * 备用广告加载成功
     *
     * @param adSplashInfo       广告信息
     * @param realAd             广告实例
     * @param splashAdInfo       广告参数
     * @param adContainer        广告容器
     * @param splashAdAdListener 回调
     */
    private void onBackupAdReady(SplashAdData adSplashInfo, SplashAd realAd,
                                 AdAggregationParam splashAdInfo, ViewGroup adContainer, AdListener<SplashAd> splashAdAdListener) {
        // Stops the primary request chain before the backup is shown, so the two ads do not
        // compete for the container.
        splashAdManager.cancel();
        // Fills source, slot code, render flags, cache time and extra params from the backup,
        // matching what the primary onAdLoad fills.
        fillAdInfo(adSplashInfo, splashAdInfo, realAd);
        // 填充是否有topview广告
        IAdController adController = splashAdInfo.getAdController();
        if (adController != null) {
            adSplashInfo.setTopViewAd(adController.hasTopViewAd());
        }
        // Both the primary load and the backup taking over notify the callback through
        // onAdLoaded, with adInfo already filled.
        splashAdAdListener.onAdLoaded(adSplashInfo, realAd);
        // Passing false makes the monitor event carry isbackup "y".
        logShowStart(false, splashAdInfo);
        // Flags the backup listener and then shows the stored ad in the original container.
        showBackupAd(adContainer, realAd);
    }

    /**
     * 填充广告额外参数
     *
     * @param adSplashInfo 广告数据
     * @param realAd       广告实例
     */
    private void fillAdInfo(SplashAdData adSplashInfo, AdAggregationParam splashAdInfo, SplashAd realAd) {
        // Any null argument leaves adSplashInfo unchanged, so a call without a real ad fills
        // nothing.
        if (adSplashInfo == null || splashAdInfo == null || realAd == null) {
            return;
        }
        SlotInfo slotInfo = splashAdInfo.getSlotInfo();
        if (slotInfo == null) {
            return;
        }
        // The source key drives three fields: the raw source, the display name and the adType
        // index, both names resolved through AdSourceUtils.
        int source = splashAdInfo.getAdSourceKey();
        adSplashInfo.setSource(source);
        adSplashInfo.setFill(realAd.isFullScreen());
        adSplashInfo.setThirdAdCode(slotInfo.getSlotId());
        String sourceName = AdSourceUtils.getSourceName(source);
        adSplashInfo.setDisplayAdSourceName(sourceName);
        adSplashInfo.setCustomRender(realAd.isCustomRender());
        adSplashInfo.setBottomLogoOnImage(realAd.isBottomLogoWhereonAdImage());
        adSplashInfo.setBottomLogoHeight(realAd.getBottomLogoHeight());
        // cacheTime takes the SDK ad's countdown value in milliseconds.
        adSplashInfo.setCacheTime(realAd.getCountDownTimerMillSecond());
        int sourceCodeIndex = AdSourceUtils.getSourceCodeIndex(source);
        adSplashInfo.setAdType(sourceCodeIndex);
        // Extra params use the same keys as putSlotInfo and putAdResult, so the data carries what
        // the tracking events report.
        Map<String, String> extraMap = new HashMap<>();
        SlotInfo priceSlotInfo = splashAdInfo.getSlotInfo();
        if (priceSlotInfo != null) {
            extraMap.put("ad_pd_price", String.valueOf(priceSlotInfo.getCodePrice()));
        }
        // "y"/"n" follows the param's own isBackup flag, not which listener delivered it.
        extraMap.put("is_backup", splashAdInfo.isBackup() ? "y" : "n");
        extraMap.put("ad_code", splashAdInfo.getThirdCodeId());
        extraMap.put("ad_sdk_request_id", realAd.getRequestId());
        extraMap.put("ad_price", String.valueOf(realAd.getCodePrice()));
        adSplashInfo.setExtraParams(extraMap);
    }

    /**
     * Request-failure event. msg is null for timeouts, and the slot fields are added only when
     * splashAdInfo is non-null, via putSlotInfo.
     */
    private void reportRequestFail(SplashAdData adSplashInfo, AdAggregationParam splashAdInfo, int code, String msg) {
        TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
        otherEvent.setPageId("page_splash")
                .setSpmCnt(TrackerIds.SPM_12850617)
                .setActionId("splash_ad_callback_fail")
                .putParam("error_code", String.valueOf(code))
                .putParam("error_msg", msg)
                .putParam("place_id", String.valueOf(adSplashInfo.getResourceId()))
                .putParam("delivery_id", String.valueOf(adSplashInfo.getId()))
                .putParam("launch_type", SplashAdData.getLaunchTypeName(adSplashInfo.getLaunchType()));
        putSlotInfo(otherEvent, splashAdInfo);
        TrackerManager.getInstance().track(otherEvent);
    }

    private void reportRequestSucc(SplashAdData adSplashInfo, AdAggregationParam splashAdInfo) {
        // With a null param, ad_code is sent as an empty string.
        String thirdAdCode = splashAdInfo != null ? splashAdInfo.getThirdCodeId() : "";
        TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
        otherEvent.setPageId("page_splash")
                .setSpmCnt(TrackerIds.SPM_12850617)
                .setActionId("splash_ad_request_succ")
                .putParam("place_id", String.valueOf(adSplashInfo.getResourceId()))
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("delivery_id", String.valueOf(adSplashInfo.getId()))
                .putParam("ad_code", thirdAdCode)
                .putParam("launch_type", SplashAdData.getLaunchTypeName(adSplashInfo.getLaunchType()));
        // ext_data is added only when non-empty, so null or "" leaves the key out.
        if (!TextUtils.isEmpty(adSplashInfo.getExtData())) {
            otherEvent.putParam("ext_data", adSplashInfo.getExtData());
        }
        TrackerManager.getInstance().track(otherEvent);
    }

    /**
     * Sent when a source actually returns an ad. It adds both slot-side and SDK-side fields when
     * they are present.
     */
    private void reportRequestSuccAdExist(SplashAdData adSplashInfo, AdAggregationParam splashAdInfo, SplashAd realAd) {
        TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
        otherEvent.setPageId("page_splash")
                .setSpmCnt(TrackerIds.SPM_12850617)
                .setActionId("splash_ad_request_succ_ad_exist")
                .putParam("place_id", String.valueOf(adSplashInfo.getResourceId()))
                .putParam("delivery_id", String.valueOf(adSplashInfo.getId()))
                .putParam("launch_type", SplashAdData.getLaunchTypeName(adSplashInfo.getLaunchType()));
        putSlotInfo(otherEvent, splashAdInfo);
        putAdResult(otherEvent, realAd);
        TrackerManager.getInstance().track(otherEvent);
    }

    /**
     * Adds the SDK request id and the ad's price; a null ad adds nothing.
     */
    private void putAdResult(TrackerManager.TrackerEvent otherEvent, SplashAd realAd) {
        if (realAd != null) {
            otherEvent.putParam("ad_sdk_request_id", realAd.getRequestId());
            otherEvent.putParam("ad_price", String.valueOf(realAd.getCodePrice()));
        }

    }

    /**
     * Adds the slot's configured price, the backup flag and the ad code. A null param adds
     * nothing, and a null slot only omits ad_pd_price.
     */
    private void putSlotInfo(TrackerManager.TrackerEvent otherEvent, AdAggregationParam splashAdInfo) {
        if (splashAdInfo != null) {
            SlotInfo slotInfo = splashAdInfo.getSlotInfo();
            if (slotInfo != null) {
                otherEvent.putParam("ad_pd_price", String.valueOf(slotInfo.getCodePrice()));
            }
            otherEvent.putParam("is_backup", splashAdInfo.isBackup() ? "y" : "n");
            otherEvent.putParam("ad_code", splashAdInfo.getThirdCodeId());
        }
    }

    /**
     * Cancels only the manager's requests; the countdown keeps running, while onDestroy stops
     * both.
     */
    public void cancel() {
        splashAdManager.cancel();
    }

    /**
     * The timer is stopped first so onFinish cannot call the manager after it is destroyed.
     */
    public void onDestroy() {
        cancelCountDown();
        splashAdManager.destroy();
    }

    /**
     * Nulling the field lets startCountDown build a fresh timer with the new session's arguments.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Monitor event for a source request starting. The boolean picks the request_type label and
     * sets isbackup to "n" when true and "y" when false. Resource and delivery ids come from the
     * SplashParams singleton, not from the ad data.
     */
    private static void logSourceStart(boolean parallelRequest, AdAggregationParam splashAdInfo) {
        if (splashAdInfo == null) {
            return;
        }
        AdSplashMonitorTracker tracker = new AdSplashMonitorTracker().addCommonParams()
                .setActionId("ad_splash_ad_source_start");
        String requestType = parallelRequest ? "串行" : "并行";
        tracker.addParam("request_type", requestType);
        tracker.addParam("isbackup", parallelRequest ? "n" : "y");
        tracker.addParam("resource_id", SplashParams.getInstance().getResourceId());
        tracker.addParam("delivery_id", SplashParams.getInstance().getSourceId());
        tracker.addParam("ad_code", splashAdInfo.getThirdCodeId());
        String sourceName = AdSourceUtils.getSourceName(splashAdInfo.getAdSourceKey());
        tracker.addParam("ad_source", sourceName);
        tracker.addParam("ad_index", String.valueOf(splashAdInfo.getAdIndex()));
        tracker.report();
    }

    /**
     * Same fields as logSourceStart under the result action, with a fixed success result.
     */
    private static void logSourceResult(boolean parallelRequest, AdAggregationParam splashAdInfo) {
        if (splashAdInfo == null) {
            return;
        }
        AdSplashMonitorTracker tracker = new AdSplashMonitorTracker().addCommonParams()
                .setActionId("ad_splash_ad_source_result");
        String requestType = parallelRequest ? "串行" : "并行";
        tracker.addParam("request_type", requestType);
        tracker.addParam("ad_code", splashAdInfo.getThirdCodeId());
        tracker.addParam("isbackup", parallelRequest ? "n" : "y");
        tracker.addParam("result", "成功");
        tracker.addParam("resource_id", SplashParams.getInstance().getResourceId());
        tracker.addParam("delivery_id", SplashParams.getInstance().getSourceId());
        String sourceName = AdSourceUtils.getSourceName(splashAdInfo.getAdSourceKey());
        tracker.addParam("ad_source", sourceName);
        tracker.addParam("ad_index", String.valueOf(splashAdInfo.getAdIndex()));
        tracker.report();
    }

    /**
     * Shares the action id with logSourceResult. The failure result plus error_code and
     * error_message tell the two apart.
     */
    private static void logSourceFail(boolean parallelRequest, AdAggregationParam splashAdInfo, int code, String msg) {
        if (splashAdInfo == null) {
            return;
        }
        AdSplashMonitorTracker tracker = new AdSplashMonitorTracker().addCommonParams()
                .setActionId("ad_splash_ad_source_result");
        String requestType = parallelRequest ? "串行" : "并行";
        tracker.addParam("request_type", requestType);
        tracker.addParam("isbackup", parallelRequest ? "n" : "y");
        tracker.addParam("ad_code", splashAdInfo.getThirdCodeId());
        tracker.addParam("result", "失败");
        tracker.addParam("resource_id", SplashParams.getInstance().getResourceId());
        tracker.addParam("delivery_id", SplashParams.getInstance().getSourceId());
        String sourceName = AdSourceUtils.getSourceName(splashAdInfo.getAdSourceKey());
        tracker.addParam("ad_source", sourceName);
        tracker.addParam("error_code", String.valueOf(code));
        tracker.addParam("error_message", msg);
        tracker.addParam("ad_index", String.valueOf(splashAdInfo.getAdIndex()));
        tracker.report();
    }

    /**
     * Public and static. It is called with true from the primary onStartShowAd and with false when
     * the backup takes over.
     */
    public static void logShowStart(boolean parallelRequest, AdAggregationParam splashAdInfo) {
        if (splashAdInfo == null) {
            return;
        }
        AdSplashMonitorTracker tracker = new AdSplashMonitorTracker().addCommonParams()
                .setActionId("ad_splash_ad_show_start");
        String requestType = parallelRequest ? "串行" : "并行";
        tracker.addParam("request_type", requestType);
        tracker.addParam("isbackup", parallelRequest ? "n" : "y");
        tracker.addParam("ad_code", splashAdInfo.getThirdCodeId());
        tracker.addParam("resource_id", SplashParams.getInstance().getResourceId());
        tracker.addParam("delivery_id", SplashParams.getInstance().getSourceId());
        String sourceName = AdSourceUtils.getSourceName(splashAdInfo.getAdSourceKey());
        tracker.addParam("ad_source", sourceName);
        tracker.addParam("ad_index", String.valueOf(splashAdInfo.getAdIndex()));
        tracker.report();
    }

    /**
     * succ picks the result label. The primary listener calls it with true after a show, and with
     * (true,false) when an error follows a load.
     */
    public static void logShowResult(boolean parallelRequest, boolean succ, AdAggregationParam splashAdInfo) {
        if (splashAdInfo == null) {
            return;
        }
        AdSplashMonitorTracker tracker = new AdSplashMonitorTracker().addCommonParams()
                .setActionId("ad_splash_ad_show_result");
        String requestType = parallelRequest ? "串行" : "并行";
        tracker.addParam("request_type", requestType);
        tracker.addParam("isbackup", parallelRequest ? "n" : "y");
        tracker.addParam("ad_code", splashAdInfo.getThirdCodeId());
        tracker.addParam("result", succ ? "成功" : "失败");
        tracker.addParam("resource_id", SplashParams.getInstance().getResourceId());
        tracker.addParam("delivery_id", SplashParams.getInstance().getSourceId());
        String sourceName = AdSourceUtils.getSourceName(splashAdInfo.getAdSourceKey());
        tracker.addParam("ad_source", sourceName);
        tracker.addParam("ad_index", String.valueOf(splashAdInfo.getAdIndex()));
        tracker.report();
    }

    /**
     * Click monitor event with the same flag mapping as the other log methods.
     */
    private static void logClick(boolean parallelRequest, AdAggregationParam splashAdInfo) {
        if (splashAdInfo == null) {
            return;
        }
        AdSplashMonitorTracker tracker = new AdSplashMonitorTracker().addCommonParams()
                .setActionId("ad_splash_ad_clk");
        String requestType = parallelRequest ? "串行" : "并行";
        tracker.addParam("request_type", requestType);
        tracker.addParam("isbackup", parallelRequest ? "n" : "y");
        tracker.addParam("ad_code", splashAdInfo.getThirdCodeId());
        tracker.addParam("resource_id", SplashParams.getInstance().getResourceId());
        tracker.addParam("delivery_id", SplashParams.getInstance().getSourceId());
        String sourceName = AdSourceUtils.getSourceName(splashAdInfo.getAdSourceKey());
        tracker.addParam("ad_source", sourceName);
        tracker.addParam("ad_index", String.valueOf(splashAdInfo.getAdIndex()));
        tracker.report();
    }

    /**
     * Only is_show_ad y/n plus common params. The listeners send it once a session ends by close,
     * time-over or final failure.
     */
    public static void logFinalResult(boolean isShowAd) {
        AdSplashMonitorTracker tracker = new AdSplashMonitorTracker().addCommonParams()
                .addParam("is_show_ad", isShowAd ? "y" : "n")
                .setActionId("ad_splash_final_result");
        tracker.report();
    }

    /**
     * Listener for the silent backup load. It stores the loaded ad for the timer instead of
     * notifying the caller, and stays quiet about failures until setBackup(true) is called.
     */
    private class BackupSplashListener extends AdSplashListener2 {
        /**
         * False while the backup is only loading, true once showBackupAd hands it the container.
         */
        private boolean backup = false;

        public BackupSplashListener(Context context, SplashAdData adInfo, AdListener<SplashAd> callback, SplashHost jumpHandler) {
            super(context, adInfo, callback, jumpHandler);
        }

        public void setBackup(boolean backup) {
            this.backup = backup;
        }

        @Override
        public void onAdLoad(AdAggregationParam splashAdInfo, SplashAd realAd) {
            backupParam = splashAdInfo;
            backupAd = realAd;
            reportRequestSuccAdExist(adInfo, splashAdInfo, realAd);
            logSourceResult(isSerial(), splashAdInfo);
        }

        @Override
        public void onAdRequest(AdAggregationParam splashAdInfo) {
            reportRequestSucc(adInfo, splashAdInfo);
            if (splashAdInfo != null) {
                splashAdInfo.setAdIndex(adIndex);
            }
            ++adIndex;
            // The literal false matches this class's isSerial(), giving isbackup "y".
            logSourceStart(false, splashAdInfo);
        }

        @Override
        public void onTimeout(AdAggregationParam splashAdInfo, boolean isFinal) {
            reportRequestFail(adInfo, splashAdInfo, 5, null);
            logSourceFail(false, splashAdInfo, 5, null);
        }

        @Override
        public void onError(AdAggregationParam splashAdInfo, int errorCode, String message, boolean isFinal) {
            logSourceFail(false, splashAdInfo, errorCode, message);
            // Closes the splash only after the backup has been shown. Errors during the silent
            // load are just logged and reported.
            if (callback != null && backup) {
                int errorLogicCode = 3;
                // Maps the SDK code to a close reason: -10002 gives 5, -10004 gives 7, and any
                // other code, for example -1, gives 3.
                if (errorCode == -10002) {
                    errorLogicCode = 5;
                } else if (errorCode == -10004) {
                    errorLogicCode = 7;
                }
                callback.onAdClose(adInfo, false, errorLogicCode, errorCode);
                logFinalResult(false);
            }
            reportRequestFail(adInfo, splashAdInfo, errorCode, message);
        }

        @Override
        protected boolean isSerial() {
            return false;
        }
    }

    /**
     * Primary listener. It forwards each SDK event to the caller's AdListener and SplashHost,
     * fills the SplashAdData, and reports tracking and monitor events. It is the base class for
     * the backup listener.
     */
    private class AdSplashListener2 implements AggregateAdSplashListener {
        /**
         * Counts onAdRequest calls for this listener only. The first requested param gets index 0,
         * the next 1, and so on.
         */
        protected int adIndex;
        protected AdListener<SplashAd> callback;
        protected SplashAdData adInfo;
        protected SplashHost jumpHandler;
        protected Context mContext;

        public AdSplashListener2(Context context, SplashAdData adInfo, AdListener<SplashAd> callback, SplashHost jumpHandler) {
            this.adInfo = adInfo;
            this.callback = callback;
            this.jumpHandler = jumpHandler;
            this.mContext = context;
        }

        protected boolean isSerial() {
            return true;
        }

        @Override
        public void onAdLoad(AdAggregationParam splashAdInfo, SplashAd realAd) {
            // A primary load wins the race: the timer is cancelled first, so onFinish can no
            // longer show the backup.
            cancelCountDown();
            // Later errors are read as show failures rather than source failures, see onError.
            adLoaded.set(true);
            // 填充是否有topview广告
            if (splashAdInfo != null) {
                IAdController adController = splashAdInfo.getAdController();
                if (adController != null) {
                    adInfo.setTopViewAd(adController.hasTopViewAd());
                }
            }
            // The top-view flag is set before fillAdInfo, so both are in place when onAdLoaded
            // reaches the caller.
            fillAdInfo(adInfo, splashAdInfo, realAd);
            if (callback != null) {
                callback.onAdLoaded(adInfo, realAd);
            }
            reportRequestSuccAdExist(adInfo, splashAdInfo, realAd);
            logSourceResult(isSerial(), splashAdInfo);
        }

        @Override
        public void onStartShowAd(AdAggregationParam aggregationParam, SplashAd splashAd) {
            // Passing true gives isbackup "n" for the primary show start.
            logShowStart(true, aggregationParam);
        }


        @Override
        public void jumpUrl(AdAggregationParam adAggregationParam, String dst) {
            // Passes only the destination to the host; the param is not used.
            if (jumpHandler != null) {
                jumpHandler.jumpUrl(dst);
            }
        }

        @Override
        public void onAdInteractionClick(AdAggregationParam splashAdInfo, IInteractionInfo interactionInfo) {
            // Needs both the caller and the host; if either is null, the interaction click is
            // dropped entirely.
            if (callback == null || jumpHandler == null) {
                return;
            }
            // A null interactionInfo yields source 0, so the source-4 branch below can only run
            // with a non-null interactionInfo.
            int source = interactionInfo != null ? interactionInfo.getAdSourceKey() : 0;
            // 该广告源需额外处理原始交互信息
            if (source == 4) {
                Object rawInfo = interactionInfo.getInteractionInfo();
                if (rawInfo != null) {
                    jumpHandler.onAdAttached(mContext, adInfo, rawInfo);
                }
            }
            // The interaction click goes to the caller whether or not the extra handling ran.
            callback.onInteractClick(adInfo);
        }

        @Override
        public void onAdInteractionStart(AdAggregationParam splashAdInfo, IInteractionInfo interactionInfo) {
            if (callback != null) {
                callback.onInteractExpo(adInfo);
            }
        }

        @Override
        public void onAdRequest(AdAggregationParam splashAdInfo) {
            // Reports each source request and numbers the param in request order before logging
            // its start.
            reportRequestSucc(adInfo, splashAdInfo);
            fillAdInfo(adInfo, splashAdInfo, null);
            if (callback != null) {
                // The caller hears of every primary source request, so it may be called several
                // times in one session.
                callback.onAdRequestSuccess(adInfo);
            }
            if (splashAdInfo != null) {
                splashAdInfo.setAdIndex(adIndex);
            }
            ++adIndex;
            logSourceStart(isSerial(), splashAdInfo);
        }

        @Override
        public void onAdTimeOver(AdAggregationParam splashAdInfo, SplashAd realAd) {
            // A close with reason 10 and code -1 counts as a shown ad in the final result. Both
            // steps are skipped when there is no callback.
            if (callback != null) {
                callback.onAdClose(adInfo, true, 10, -1);
                logFinalResult(true);
            }
        }

        @Override
        public void onAdSkipped(AdAggregationParam splashAdInfo, SplashAd realAd) {
            if (callback != null) {
                callback.onAdSkip(adInfo);
            }
        }

        @Override
        public void onTimeout(AdAggregationParam splashAdInfo, boolean isFinal) {
            // A timeout is reported with code 5 and a null message for every source.
            reportRequestFail(adInfo, splashAdInfo, 5, null);
            logSourceFail(isSerial(), splashAdInfo, 5, null);
            // The splash is closed only on the final timeout, with reason 5.
            if (callback != null && isFinal) {
                callback.onAdClose(adInfo, false, 5, -1);
                logFinalResult(false);
            }

            if (callback != null) {
                // onAdError(5,5) goes to the caller on every timeout, final or not; on a final one
                // it arrives after onAdClose.
                callback.onAdError(adInfo, 5, 5, null);
            }
        }

        @Override
        public void onAdShow(AdAggregationParam splashAdInfo, View adView, SplashAd realAd) {
            if (callback != null) {
                callback.onAdShown(adInfo, realAd);
            }
            logShowResult(isSerial(), true, splashAdInfo);
        }

        @Override
        public void onAdClicked(AdAggregationParam splashAdInfo, View adView, SplashAd realAd) {
            // Marks the host with setNeedResume(true) before the click is logged and forwarded.
            if (jumpHandler != null) {
                jumpHandler.setNeedResume(true);
            }
            logClick(isSerial(), splashAdInfo);
            if (callback != null) {
                callback.onAdClicked(adInfo, realAd);
            }
        }

        @Override
        public void onAdClosed(AdAggregationParam splashAdInfo, SplashAd realAd) {
            // A normal close uses reason 4 and code 0.
            if (callback != null) {
                callback.onAdClose(adInfo, true, 4, 0);
            }
            // Unlike onAdTimeOver, the final result is logged even when there is no callback.
            logFinalResult(true);
        }

        @Override
        public void onError(AdAggregationParam splashAdInfo, int errorCode, String message, boolean isFinal) {
            reportRequestFail(adInfo, splashAdInfo, errorCode, message);
            // After a primary load, the error is recorded as a failed show rather than a failed
            // source request.
            if (adLoaded.get()) {
                // 已经加载了广告
                logShowResult(true, false, splashAdInfo);
            } else {
                logSourceFail(isSerial(), splashAdInfo, errorCode, message);
            }
            if (callback != null) {
                // Same code mapping as the backup listener: -10002 gives 5, -10004 gives 7,
                // anything else gives 3.
                int errorLogicCode = 3;
                if (errorCode == -10002) {
                    errorLogicCode = 5;
                } else if (errorCode == -10004) {
                    errorLogicCode = 7;
                }
                callback.onAdError(adInfo, errorLogicCode, errorCode, message);
                // onAdError fires on every error. The splash closes and the final result is logged
                // only when the manager marks the error final.
                if (isFinal) {
                    callback.onAdClose(adInfo, false, errorLogicCode, errorCode);
                    logFinalResult(false);
                }

            }
        }

        /**
         * Download status and the confirm dialog are ignored; both hooks have empty bodies.
         */
        @Override
        public void onDownloadStatusChanged(int status) {

        }

        @Override
        public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo adApkInfo, AdApkDownloadConfirmController confirmController) {

        }
    }
}

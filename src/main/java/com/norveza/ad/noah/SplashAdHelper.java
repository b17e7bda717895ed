/*
 * Requests a splash ad through the SplashAd SDK, copies what the loaded ad reports into the
 * caller's SplashAdData, shows it in the given container and forwards SDK callbacks to an
 * AdListener. Along the way it sends monitoring events for request start, load result, show start,
 * show result and click. requestAd stores the loaded SplashAd in a field, and showTopViewAd,
 * closeTopViewAd and destroy act on that field, so they do nothing until onAdLoaded has run.
 * cancel sets a flag that makes a later onAdLoaded keep the ad but skip filling, reporting and
 * showing it. showTopViewAd forwards its callbacks to a SplashEventListener instead and sends no
 * monitoring events.
 */
package com.norveza.ad.noah;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bravadex.android.gaea.core.ServiceManager;
import com.elravo.api.AdError;
import com.elravo.api.IInteractionInfo;
import com.elravo.api.RequestInfo;
import com.elravo.api.SplashAd;
import com.norveza.ad.AdSplashMonitorTracker;
import com.norveza.ad.splash.SplashAdData;
import com.norveza.ad.splash.AdListener;
import com.norveza.ad.splash.SplashEventListener;
import com.norveza.ad.splash.SplashHost;
import com.norveza.ad.splash.SplashParams;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.account.user.AccountService;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Noah SDK 封装类
 */
public class SplashAdHelper {

    /**
     * Gates only the AppLog debug lines; behaviour is otherwise the same either way.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Set in onAdLoaded before the cancel check, so a load that arrives after cancel is still
     * reachable by closeTopViewAd and destroy; null until the SDK loads an ad.
     */
    private SplashAd splashAd;
    /**
     * Set by cancel and never reset in this class, so every later load on this instance is kept
     * but not shown.
     */
    private boolean isCanceled;

    /**
     * Starts one asynchronous request and returns before the ad loads or fails; all outcomes
     * arrive through the anonymous SDK listener, which captures adCode, adItemInfo, splashHost and
     * adListener.
     */
    public void requestAd(final Activity context, int adTimeOut, boolean isGestureGuideCloseOrWelcomeAd,
                          final ViewGroup splashContainer, final SplashAdData adItemInfo, final SplashHost splashHost,
                          final AdListener<SplashAd> adListener) {
        // Runs before any SDK call in this method.
        NoahSdkInitializer.init();
        final String adCode = adItemInfo.getThirdAdCode();
        if (DEBUG) {
            AppLog.d("HCSplashAdHelper", "HC mix start request slotId=" + adCode);
        }

        // The extra params are derived from the requested ad code and attached before the request
        // is reported or made.
        adItemInfo.setExtraParams(AdSourceMapper.buildHuichuanParams(adCode));
        reportRequestStart(adCode);

        // The listener hears request success here, before SplashAd.getAd is called, so this fires
        // even when the SDK later reports an error.
        adListener.onAdRequestSuccess(adItemInfo);

        Map<String, String> businessInfo = new HashMap<>();
        // The current user id is passed to the SDK in appBusinessInfo under the key uid.
        AccountService accountService = ServiceManager.getService(AccountService.class);
        businessInfo.put("uid", accountService.getUserID());
        RequestInfo requestInfo = new RequestInfo();
        // Only launch type 1 enables top-view support; any other value disables it.
        requestInfo.supportSplashTopView = adItemInfo.getLaunchType() == 1;
        requestInfo.supportSplashInteraction = true;
        requestInfo.appBusinessInfo = businessInfo;
        requestInfo.useCustomRenderSplashAd = adItemInfo.isLimitEnabled();
        NorvezaHost appHost = ServiceManager.getService(NorvezaHost.class);
        // The flag is the negation of the host's night mode: night mode on sends false, off sends
        // true.
        requestInfo.forbidPersonalizedAd = !appHost.isNightMode();
        // adTimeOut is in seconds; multiplying by 1000L yields a long in milliseconds, e.g. 3
        // becomes 3000.
        requestInfo.sdkTaskTimeOut = adTimeOut * 1000L;
        requestInfo.useGDTECPMInterface = true;

        SplashAd.getAd(context,//splash页面的上下文
                splashContainer,//广告容器
                adCode,// 广告位ID
                requestInfo,// RequestInfo对象（含超时时间、是否需要开屏logo浮层、个性化推荐关访等控制）
                new SplashAd.InteractionSplashAdListener() {

                    @Override
                    public void onAdJumpUrl(SplashAd ad, String jumpUrl) {
                        // A jump happens only when a host was given and the URL is neither null
                        // nor empty.
                        if (splashHost != null && !TextUtils.isEmpty(jumpUrl)) {
                            splashHost.jumpUrl(jumpUrl);
                        }
                    }

                    @Override
                    public void onAdError(AdError adError) {
                        // A non-null error gives its code and a message "code,subCode,message",
                        // e.g. 40, 2 and "x" give "40,2,x"; a null error is reported as -99999
                        // with "error is empty".
                        int customError;
                        String message;
                        if (adError != null) {
                            customError = adError.getErrorCode();
                            message = customError + "," + adError.getErrorSubCode() + "," + adError.getErrorMessage();
                        } else {
                            customError = -99999;
                            message = "error is empty";
                        }
                        reportLoadFailure(adCode, customError, message);
                        // 错误类型：7 无填充，5 超时，3 其他
                        if (adError == AdError.NO_FILL) {
                            adListener.onAdError(adItemInfo, 7, customError, message);
                        } else if (adError == AdError.TIMEOUT) {
                            adListener.onAdError(adItemInfo, 5, customError, message);
                        } else {
                            adListener.onAdError(adItemInfo, 3, customError, message);
                        }
                        // Every error reaches the listener twice, first as onAdError and then as a
                        // close with false, 3 and the same code.
                        adListener.onAdClose(adItemInfo, false, 3, customError);
                        if (DEBUG && adError != null) {
                            AppLog.d("HCSplashAdHelper", "HC mix onAdError:code=" + adError.getErrorCode() + ",subCode=" + adError.getErrorSubCode() + ",message=" + adError.getErrorMessage());
                        }
                    }

                    @Override
                    public void onAdLoaded(SplashAd splashAd) {
                        // Stored before the cancel check so the instance can still close or
                        // destroy an ad that loaded after cancel.
                        SplashAdHelper.this.splashAd = splashAd;
                        if (DEBUG) {
                            AppLog.d("HCSplashAdHelper", "HC mix onAdLoaded");
                        }
                        // After cancel, the loaded ad is not copied into adItemInfo, reported or
                        // displayed.
                        if (isCanceled) {
                            return;
                        }

                        adItemInfo.setDisplayAdSourceName(AdSourceMapper.getAdnSourceName(splashAd.getAdnId()));
                        // This overwrites the item's ad code with the network placement id, but
                        // the callbacks keep reporting with the captured request code.
                        adItemInfo.setThirdAdCode(splashAd.getAdnPlacementId());
                        adItemInfo.setTopViewAd(splashAd.hasTopViewAd());
                        adItemInfo.setFill(splashAd.isFullScreen());
                        adItemInfo.setCustomRender(splashAd.isCustomRender());
                        adItemInfo.setCacheTime(splashAd.getCountDownTimeMillSecond());
                        adItemInfo.setAdType(AdSourceMapper.getAdType(splashAd.getAdnId()));
                        adItemInfo.setBottomLogoOnImage(splashAd.isLogoWhereonAdImage());
                        adItemInfo.setBottomLogoHeight((int) splashAd.getBottomLogoHeight());

                        // Order matters: the listener sees the filled item after the load report
                        // and before the show report and showSplashAd.
                        reportLoadResult(splashAd, adCode);
                        adListener.onLoadedEvent(adItemInfo, splashAd);
                        reportShowStart(splashAd, adCode);
                        splashAd.showSplashAd(splashContainer);//调用该方法展示开屏
                    }

                    @Override
                    public void onAdClicked(SplashAd splashAd) {
                        if (DEBUG) {
                            AppLog.d("HCSplashAdHelper", "HC mix onAdClick");
                        }
                        // Reported first, then forwarded; setNeedResume(true) lets the host know a
                        // click left the splash.
                        reportClick(splashAd, adCode);
                        adListener.onClickEvent(adItemInfo, splashAd);
                        if (splashHost != null) {
                            splashHost.setNeedResume(true);
                        }
                    }

                    @Override
                    public void onAdTimeOver(SplashAd splashAd) {
                        if (DEBUG) {
                            AppLog.d("HCSplashAdHelper", "HC mix onAdTimeOver");
                        }
                        // A countdown that runs out closes with true, type 10 and code -1.
                        adListener.onAdClose(adItemInfo, true, 10, -1);
                    }

                    @Override
                    public void onAdSkip(SplashAd splashAd) {
                        if (DEBUG) {
                            AppLog.d("HCSplashAdHelper", "HC mix onAdSkip");
                        }
                        // Skip is forwarded only as onAdSkip here; no close is signalled, unlike
                        // showTopViewAd.
                        adListener.onAdSkip(adItemInfo);
                    }

                    @Override
                    public void onAdInteractionStart(SplashAd splashAd, IInteractionInfo interactionInfo) {
                        adListener.onInteractExpo(adItemInfo);
                    }

                    @Override
                    public void onAdShown(SplashAd splashAd) {
                        if (DEBUG) {
                            AppLog.d("HCSplashAdHelper", "HC mix onAdShow");
                        }
                        // Passing true records the show result as success.
                        reportShowResult(splashAd, true, adCode);
                        adListener.onShowEvent(adItemInfo, splashAd);
                    }

                    @Override
                    public void onAdInteractionClick(SplashAd splashAd, IInteractionInfo interactionInfo) {
                        // The listener is told of every interaction click; the host gets the
                        // payload only if the interaction info, host and payload are all non-null.
                        adListener.onInteractClick(adItemInfo);
                        if (interactionInfo == null) {
                            return;
                        }
                        int adnId = splashAd.getAdnId();
                        // 仅处理 adnId 为 9 的交互信息
                        if (adnId == 9 && splashHost != null) {
                            Object info = interactionInfo.getInteractionInfo();
                            if (info != null) {
                                splashHost.onAdAttached(context, adItemInfo, info);
                            }
                        }
                    }

                    @Override
                    public void onAdInteractionEnd(SplashAd splashAd) {

                    }
                });
    }

    /**
     * Does nothing if no ad has loaded yet; otherwise the stored ad shows its top view in
     * containerView and events go to eventListener, with no monitoring reports.
     */
    public void showTopViewAd(final Context context, final ViewGroup containerView,
                              final SplashAdData adItemInfo, final SplashEventListener eventListener,
                              final SplashHost splashHost) {
        if (splashAd != null) {
            splashAd.showTopViewAd(containerView, new SplashAd.InteractionSplashAdListener() {
                @Override
                public void onAdJumpUrl(SplashAd ad, String jumpUrl) {
                    if (splashHost != null && !TextUtils.isEmpty(jumpUrl)) {
                        splashHost.jumpUrl(jumpUrl);
                    }
                }

                @Override
                public void onAdLoaded(SplashAd splashAd) {
                    // Top-view load is forwarded as request success with an ad present.
                    eventListener.onRequestSuccAdExist(adItemInfo);
                }

                @Override
                public void onAdShown(SplashAd splashAd) {
                    eventListener.onExpo(adItemInfo);
                }

                @Override
                public void onAdClicked(SplashAd splashAd) {
                    eventListener.onClick(adItemInfo);
                }

                @Override
                public void onAdTimeOver(SplashAd splashAd) {
                    // Time over closes with true, 10 and -1, matching requestAd.
                    eventListener.onSplashClosed(adItemInfo, true, 10, -1);
                }

                @Override
                public void onAdSkip(SplashAd splashAd) {
                    // Skip is turned into a close with true, type 4 and code 0.
                    eventListener.onSplashClosed(adItemInfo, true, 4, 0);
                }

                @Override
                public void onAdInteractionStart(SplashAd splashAd, IInteractionInfo interactionInfo) {
                    eventListener.onInteractExpo(adItemInfo);
                }

                @Override
                public void onAdInteractionClick(SplashAd splashAd, IInteractionInfo interactionInfo) {
                    // Same routing as in requestAd: event first, payload to the host only for the
                    // checks below.
                    eventListener.onInteractClick(adItemInfo);
                    if (interactionInfo == null) {
                        return;
                    }
                    int adnId = splashAd.getAdnId();
                    // 仅处理 adnId 为 9 的交互信息
                    if (adnId == 9 && splashHost != null) {
                        Object info = interactionInfo.getInteractionInfo();
                        if (info != null) {
                            splashHost.onAdAttached(context, adItemInfo, info);
                        }
                    }
                }

                @Override
                public void onAdInteractionEnd(SplashAd splashAd) {

                }

                @Override
                public void onAdError(AdError adError) {
                    int customError;
                    String message;
                    if (adError != null) {
                        customError = adError.getErrorCode();
                        // Unlike requestAd, the code is left out of the message and subCode is
                        // joined to the message with no separator, e.g. 2 and "x" give "2x".
                        message = adError.getErrorSubCode() + adError.getErrorMessage();
                    } else {
                        customError = -99999;
                        message = "error is empty";
                    }
                    // Only the failure callback is called; no close follows.
                    eventListener.onCallbackFail(adItemInfo, customError, message);
                }
            });
        }
    }

    /**
     * Each report builds a fresh tracker with common params and an action id, then adds serial
     * request type, isbackup "n" and the resource and delivery ids from the SplashParams
     * singleton.
     */
    private static void reportRequestStart (String ad_code) {
        AdSplashMonitorTracker ast = new AdSplashMonitorTracker()
                .addCommonParams()
                .setActionId("ad_splash_ad_source_start");
        ast.addParam("request_type", "串行");
        ast.addParam("isbackup", "n");
        ast.addParam("resource_id", SplashParams.getInstance().getResourceId());
        ast.addParam("delivery_id", SplashParams.getInstance().getSourceId());
        ast.addParam("ad_code", ad_code);
        ast.report();
    }

    /**
     * The reported ad code gains the network placement id, e.g. "a1" with "p9" becomes "a1_p9"; a
     * null or empty placement leaves "a1".
     */
    private static void reportLoadResult(SplashAd splashAd, String adCode) {
        String adnPlacementId = splashAd.getAdnPlacementId();

        if (!TextUtils.isEmpty(adnPlacementId)) {
            adCode = adCode + "_" + adnPlacementId;
        }

        AdSplashMonitorTracker ast = new AdSplashMonitorTracker()
                .addCommonParams()
                .setActionId("ad_splash_ad_source_result");
        ast.addParam("request_type", "串行");
        ast.addParam("ad_code", adCode);
        ast.addParam("isbackup", "n");
        // Only a loaded ad reaches this report, so result is always success and ad_index is always
        // "0".
        ast.addParam("result", "成功");
        ast.addParam("resource_id", SplashParams.getInstance().getResourceId());
        ast.addParam("delivery_id", SplashParams.getInstance().getSourceId());
        ast.addParam("ad_source", AdSourceMapper.getAdnSourceName(splashAd.getAdnId()));
        ast.addParam("ad_index", "0");
        ast.report();
    }

    /**
     * No loaded ad exists on failure, so the code is not suffixed and the error code and message
     * are sent instead.
     */
    private static void reportLoadFailure(String ad_code, int custom_error, String message) {

        AdSplashMonitorTracker ast = new AdSplashMonitorTracker()
                .addCommonParams()
                .setActionId("ad_splash_ad_source_result");
        ast.addParam("request_type", "串行");
        ast.addParam("isbackup", "n");
        ast.addParam("ad_code", ad_code);
        ast.addParam("result", "失败");
        ast.addParam("resource_id", SplashParams.getInstance().getResourceId());
        ast.addParam("delivery_id", SplashParams.getInstance().getSourceId());
        ast.addParam("error_code", String.valueOf(custom_error));
        ast.addParam("error_message", message);
        ast.report();
    }

    /**
     * Same ad code suffix rule as reportLoadResult, sent just before showSplashAd.
     */
    public static void reportShowStart(SplashAd splashAd, String adCode) {
        String adnPlacementId = splashAd.getAdnPlacementId();

        if (!TextUtils.isEmpty(adnPlacementId)) {
            adCode = adCode + "_" + adnPlacementId;
        }

        AdSplashMonitorTracker ast = new AdSplashMonitorTracker()
                .addCommonParams()
                .setActionId("ad_splash_ad_show_start");
        ast.addParam("request_type", "串行");
        ast.addParam("isbackup", "n");
        ast.addParam("ad_code", adCode);
        ast.addParam("resource_id", SplashParams.getInstance().getResourceId());
        ast.addParam("delivery_id", SplashParams.getInstance().getSourceId());
        ast.addParam("ad_source", AdSourceMapper.getAdnSourceName(splashAd.getAdnId()));
        ast.report();
    }

    /**
     * A true flag records "成功" and false records "失败"; the only call in this class passes true
     * from onAdShown.
     */
    public static void reportShowResult(SplashAd splashAd, boolean isCancel, String adCode) {
        String adnPlacementId = splashAd.getAdnPlacementId();

        if (!TextUtils.isEmpty(adnPlacementId)) {
            adCode = adCode + "_" + adnPlacementId;
        }

        AdSplashMonitorTracker ast = new AdSplashMonitorTracker()
                .addCommonParams()
                .setActionId("ad_splash_ad_show_result");
        ast.addParam("request_type", "串行");
        ast.addParam("isbackup", "n");
        ast.addParam("ad_code", adCode);
        ast.addParam("result", isCancel ? "成功" : "失败");
        ast.addParam("resource_id", SplashParams.getInstance().getResourceId());
        ast.addParam("delivery_id", SplashParams.getInstance().getSourceId());
        ast.addParam("ad_source", AdSourceMapper.getAdnSourceName(splashAd.getAdnId()));
        ast.report();
    }

    /**
     * Same suffix rule; called from onAdClicked before the listener is notified.
     */
    private static void reportClick(SplashAd splashAd, String adCode) {
        String adnPlacementId = splashAd.getAdnPlacementId();

        if (!TextUtils.isEmpty(adnPlacementId)) {
            adCode = adCode + "_" + adnPlacementId;
        }

        AdSplashMonitorTracker ast = new AdSplashMonitorTracker()
                .addCommonParams()
                .setActionId("ad_splash_ad_clk");
        ast.addParam("request_type", "串行");
        ast.addParam("isbackup", "n");
        ast.addParam("ad_code", adCode);
        ast.addParam("resource_id", SplashParams.getInstance().getResourceId());
        ast.addParam("delivery_id", SplashParams.getInstance().getSourceId());
        ast.addParam("ad_source", AdSourceMapper.getAdnSourceName(splashAd.getAdnId()));
        ast.report();
    }


    /**
     * 关闭浮层广告。
     */
    public void closeTopViewAd() {
        // Does nothing until an ad has loaded.
        if (splashAd != null) {
            splashAd.closeTopViewAd();
        }
    }

    /**
     * This does not stop the SDK request or hide an ad already shown; it only changes what a later
     * onAdLoaded does.
     */
    public void cancel() {
        this.isCanceled = true;
    }

    /**
     * 结束广告，清理资源。
     */
    public void destroy() {
        // Does nothing if no ad has loaded; the field is left as it is.
        if (splashAd != null) {
            splashAd.destroy();
        }
    }

}

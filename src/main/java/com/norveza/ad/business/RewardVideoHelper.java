/*
 * Shows a rewarded video ad for an ad activity and turns its outcome into listener callbacks,
 * toasts, reward grants and tracking events. requestRewardData fetches the ad detail for a
 * resource id off the main thread, rebuilds the AdActivityInfo from the server data plus some of
 * the caller's fields, and hands it to showRewardAd. showRewardAd moves to the UI thread and lets
 * dispatchRewardAd pick a path. A single priority config with source 20 goes straight to
 * RewardedVideoAd through requestRewardVideo; any other non-empty config list goes through
 * RewardAdManager in showAggregateRewardAd. Both paths show a loading dialog until the ad appears
 * or fails, forward SDK events to the AdEventListener, grant rewards through handleClientReward
 * and log each stage through report helpers that share the same base tracking fields.
 */
package com.norveza.ad.business;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.ad.api.RewardAdManager;
import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.ExtendMapParams;
import com.bravadex.android.ad.data.ImageInfo;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.export.IRewardVideoAd;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.AggregateAdRewardListener;
import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.elravo.api.AdError;
import com.elravo.api.RequestInfo;
import com.elravo.api.RewardedVideoAd;
import com.norveza.account2.AccountUtil;
import com.norveza.ad.business.bean.AdActivityInfo;
import com.norveza.ad.business.bean.AdGroup;
import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.ad.business.bean.PriorityConfig;
import com.norveza.ad.business.bean.PrizeDrawResponse;
import com.norveza.ad.business.bean.PrizeDrawResult;
import com.norveza.ad.business.request.AdDetailRequest;
import com.norveza.ad.business.request.PrizeDrawRequest;
import com.norveza.ad.business.slot.SequentialAdUtil;
import com.norveza.ad.noah.AdSourceMapper;
import com.norveza.ad.noah.NoahSdkInitializer;
import com.norveza.ad.splash2.AdSourceUtils;
import com.norveza.analytics.DebugTracker;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.event.EnableRefreshAccountEvent;
import com.norveza.base.toast.ToastHelper;
import com.norveza.common.CommonParams;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.operation.ReadOperationImpl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 激励视频广告助手类
 *
 */
public class RewardVideoHelper {

    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "RewardVideoHelper";

    /**
     * Read once when the class loads; every LogUtils.d call here is wrapped in this check, so
     * builds with it off skip both the logging and the string concatenation.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 显示激励视频广告
     *
     * @param activity        Activity对象
     * @param adActivityInfo  广告请求参数
     * @param listener        激励视频广告回调接口
     */
    public static void showRewardAd(final Activity activity, final AdActivityInfo adActivityInfo, final AdEventListener listener) {
        // Entry point for callers that already hold a parsed AdActivityInfo. A null activity drops
        // the request without notifying the listener, since the dialog, the toasts and the SDK
        // calls below all need it.
        if (activity == null) {
            return;
        }
        // Activity.runOnUiThread runs the Runnable at once when already on the main thread and
        // posts it otherwise, so this method can be called from any thread while the dialogs and
        // SDK calls always start on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchRewardAd(activity, adActivityInfo, listener);
            }
        });
    }

    /**
     * 使用激励视频广告
     *
     * @param activity 上下文对象
     * @param adActivityInfo 广告请求参数
     * @param slotId 激励视频广告位ID
     * @param listener 视频广告回调接口
     */
    private static void requestRewardVideo(final Activity activity,
                                           final AdActivityInfo adActivityInfo,
                                           final String slotId,
                                           final AdEventListener listener) {

        // Direct path for one source: loads a single rewarded video by slot id through
        // RewardedVideoAd and shows it as soon as it loads. The dialog is shown before the request
        // so the user sees progress while the SDK loads; onAdError, onAdShown and onAdClosed each
        // dismiss it.
        final LoadingDialog progressDialog = new LoadingDialog(activity);
        // No cancel listener is set, so cancelling only closes the dialog; the pending request is
        // not stopped and its callbacks below still reach the listener.
        progressDialog.setCancelable(true);
        progressDialog.show();


        // The SDK behind RewardedVideoAd is initialised before getAd is called on it.
        NoahSdkInitializer.init();
        if (DEBUG) {
            LogUtils.d(TAG, "HC mix startRequest slotId=" + slotId);
        }
        // Sent as soon as the request starts, before any SDK answer, so the request-start event is
        // counted even when loading later fails.
        reportRequestSuccess(adActivityInfo, slotId);

        // The business info sent with the request carries only the current user id, under the key
        // uid.
        Map<String, String> param = new HashMap<>(16);
        param.put("uid", AccountUtil.getCurrentUserId());
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.appBusinessInfo = param;
        requestInfo.forbidPersonalizedAd = !ServiceManager.getService(NorvezaHost.class).isNightMode();
        requestInfo.useGDTECPMInterface = true;

        // Every callback below closes over adActivityInfo, slotId, listener and progressDialog;
        // slotId is the ad_code for the request-start, error and play-completed events of this
        // path.
        RewardedVideoAd.getAd(activity, slotId, requestInfo, new RewardedVideoAd.AdListener() {
            @Override
            public void onAdLoaded(RewardedVideoAd rewardedVideoAd) {
                if (DEBUG) {
                    LogUtils.d(TAG, "HC mix onAdLoaded");
                }
                // The listener is told of the load before show() is called on the same ad.
                listener.onAdLoad();

                // The loaded ad reports its own placement id, which becomes ad_code here and in
                // the expose and click events, while the other events of this path use slotId.
                reportRequestSuccessWithAd(adActivityInfo, rewardedVideoAd.getAdnPlacementId(), AdSourceMapper.buildHuichuanParams(slotId));

                rewardedVideoAd.show();
            }

            @Override
            public void onAdError(AdError adError) {
                // Defaults used when the SDK passes a null error, so the listener and both reports
                // still get a code and a message.
                int errorCode = -99999;
                String errorMsg = "error is empty";
                if (adError != null) {
                    errorCode = adError.getErrorCode();
                    // Sub code and message are joined with no separator; for example sub code 3
                    // and message "timeout" give "3timeout".
                    errorMsg = adError.getErrorSubCode() + adError.getErrorMessage();
                }
                if (DEBUG) {
                    LogUtils.d(TAG, "HC mix onAdError:code=" + errorCode + ",message=" + errorMsg);
                }

                progressDialog.dismiss();
                ToastHelper.showShortToast(activity.getString(R.string.ad_reward_video_error));
                listener.onError(errorCode, errorMsg);

                // isAllFail is passed as true because this path has only one source, so any error
                // ends the attempt and both reports carry is_last "y".
                reportCallbackFail(adActivityInfo, slotId, errorCode, errorMsg, true);
                reportRequestError(adActivityInfo, slotId, errorCode, errorMsg, true);
            }

            @Override
            public void onAdShown(RewardedVideoAd rewardedVideoAd) {
                // The wait dialog closes once the ad is on screen.
                progressDialog.dismiss();
                listener.onAdShow();

                reportAdExpose(adActivityInfo,
                        rewardedVideoAd.getAdnPlacementId(),
                        AdSourceMapper.buildHuichuanParams(slotId));
            }

            @Override
            public void onAdClicked(RewardedVideoAd rewardedVideoAd) {
                listener.onAdClicked();

                reportAdClick(adActivityInfo,
                        rewardedVideoAd.getAdnPlacementId(),
                        AdSourceMapper.buildHuichuanParams(slotId));
            }

            @Override
            public void onAdClosed(RewardedVideoAd rewardedVideoAd) {
                progressDialog.dismiss();
                listener.onAdClosed();

                // The ad instance is released when the user closes it; onVideoEnd releases it as
                // well, and both guard against a null callback argument.
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy();
                }
            }

            @Override
            public void onVideoStart(RewardedVideoAd rewardedVideoAd) {

            }

            @Override
            public void onVideoEnd(RewardedVideoAd rewardedVideoAd) {
                listener.onVideoComplete();

                reportPlayCompleted(adActivityInfo, slotId);

                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy();
                }
            }

            // When showAd is true the listener first gets onCustomReward here and
            // handleClientReward then sends the prize draw request; when it is false,
            // onCustomReward is delivered only through handleClientReward, posted to the UI
            // thread.
            @Override
            public void onRewarded(RewardedVideoAd rewardedVideoAd) {
                // 客户端直接发奖形式
                if (adActivityInfo.getShowAd()) {
                    listener.onCustomReward(adActivityInfo);
                }
                // This SDK callback carries no after-show flag, so false is passed;
                // handleClientReward only logs the value.
                handleClientReward(activity, adActivityInfo, listener, false);
            }
        });
    }

    /**
     * 开始请求激励视频广告数据
     * @param activity Activity对象
     * @param adActivityInfo 广告请求参数封装
     * @param listener 激励视频广告回调接口
     */
    public static void requestRewardData(final Activity activity, final AdActivityInfo adActivityInfo,
                                         final AdEventListener listener) {
        // Fetches the ad configuration for the resource id and then shows the ad. From the
        // caller's object only from, client reward, show ad, book id and chapter id are kept;
        // everything else comes from the server. With no network it toasts and returns before any
        // task starts, and the listener is not called.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.net_error));
            return;
        }
        // The worker task runs the blocking network request; TaskManager hands its TaskResult to
        // the UI task, where the toasts and showRewardAd run.
        new TaskManager().addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult previousResult) {
                Map<String, String> urlParams = new HashMap<>(16);
                urlParams.put("resourceId", String.valueOf(adActivityInfo.getResourceId()));
                // Only resourceId is sent as a URL parameter; the parsed AdInfoResult, or null, is
                // stored as the task result for the UI task.
                AdInfoResult data = new AdDetailRequest(urlParams).getNetData().getResult();
                previousResult.setResult(data);
                return previousResult;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult previousResult) {
                Object result = previousResult.getResult();
                // A null result means the request gave no data; the user gets a network error
                // toast and the listener is not called.
                if (result == null) {
                    ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.net_error_text));
                    return previousResult;
                }
                AdInfoResult adInfoResult = (AdInfoResult) result;
                // isNeedDelete marks server data that must not be shown, so a data error toast
                // appears instead of an ad.
                if (adInfoResult.isNeedDelete()) {
                    ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.ad_data_error));
                    return previousResult;
                }
                try {
                    // Server fields (resource, delivery, new user, prize, data tracks, priority
                    // configs) are merged with the caller's from, client reward, show ad, book and
                    // chapter values; any field not set in this chain takes the builder's default.
                    AdActivityInfo parsedInfo = new AdActivityInfo.AdActivityInfoBuilder()
                            .withResourceId(adInfoResult.getResourceId())
                            .withDeliveryId(adInfoResult.getDeliveryId())
                            .withAdNewUser(adInfoResult.isAdNewUser())
                            .withPrizeId(adInfoResult.getPrizeId())
                            .withPrizeDesc(adInfoResult.getPrizeDesc())
                            .withFrom(adActivityInfo.getFrom())
                            .withExtData(adInfoResult.getDataTracks())
                            .withAdPriorityConfigList(adInfoResult.getPriorityConfigList())
                            .withClientReward(adActivityInfo.isClientReward())
                            .withShowAd(adActivityInfo.getShowAd())
                            .withBookId(adActivityInfo.getBookId())
                            .withChapterId(adActivityInfo.getChapterId())
                            .build();
                    // This task already runs on the UI thread, so showRewardAd runs
                    // dispatchRewardAd right away.
                    showRewardAd(activity, parsedInfo, listener);
                } catch (Exception e) {
                    // Any exception from building the info or starting the ad ends in the same
                    // data error toast and a log line; the listener is not called.
                    ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.ad_data_error));
                    LogUtils.e(TAG, e.getMessage());
                }
                return previousResult;
            }
        }).execute();
    }

    /**
     * 分发真正出现激励视频的方法
     *
     * @param activity 上下文对象
     * @param adActivityInfo 广告请求参数
     * @param listener 激励视频广告回调接口
     */
    private static void dispatchRewardAd(final Activity activity, final AdActivityInfo adActivityInfo,
                                         final AdEventListener listener) {
        // Chooses between the direct and the aggregated path; null arguments return silently.
        // Example: configs [source 20] go to requestRewardVideo with that config's HThirdAdCode as
        // slot id, while [source 20, source 20], a single config with any other source, or a
        // single null entry all go to showAggregateRewardAd.
        if (activity == null || adActivityInfo == null || listener == null) {
            return;
        }
        if (DEBUG) {
            LogUtils.d(TAG, "showRewardAdRecursively() called");
        }
        List<PriorityConfig> adPriorityConfigList = adActivityInfo.getAdPriorityConfigList();
        boolean isRewardAdStrategyEmpty = adPriorityConfigList == null || adPriorityConfigList.isEmpty();
        // A null or empty config list fails with a toast before any dialog is shown, and the
        // listener gets no callback.
        if (isRewardAdStrategyEmpty) {
            if (DEBUG) {
                LogUtils.d(TAG, "showRewardAdRecursively() called，" + " isRewardAdStrategyEmpty");
            }
            ToastHelper.showShortToast(activity.getString(R.string.ad_open_ad_video_failed));
            return;
        }
        if (adPriorityConfigList.size() == 1) {
            PriorityConfig priorityConfig = adPriorityConfigList.get(0);
            if (priorityConfig != null) {
                int adSource = priorityConfig.getAdSource();
                // The config's raw ad source value is compared with 20; only this value in a
                // one-entry list skips the aggregation manager.
                if (adSource == 20) {
                    // 仅有一个来源为20的配置时，直接通过Noah请求激励视频
                    requestRewardVideo(activity, adActivityInfo, priorityConfig.getHThirdAdCode(), listener);
                    return;
                }
            }
        }
        // 其余情况走聚合逻辑
        showAggregateRewardAd(activity, adActivityInfo, listener);
    }

    /**
     * 聚合广告展示
     *
     * @param activity 上下文对象
     * @param adActivityInfo 广告请求参数
     */
    private static void showAggregateRewardAd(final Activity activity, final AdActivityInfo adActivityInfo,
                                              final AdEventListener listener) {
        // Aggregated path: builds an ordered list of sources from the priority configs and lets
        // RewardAdManager try them, forwarding its callbacks. Each callback carries the
        // AdAggregationParam of the source concerned, and its third-party code id becomes ad_code
        // in every report.
        if (activity == null || adActivityInfo == null || listener == null) {
            return;
        }
        final long resourceId = adActivityInfo.getResourceId();
        final long deliveryId = adActivityInfo.getDeliveryId();
        // resourceId and deliveryId go into the extend map passed to SequentialAdUtil.buildAdList
        // with the reward group, and are reused below as the ids in the expose parameters.
        ExtendMapParams extendMapParams = new ExtendMapParams();
        extendMapParams.put("resourceId", resourceId);
        extendMapParams.put("deliveryId", deliveryId);
        AdGroup adGroup = AdGroup.createReward(adActivityInfo.getAdPriorityConfigList(), adActivityInfo);
        final LinkedList<AdAggregationParam> adList = SequentialAdUtil.buildAdList(adGroup, extendMapParams);
        if (DEBUG) {
            LogUtils.d(TAG, "showRewardAdRecursively() called");
        }
        // dispatchRewardAd only checked the config list, so the built list is checked again; null
        // or empty gets the failure toast, no dialog and no listener call.
        boolean isRewardAdStrategyEmpty = adList == null || adList.isEmpty();
        if (isRewardAdStrategyEmpty) {
            if (DEBUG) {
                LogUtils.d(TAG, "showRewardAdRecursively() called，" + " isRewardAdStrategyEmpty");
            }
            ToastHelper.showShortToast(activity.getString(R.string.ad_open_ad_video_failed));
            return;
        }
        // 展示激励视频的等待Dialog
        final com.norveza.android.ui.widget.LoadingDialog progressDialog = new com.norveza.android.ui.widget.LoadingDialog(activity);
        progressDialog.setCancelableFlag(true);
        progressDialog.show();
        // 请求展示激励视频
        final RewardAdManager rewardAdManager = new RewardAdManager();
        rewardAdManager.showRewardVideo(activity, adList, new AggregateAdRewardListener() {
            @Override
            public void onAdRequest(AdAggregationParam param) {
                // Sent each time the manager reports a request for a source, with that source's
                // code id, so trying several sources logs several request-start events.
                reportRequestSuccess(adActivityInfo, param.getThirdCodeId());
            }
            @Override
            public void onAdLoad(AdAggregationParam param, IRewardVideoAd rewardVideoAd) {
                // buildAdSdkParams returns null when rewardVideoAd is null;
                // reportRequestSuccessWithAd skips a null map.
                Map<String, String> adTrackParams = buildAdSdkParams(param, rewardVideoAd);
                reportRequestSuccessWithAd(adActivityInfo, param.getThirdCodeId(), adTrackParams);
            }


            @Override
            public void onAdShow(AdAggregationParam param, View view, IRewardVideoAd rewardVideoAd) {
                progressDialog.dismiss();

                listener.onAdShow();
                Map<String, String> adTrackParams = buildAdSdkParams(param, rewardVideoAd);
                // A null SDK map is replaced by an empty one so the at_* fields from
                // buildAdTrackParams can still be added to it.
                if (adTrackParams == null) {
                    adTrackParams = new HashMap<>(16);
                }
                // buildAdTrackParams calls the ad's getters directly, so it is only called with a
                // non-null ad; its at_* keys differ from the ad_* keys of buildAdSdkParams, so
                // putAll keeps both sets.
                Map<String, String> adTrackBeanAdParams = rewardVideoAd == null ? null
                        : buildAdTrackParams(rewardVideoAd, String.valueOf(resourceId), String.valueOf(deliveryId));
                if (adTrackBeanAdParams != null) {
                    adTrackParams.putAll(adTrackBeanAdParams);
                }
                reportAdExpose(adActivityInfo, param.getThirdCodeId(), adTrackParams);
            }

            @Override
            public void onAdClicked(AdAggregationParam param, View view, IRewardVideoAd rewardVideoAd) {
                listener.onAdClicked();

                Map<String, String> adTrackParams = buildAdSdkParams(param, rewardVideoAd);
                reportAdClick(adActivityInfo, param.getThirdCodeId(), adTrackParams);
            }

            @Override
            public void onAdClosed(AdAggregationParam param, IRewardVideoAd rewardVideoAd) {
                // Only the listener is notified here; the dialog is dismissed in onAdShow, onError
                // or onRewardVerify.
                listener.onAdClosed();
            }

            @Override
            public void onVideoComplete(AdAggregationParam param) {
                listener.onVideoComplete();

                reportPlayCompleted(adActivityInfo, param.getThirdCodeId());
            }

            @Override
            public void onSkippedVideo(AdAggregationParam param) {
                listener.onSkippedVideo();

                // A skipped video is reported as ad_video_play_quit with the source's code id.
                reportPlayQuit(adActivityInfo, param.getThirdCodeId());
            }

            @Override
            public void onError(AdAggregationParam param, int code, String message, boolean isAllFail) {
                // Every failing source reaches this callback, but only a call with isAllFail true
                // closes the dialog, shows the toast and reaches the listener, so earlier source
                // failures are not shown to the user.
                if (isAllFail) {
                    progressDialog.dismiss();
                    ToastHelper.showShortToast(activity.getString(R.string.ad_reward_video_error));
                    listener.onError(code, message);
                }

                // Every failure, final or not, is reported, with is_last taken from isAllFail.
                reportCallbackFail(adActivityInfo, param.getThirdCodeId(), code, message, isAllFail);
                reportRequestError(adActivityInfo, param.getThirdCodeId(), code, message, isAllFail);
            }

            @Override
            public void onDownloadStatusChanged(int status) {

            }

            @Override
            public void onRewardByClient(AdAggregationParam param, boolean isRewardAfterShowAd) {
                // Uses the same reward handling as the direct path, passing on the manager's flag,
                // which is only logged.
                handleClientReward(activity, adActivityInfo, listener, isRewardAfterShowAd);
            }

            @Override
            public void onRewardVerify(AdAggregationParam param, boolean rewardVerify, float rewardAmount, String rewardName) {
                if (DEBUG) {
                    LogUtils.d(TAG, "onRewardVerify() called with: " +
                            "rewardVerify = [" + rewardVerify + "], " +
                            "rewardAmount = [" + rewardAmount + "], " +
                            "rewardName = [" + rewardName + "]");
                }
                // The listener gets the verification result before any toast or event.
                listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);

                // On success, subscribers of EnableRefreshAccountEvent are told to refresh account
                // data and the toast names the prize description; on failure the dialog is closed
                // and the failure toast gets " rewardVerify false" appended.
                if (rewardVerify) {
                    if (!adActivityInfo.isDisableSucToast()) {
                        ToastHelper.showShortToast(activity.getString(R.string.ad_get_prize_successful, adActivityInfo.getPrizeDesc()));
                    }

                    EventBus.post(new EnableRefreshAccountEvent());
                } else {
                    progressDialog.dismiss();
                    ToastHelper.showShortToast(activity.getString(R.string.ad_get_prize_failed) + " rewardVerify false");
                }
            }

            @Override
            public void onShowDownloadConfirmDialog(Activity context, AdApkInfo apkInfo, AdApkDownloadConfirmController adDowndloadManager) {
            }
        });
    }

    /**
     * 构建广告埋点参数
     *
     * @param rewardVideoAd 激励视频广告对象
     * @param adResId 资源位ID
     * @param adDlvId 投放ID
     * @return 广告埋点参数
     */
    public static Map<String, String> buildAdTrackParams(IRewardVideoAd rewardVideoAd, String adResId, String adDlvId) {
        // Builds the at_* expose parameters from the ad's own content. rewardVideoAd must be
        // non-null, since its getters are called directly. Title, description, slot id and click
        // url are put as returned, and HashMap keeps null values.
        Map<String, String> adTrackParams = new HashMap<>(16);
        adTrackParams.put("at_model", CommonParams.getDeviceModel());
        // Unix time in whole seconds by integer division; for example 12345678 ms gives "12345".
        adTrackParams.put("at_ts", String.valueOf(System.currentTimeMillis() / 1000));
        adTrackParams.put("at_title", rewardVideoAd.getTitle());
        adTrackParams.put("at_desc", rewardVideoAd.getDescription());

        List<ImageInfo> imageInfos = rewardVideoAd.getImageInfos();
        if (imageInfos != null && !imageInfos.isEmpty()) {
            StringBuilder imgs = new StringBuilder();
            // A comma goes before every non-empty URL but the first, so none follows the last.
            // For example, URLs a, b and c give "a,b,c". Entries with an empty URL are not
            // appended.
            for (ImageInfo imageInfo : imageInfos) {
                String imageInfo1 = imageInfo.getImageUrl();
                if (!TextUtils.isEmpty(imageInfo1)) {
                    if (imgs.length() > 0) {
                        imgs.append(",");
                    }
                    imgs.append(imageInfo1);
                }
            }
            // at_imgs is set only when the list has entries; if every URL in it is empty, the
            // value is an empty string.
            adTrackParams.put("at_imgs", imgs.toString());
        }

        // The ad's mode is mapped to an ad type by ReadOperationImpl, and the source key is sent
        // both raw and as a name from AdSourceUtils.
        int adIndicatorId = ReadOperationImpl.toAdType(rewardVideoAd.getMode());
        int adSource = rewardVideoAd.getAdSourceKey();
        adTrackParams.put("at_adType", String.valueOf(adIndicatorId));
        // adResId and adDlvId are put as given; the aggregated path passes them already converted
        // with String.valueOf.
        adTrackParams.put("at_resourceId", adResId);
        adTrackParams.put("at_deliveryId", adDlvId);
        adTrackParams.put("at_adCode", rewardVideoAd.getSlotId());
        adTrackParams.put("at_adSource", String.valueOf(adSource));
        adTrackParams.put("at_adSourceName", AdSourceUtils.getSourceName(adSource));
        adTrackParams.put("at_jump", rewardVideoAd.getClickUrl());
        return adTrackParams;
    }

    /**
     * 构建SDK广告请求参数
     *
     * @param param 聚合广告参数
     * @param rewardVideoAd 激励视频广告对象
     * @return SDK广告请求参数
     */
    private static Map<String, String> buildAdSdkParams(AdAggregationParam param, IRewardVideoAd rewardVideoAd) {
        // Returns the SDK request id and prices, or null when there is no ad, so callers must
        // handle null. ad_price is always present when there is an ad, while ad_pd_price also
        // needs a non-null param and SlotInfo.
        if (rewardVideoAd != null) {
            Map<String, String> adTrackParams = new HashMap<>(16);
            adTrackParams.put("ad_sdk_request_id", rewardVideoAd.getRequestId());

            if (param != null) {
                SlotInfo slotInfo = param.getSlotInfo();
                if (slotInfo != null) {
                    adTrackParams.put("ad_pd_price", String.valueOf(slotInfo.getCodePrice()));
                }
            }

            adTrackParams.put("ad_price", String.valueOf(rewardVideoAd.getCodePrice()));
            return adTrackParams;
        }
        return null;
    }

    /**
     * 本类负责处理的客户端形式的发奖逻辑
     *
     * @param activity 上下文对象
     * @param adActivityInfo 广告请求参数
     * @param isRewardAfterShowAd 客户端发奖回调带回的标记，仅用于日志
     */
    private static void handleClientReward(final Activity activity, final AdActivityInfo adActivityInfo,
                                           final AdEventListener listener, boolean isRewardAfterShowAd) {
        // Grants the reward after the ad. With showAd false only onCustomReward is called, on the
        // UI thread, and no request is sent. With showAd true a prize draw request runs on a
        // worker thread and its outcome reaches listener.onRewardByClient on the UI thread.
        if (DEBUG) {
            LogUtils.d(TAG, "onRewardByClient() called with: isReward = [" + isRewardAfterShowAd + "]");
        }
        // 如果无需展示广告，回调外部发奖逻辑
        if (!adActivityInfo.getShowAd()) {
            // Posted through CommonUtils.runOnUiThread so the listener runs on the UI thread
            // whichever thread delivered the reward callback.
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onCustomReward(adActivityInfo);
                }
            });
        } else {
            new TaskManager().addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult taskResult) {
                    // 使用广告实例的数据
                    PrizeDrawRequest prizeDrawRequest = new PrizeDrawRequest();
                    // The prize is claimed for the delivery, resource, entry point, book and
                    // chapter of this ad activity.
                    prizeDrawRequest.setDeliveryId(adActivityInfo.getDeliveryId());
                    prizeDrawRequest.setResourceId(adActivityInfo.getResourceId());
                    prizeDrawRequest.setFrom(adActivityInfo.getFrom());
                    prizeDrawRequest.setBookId(adActivityInfo.getBookId());
                    prizeDrawRequest.setChapterId(adActivityInfo.getChapterId());
                    Result<PrizeDrawResponse> result = prizeDrawRequest.getNetData();
                    // Only a non-null response body's data is stored; otherwise the task result
                    // stays empty and the UI task treats it as a failure.
                    if (result != null && result.getResult() != null) {
                        taskResult.setResult(result.getResult().getData());
                    }
                    return taskResult;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult taskResult) {
                    PrizeDrawResult prizeDrawResult = null;
                    boolean isSuccess;
                    // Success needs a PrizeDrawResult with a non-empty award message. Example: no
                    // stored result gives isSuccess false and a null prizeDrawResult, while a
                    // result with an empty award message gives false but still passes the object
                    // on.
                    if (taskResult == null || !(taskResult.getResult() instanceof PrizeDrawResult)) {
                        isSuccess = false;
                        ToastHelper.showShortToast(activity.getString(R.string.ad_get_prize_failed));
                    } else {
                        prizeDrawResult = (PrizeDrawResult) taskResult.getResult();
                        if (!TextUtils.isEmpty(prizeDrawResult.getAwardMessage())) {
                            isSuccess = true;
                            if (!adActivityInfo.isDisableSucToast()) {
                                // The success toast names the prize description when there is one
                                // and falls back to a fixed string otherwise; isDisableSucToast
                                // suppresses both.
                                if (!TextUtils.isEmpty(adActivityInfo.getPrizeDesc())) {
                                    ToastHelper.showShortToast(activity.getString(R.string.ad_get_prize_successful, adActivityInfo.getPrizeDesc()));
                                } else {
                                    ToastHelper.showShortToast(activity.getString(R.string.get_download_right));
                                }
                            }
                        } else {
                            isSuccess = false;
                            ToastHelper.showShortToast(activity.getString(R.string.ad_get_prize_failed));
                        }
                    }
                    // Reached on every outcome of the prize draw, so the caller hears back once
                    // each time the request finishes.
                    listener.onRewardByClient(isSuccess, prizeDrawResult);
                    return taskResult;
                }
            }).execute();
        }
    }

    /**
     * 上报激励视频广告请求成功且有广告返回
     *
     * @param adActivityInfo 当前激励视频广告信息
     * @param adCode         激励视频广告位ID
     * @param adParams       附加埋点参数
     */
    private static void reportRequestSuccessWithAd(AdActivityInfo adActivityInfo, String adCode, Map<String, String> adParams) {
        // Sent when an ad has loaded. Like every report helper here it sets page, spm and action
        // before prepare() and adds params after it, adds ext_data and book_id only when they are
        // non-empty, and merges adParams last when present.
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_ad_video")
                .setSpmCnt(TrackerIds.SPM_PREFIX)
                .setActionId("ad_video_request_succ_ad_exist")
                .prepare()
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", String.valueOf(adActivityInfo.getResourceId()))
                .putParam("ad_code", adCode)
                .putParam("from_tag", adActivityInfo.getFrom())
                .putParam("user_type", adActivityInfo.getUserType())
                .putParam("delivery_id", String.valueOf(adActivityInfo.getDeliveryId()));
        if (!TextUtils.isEmpty(adActivityInfo.getExtData())) {
            event.putParam("ext_data", adActivityInfo.getExtData());
        }
        String bookId = adActivityInfo.getBookId();
        if (!TextUtils.isEmpty(bookId)) {
            event.putParam("book_id", bookId);
        }
        if (adParams != null && !adParams.isEmpty()) {
            event.putAll(adParams);
        }
        TrackerManager.getInstance().track(event);
    }

    /**
     * 上报激励视频广告请求或者回调失败
     *
     * @param adActivityInfo 广告请求参数
     * @param adCode 激励视频广告位ID
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     * @param isAllFail 是否所有激励视频广告源请求或者回调失败
     */
    private static void reportCallbackFail(AdActivityInfo adActivityInfo, String adCode,
                                           int errorCode, String errorMessage, boolean isAllFail) {
        // Failure event; is_last is "y" for the final failure and "n" otherwise. Example: if a
        // first source fails and then a second fails with isAllFail true, the events carry "n" and
        // then "y".
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_ad_video")
                .setSpmCnt(TrackerIds.SPM_PREFIX)
                .setActionId("ad_video_callback_fail")
                .prepare()
                .putParam("error_code", String.valueOf(errorCode))
                .putParam("error_msg", errorMessage)
                .putParam("is_last", isAllFail ? "y" : "n")
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", String.valueOf(adActivityInfo.getResourceId()))
                .putParam("ad_code", adCode)
                .putParam("from_tag", adActivityInfo.getFrom())
                .putParam("user_type", adActivityInfo.getUserType())
                .putParam("delivery_id", String.valueOf(adActivityInfo.getDeliveryId()));
        if (!TextUtils.isEmpty(adActivityInfo.getExtData())) {
            event.putParam("ext_data", adActivityInfo.getExtData());
        }
        String bookId = adActivityInfo.getBookId();
        if (!TextUtils.isEmpty(bookId)) {
            event.putParam("book_id", bookId);
        }
        TrackerManager.getInstance().track(event);
    }

    /**
     * 上报激励视频播放完成
     *
     * @param adActivityInfo 广告请求参数
     * @param adCode 激励视频广告位ID
     */
    private static void reportPlayCompleted(AdActivityInfo adActivityInfo, String adCode) {
        // Completion event; the direct path passes slotId and the aggregated path the source's
        // third-party code id as adCode.
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_ad_video")
                .setSpmCnt(TrackerIds.SPM_PREFIX)
                .setActionId("ad_video_play_completed")
                .prepare()
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", String.valueOf(adActivityInfo.getResourceId()))
                .putParam("ad_code", adCode)
                .putParam("from_tag", adActivityInfo.getFrom())
                .putParam("user_type", adActivityInfo.getUserType())
                .putParam("delivery_id", String.valueOf(adActivityInfo.getDeliveryId()));
        if (!TextUtils.isEmpty(adActivityInfo.getExtData())) {
            event.putParam("ext_data", adActivityInfo.getExtData());
        }
        String bookId = adActivityInfo.getBookId();
        if (!TextUtils.isEmpty(bookId)) {
            event.putParam("book_id", bookId);
        }
        TrackerManager.getInstance().track(event);
    }

    /**
     * 上报激励视频被跳过
     *
     * @param adActivityInfo 广告请求参数
     * @param adCode 激励视频广告位ID
     */
    private static void reportPlayQuit(AdActivityInfo adActivityInfo, String adCode) {
        // Called only from the aggregated path's onSkippedVideo; the direct path's listener has no
        // skip callback.
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_ad_video")
                .setSpmCnt(TrackerIds.SPM_PREFIX)
                .setActionId("ad_video_play_quit")
                .prepare()
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", String.valueOf(adActivityInfo.getResourceId()))
                .putParam("ad_code", adCode)
                .putParam("from_tag", adActivityInfo.getFrom())
                .putParam("user_type", adActivityInfo.getUserType())
                .putParam("delivery_id", String.valueOf(adActivityInfo.getDeliveryId()));
        if (!TextUtils.isEmpty(adActivityInfo.getExtData())) {
            event.putParam("ext_data", adActivityInfo.getExtData());
        }
        String bookId = adActivityInfo.getBookId();
        if (!TextUtils.isEmpty(bookId)) {
            event.putParam("book_id", bookId);
        }
        TrackerManager.getInstance().track(event);
    }

    /**
     * 上报激励视频广告点击
     *
     * @param adActivityInfo 广告请求参数
     * @param adCode 激励视频广告位ID
     * @param adParams 附加埋点参数
     */
    private static void reportAdClick(AdActivityInfo adActivityInfo, String adCode, Map<String, String> adParams) {
        // Clicks use a CtrlEvent rather than an OtherEvent; adParams carries the SDK request id
        // and prices when the ad object was available.
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_ad_video")
                .setSpmCnt(TrackerIds.SPM_PREFIX)
                .setActionId("ad_click")
                .prepare()
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", String.valueOf(adActivityInfo.getResourceId()))
                .putParam("ad_code", adCode)
                .putParam("from_tag", adActivityInfo.getFrom())
                .putParam("user_type", adActivityInfo.getUserType())
                .putParam("delivery_id", String.valueOf(adActivityInfo.getDeliveryId()));
        if (!TextUtils.isEmpty(adActivityInfo.getExtData())) {
            event.putParam("ext_data", adActivityInfo.getExtData());
        }
        String bookId = adActivityInfo.getBookId();
        if (!TextUtils.isEmpty(bookId)) {
            event.putParam("book_id", bookId);
        }
        if (adParams != null && !adParams.isEmpty()) {
            event.putAll(adParams);
        }
        TrackerManager.getInstance().track(event);
    }

    /**
     * 上报激励视频广告真实曝光
     *
     * @param adActivityInfo 广告请求参数
     * @param adCode 激励视频广告位ID
     * @param adParams 附加埋点参数
     */
    private static void reportAdExpose(AdActivityInfo adActivityInfo, String adCode, Map<String, String> adParams) {
        // Real exposure uses an ExposeEvent and is the only report here that also sets an spm url,
        // the prefix plus ".ad.0". In the aggregated path adParams also holds the at_* fields.
        String placeId = String.valueOf(adActivityInfo.getResourceId());
        String deliveryId = String.valueOf(adActivityInfo.getDeliveryId());
        TrackerManager.TrackerEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_ad_video")
                .setSpmUrl(TrackerIds.SPM_PREFIX + ".ad.0")
                .setSpmCnt(TrackerIds.SPM_PREFIX)
                .setActionId("page_ad_video_ad_real_expo")
                .prepare()
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", placeId)
                .putParam("ad_code", adCode)
                .putParam("from_tag", adActivityInfo.getFrom())
                .putParam("user_type", adActivityInfo.getUserType())
                .putParam("delivery_id", deliveryId);
        if (!TextUtils.isEmpty(adActivityInfo.getExtData())) {
            event.putParam("ext_data", adActivityInfo.getExtData());
        }
        String bookId = adActivityInfo.getBookId();
        if (!TextUtils.isEmpty(bookId)) {
            event.putParam("book_id", bookId);
        }
        if (adParams != null && !adParams.isEmpty()) {
            event.putAll(adParams);
        }
        TrackerManager.getInstance().track(event);
    }

    /**
     * 上报激励视频广告请求错误
     *
     * @param adActivityInfo 广告请求参数
     * @param adCode 激励视频广告位ID
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     * @param isAllFail 是否所有激励视频广告源都失败
     */
    private static void reportRequestError(AdActivityInfo adActivityInfo, String adCode,
                                           int errorCode, String errorMessage, boolean isAllFail) {
        // Unlike the other helpers this goes through DebugTracker: no page id or spm is set, and
        // it ends with flush() instead of TrackerManager.track. Both error paths call it right
        // after reportCallbackFail with the same values.
        DebugTracker tracker = new DebugTracker();
        tracker.setActionId("ad_video_request_error")
                .putParam("error_code", String.valueOf(errorCode))
                .putParam("error_msg", errorMessage)
                .putParam("is_last", isAllFail ? "y" : "n")
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", String.valueOf(adActivityInfo.getResourceId()))
                .putParam("ad_code", adCode)
                .putParam("from_tag", adActivityInfo.getFrom())
                .putParam("user_type", adActivityInfo.getUserType())
                .putParam("delivery_id", String.valueOf(adActivityInfo.getDeliveryId()));
        if (!TextUtils.isEmpty(adActivityInfo.getExtData())) {
            tracker.putParam("ext_data", adActivityInfo.getExtData());
        }
        String bookId = adActivityInfo.getBookId();
        if (!TextUtils.isEmpty(bookId)) {
            tracker.putParam("book_id", bookId);
        }
        tracker.flush();
    }

    /**
     * 上报激励视频广告发起请求
     *
     * @param adActivityInfo 广告请求参数
     * @param adCode 激励视频广告位ID
     */
    private static void reportRequestSuccess(AdActivityInfo adActivityInfo, String adCode) {
        // Request-start event: the direct path sends it before getAd with the slot id, and the
        // aggregated path sends it from onAdRequest with each source's code id.
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_ad_video")
                .setSpmCnt(TrackerIds.SPM_PREFIX)
                .setActionId("ad_video_request_succ")
                .prepare()
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", String.valueOf(adActivityInfo.getResourceId()))
                .putParam("ad_code", adCode)
                .putParam("from_tag", adActivityInfo.getFrom())
                .putParam("user_type", adActivityInfo.getUserType())
                .putParam("delivery_id", String.valueOf(adActivityInfo.getDeliveryId()));
        if (!TextUtils.isEmpty(adActivityInfo.getExtData())) {
            event.putParam("ext_data", adActivityInfo.getExtData());
        }
        String bookId = adActivityInfo.getBookId();
        if (!TextUtils.isEmpty(bookId)) {
            event.putParam("book_id", bookId);
        }
        TrackerManager.getInstance().track(event);
    }
}

/*
 * Loads reward video, splash and feed ads through the common ad loaders and converts what comes
 * back into the app's own RewardVideoAd, SplashAd and FeedAd objects. Each load turns a SlotInfo
 * into an AdRequest, and each loader callback is forwarded to the app listener. Reward and feed
 * ads are tracked by adUniqueId: the reward item goes into the inherited mRewardAdItemHashMap, and
 * a feed ad goes into mFeedAdMap as the raw ad and into mFeedAdItemHashMap as the converted one. A
 * reward ad is shown as soon as it loads, while showFeedAd only works after loadFeedAd has stored
 * both feed entries for the same id and before destroy removes them. Most load and show paths call
 * AdAPISDK.init first, so the underlying SDK is set up on first use.
 */
package com.bravadex.android.ad.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.controller.AbstractAdController;
import com.bravadex.android.ad.data.ExtendMapParams;
import com.bravadex.android.ad.data.FeedAd;
import com.bravadex.android.ad.data.ImageInfo;
import com.bravadex.android.ad.data.RewardVideoAd;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.data.SplashAd;
import com.bravadex.android.ad.listener.AdRewardListener;
import com.bravadex.android.ad.listener.AdSplashListener;
import com.bravadex.android.ad.listener.SimpleAdFeedListener;
import com.bravadex.android.ad.utils.ThirdAdSdkUtils;
import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.api.FeedAdLoader;
import com.norveza.controller.ad.common.api.RewardVideoAdLoader;
import com.norveza.controller.ad.common.api.SplashAdLoader;
import com.norveza.controller.ad.common.model.AdImage;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.constant.AdError;
import com.norveza.controller.ad.common.constant.AdStyleChecker;
import com.norveza.controller.ad.common.view.AdClickHandler;
import com.norveza.controller.ad.common.view.feed.FeedAdLoadListener;
import com.norveza.controller.ad.common.view.feed.FeedAd2;
import com.norveza.controller.ad.common.view.feed.FeedImage;
import com.norveza.controller.ad.common.view.feed.FeedVideoView;
import com.norveza.controller.ad.common.view.rewardvideo.DownloadListener2;
import com.norveza.controller.ad.common.view.rewardvideo.RewardVideoAd2;
import com.norveza.controller.ad.common.view.rewardvideo.RewardVideoInteractionListener;
import com.norveza.controller.ad.common.view.rewardvideo.RewardVideoLoadListener;
import com.norveza.controller.ad.common.view.splash.SplashAd2;
import com.norveza.controller.ad.common.view.splash.SplashAdListener2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * API 广告控制类
 */
public class AdAPIController extends AbstractAdController {

    private static final String TAG = AdAPIController.class.getSimpleName();
    /**
     * Raw loaded feed ads keyed by adUniqueId; showFeedAd needs the raw object to register views
     * and listeners, while the converted FeedAd for the same id lives in mFeedAdItemHashMap.
     */
    private HashMap<String, FeedAd2> mFeedAdMap = new HashMap<>();

    /**
     * Loads one reward video for the slot and shows it right away on the given Activity. Load
     * failures, an empty result and playback errors all reach listener.onError, and the load
     * result reaches listener.onAdLoad before playback starts.
     */
    @Override
    public void showRewardAd(Context context, SlotInfo rewardAdSlot, AdRewardListener listener,
            String adUniqueId) {
        AdAPISDK.init(context);
        // The reward player needs an Activity to show on; in debug builds a wrong context throws
        // at once, otherwise the listener gets -10003 and nothing is requested.
        if (!(context instanceof Activity)) {
            if (AdAPISDK.DEBUG) {
                throw new RuntimeException("context must be activity");
            }
            listener.onError(-10003, "context must be activity");
            return;
        }
        final Activity activity = (Activity) context;
        RewardVideoAdLoader adLoad = new RewardVideoAdLoader();
        String slotId = rewardAdSlot.getSlotId();
        ExtendMapParams extraParams = rewardAdSlot.getExtraParams();
        // The slot's extra params are copied into a new HashMap so the request does not hold the
        // slot's own map; args stays null when the slot has no extras.
        HashMap args = null;
        if (extraParams != null) {
            args = new HashMap<>(extraParams);
        }
        // The slot price is cast to int for the priority, so a fractional price such as 12.9 is
        // sent as 12.
        AdRequest adRequest = new AdRequest.Builder()
                .setSlotId(slotId)
                .setAdSource(String.valueOf(getSourceKey()))
                .setExtras(args)
                .setAdCode(rewardAdSlot.getRewardTip())
                .setPriority((int) rewardAdSlot.getCodePrice())
                .build();
        // Shared by the show and reward callbacks of this one request so that a reward is only
        // passed on after the ad was actually exposed.
        final AtomicBoolean hasAdShow = new AtomicBoolean();
        adLoad.loadAd(adRequest, new RewardVideoLoadListener() {
            @Override
            public void onRewardVideoAdLoad(List<RewardVideoAd2> ads) {
                // A null list and an empty list are treated alike and reported as -10004.
                boolean hasAds = !(ads == null || ads.isEmpty());
                if (!hasAds) {
                    listener.onError(-10004,
                            "onRewardAdLoad ads is null");
                    return;
                }
                // Only the first returned ad is used; any others are ignored.
                RewardVideoAd2 ad = ads.get(0);
                RewardVideoAd adItem = convertRewardVideoAd(adUniqueId, slotId, ad);
                adItem.setCodePrice(ad.getEcpm());
                listener.onAdLoad(adItem);
                // The item must be stored before showRewardVideo, because every interaction
                // callback looks it up by adUniqueId to report it.
                mRewardAdItemHashMap.put(adUniqueId, adItem);
                showRewardVideo(ad, hasAdShow, listener, adUniqueId, activity);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    private RewardVideoAd convertRewardVideoAd(String adUniqueId, String slotId,
            RewardVideoAd2 ad2) {
        // Expiry is load time plus 45 * 60 * 1000 = 2,700,000 ms, i.e. 45 minutes.
        RewardVideoAd.Builder builder = new RewardVideoAd.Builder();
        builder.adUniqueId(adUniqueId)
                .expiredTime(System.currentTimeMillis() + 45 * 60 * 1000)
                .adSourceKey(getSourceKey())
                .slotId(slotId);
        AdInfo2 adInfo = ad2.getAdData();
        // Without ad data the item carries only the id, expiry, source key and slot; click URL,
        // title, images, request id and mode are left unset.
        if (adInfo != null) {
            // The description is always set empty here; only the title comes from the ad data.
            String desc = "";
            String title = adInfo.getTitle();
            List<ImageInfo> images = new ArrayList<>();
            List<AdImage> adImageList = adInfo.getImages();
            // Only the first image is taken, and only when it is not null.
            if (adImageList != null && !adImageList.isEmpty()) {
                AdImage adImage = adImageList.get(0);
                if (adImage != null) {
                    String image = adImage.getUrl();
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setImageUrl(image);
                    images.add(imageInfo);
                }
            }
            builder.clickUrl(AdClickHandler.getClickUrl(adInfo)).title(title).desc(desc)
                    .imageInfoList(images)
                    .requestId(ThirdAdSdkUtils.generateThirdAdRequestId())
                    .mode(6);
        }
        return builder.build();
    }

    /**
     * Attaches the interaction listener, then starts playback; a null ad is silently ignored and
     * the listener hears nothing.
     */
    private void showRewardVideo(RewardVideoAd2 ad, final AtomicBoolean hasAdShow,
            final AdRewardListener listener, final String adUniqueId, Activity activity) {
        if (ad == null) {
            return;
        }
        ad.setRewardAdInteractionListener(new RewardVideoInteractionListener() {
            @Override
            public void onAdShow(AdInfo2 adInfo) {
                if (AdAPISDK.DEBUG) {
                    Log.d(TAG, "onAdExpose");
                }
                hasAdShow.set(true);
                // Callbacks pass the stored RewardVideoAd, which is null if destroy(adUniqueId)
                // removed it before the event.
                listener.onAdShow(null, mRewardAdItemHashMap.get(adUniqueId));
            }

            @Override
            public void onAdClick(AdInfo2 adInfo) {
                if (AdAPISDK.DEBUG) {
                    Log.d(TAG, "onAdClick");
                }
                listener.onAdClicked(null, mRewardAdItemHashMap.get(adUniqueId));
            }

            @Override
            public void onAdClose() {
                if (AdAPISDK.DEBUG) {
                    Log.d(TAG, "onADClose");
                }
                listener.onAdClosed(mRewardAdItemHashMap.get(adUniqueId));
            }

            @Override
            public void onVideoComplete() {
                if (AdAPISDK.DEBUG) {
                    Log.d(TAG, "onVideoComplete");
                }
                listener.onVideoComplete();
            }

            public void onVideoError(AdError adError) {
                if (AdAPISDK.DEBUG) {
                    Log.d(TAG, "onVideoError: ErrorCode is " + adError.getCode() + " ,msg" + adError
                            .getMessage());
                }
                listener.onError(adError.getCode(), adError.getMessage());
            }

            @Override
            public void onReward() {
                if (AdAPISDK.DEBUG) {
                    Log.d(TAG, "onReward");
                }
                // A reward before any exposure is dropped, and the flag is cleared after one
                // grant. For example, onAdShow sets true, the first onReward notifies and resets
                // to false, and a second onReward is ignored.
                if (!hasAdShow.get()) {
                    return;
                }
                hasAdShow.set(false);
                listener.notifyRewardByClient();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                listener.onError(errCode, errMsg);
            }
        });
        // The listener is set before showing so that exposure and reward events from this playback
        // reach it.
        ad.showRewardVideoAd(activity);
    }

    /**
     * Requests a splash ad with the slot's timeout and hands a wrapped, not yet shown ad to
     * splashListener.onAdLoad; showLoadedSplash displays it later.
     */
    @Override
    public void loadSplashAd(final Activity activity, final SlotInfo slotInfo,
            final AdSplashListener splashListener) {
        AdAPISDK.init(activity);
        //1. init AdsManager

        SplashAdLoader adsManager = new SplashAdLoader();
        ExtendMapParams extraParams = slotInfo.getExtraParams();
        HashMap args = null;
        if (extraParams != null) {
            args = new HashMap<>(extraParams);
        }
        final String slotId = slotInfo.getSlotId();
        AdRequest build = new AdRequest.Builder()
                .setSlotId(slotInfo.getSlotId())
                .setTimeout(slotInfo.getTimeOut())
                .setAdSource(String.valueOf(getSourceKey()))
                .setExtras(args)
                .setPriority((int) slotInfo.getCodePrice())
                .build();
        adsManager.loadAd(activity, build, new SplashAdListener2() {
            @Override
            public void onError(int errCode, String errMsg) {
                splashListener.onError(errCode, errMsg);
            }

            @Override
            public void onSplashAdLoad(SplashAd2 splashAd) {
                // A null splash ad counts as a failure and is reported as -10004.
                if (splashAd == null) {
                    splashListener.onError(-10004,
                            "CommonSplashAd ad is null");
                    return;
                }
                // Whole-area clicks are disabled only when the slot does not use custom rendering
                // and the SDK-wide flag is on. For example, with custom rendering on, this is
                // false whatever the flag says.
                splashAd.setDisableAllAreaClickable(
                        !slotInfo.isUseCustomRenderSplashAd() && AdAPISDK
                                .disableAllAreaClickable());

                boolean useCustomRender = slotInfo.isUseCustomRenderSplashAd();
                //自定义渲染时不使用 SDK 自带的倒计时
                if (useCustomRender) {
                    splashAd.setNotAllowSdkCountdown();
                }
                // The wrapper is given splashListener along with the raw splash ad, the source key
                // and the render mode.
                APISplashAdWrapper spadWrapper = new APISplashAdWrapper(getSourceKey(), slotId,
                        splashAd, useCustomRender, splashListener);
                splashListener.onAdLoad(spadWrapper);
            }
        });
    }

    /**
     * Shows a splash ad returned by loadSplashAd inside the given container; a null ad is ignored,
     * and this path does not call AdAPISDK.init.
     */
    @Override
    public void showLoadedSplash(final SplashAd ssAd, final ViewGroup viewGroup) {
        if (ssAd != null) {
            ssAd.showSplashAdView(viewGroup);
        }
    }

    /**
     * Loads one feed ad and caches both the raw and converted forms under adUniqueId for a later
     * showFeedAd. The converted ad is handed to listener.onResult and is not shown here.
     */
    @Override
    public void loadFeedAd(Context context, final SlotInfo slotInfo,
            final SimpleAdFeedListener listener,
            final String adUniqueId) {
        AdAPISDK.init(context);
        // Same Activity requirement as the reward path: in debug it throws, otherwise -10003 is
        // reported and nothing loads.
        if (!(context instanceof Activity)) {
            // context 必传 activity
            if (AdAPISDK.DEBUG) {
                throw new RuntimeException("context must be activity");
            }
            listener.onError(-10003, "context must be activity");
            return;
        }

        // Any exception thrown inside this block, including from building the loader or starting
        // the load, is reported as -10003 with its message instead of propagating.
        try {
            FeedAdLoader feedProloader = new FeedAdLoader(context);
            ExtendMapParams extraParams = slotInfo.getExtraParams();
            HashMap args = null;
            if (extraParams != null) {
                args = new HashMap<>(extraParams);
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .setSlotId(slotInfo.getSlotId())
                    .setAdSource(String.valueOf(getSourceKey()))
                    .setExtras(args)
                    .setPriority((int) slotInfo.getCodePrice())
                    .build();
            feedProloader.loadAd(adRequest, new FeedAdLoadListener() {
                @Override
                public void onError(int errCode, String errMsg) {
                    listener.onError(errCode, errMsg);
                }

                @Override
                public void onFeedAdLoad(List<FeedAd2> ads) {
                    // A null or empty list is reported as -10004, with a debug log.
                    if (ads == null || ads.isEmpty()) {
                        if (AdAPISDK.DEBUG) {
                            Log.d(TAG, "common feedAdData ads is null");
                        }
                        listener.onError(-10004,
                                "common feedAdData ads is null");
                        return;
                    }

                    // use the first ad
                    FeedAd2 feedAd2 = ads.get(0);
                    if (feedAd2 == null) {
                        if (AdAPISDK.DEBUG) {
                            Log.d(TAG, "common FeedAd is null");
                        }
                        listener.onError(-10004,
                                "common FeedAd is null");
                        return;
                    }

                    // The raw ad is cached before conversion, and the converted ad only when it is
                    // non-null; showFeedAd bails out unless both entries are present.
                    mFeedAdMap.put(adUniqueId, feedAd2);
                    FeedAd feedAd = convertFeedAd(context, feedAd2, adUniqueId, slotInfo);

                    if (feedAd != null) {
                        mFeedAdItemHashMap.put(adUniqueId, feedAd);
                    }
                    listener.onResult(feedAd);
                }
            });
        } catch (Exception e) {
            listener.onError(-10003, "Exception is " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Binds a previously loaded feed ad to the app's views and forwards show, click, video and
     * download events to the listener. It requires a prior successful loadFeedAd with the same
     * adUniqueId.
     */
    @Override
    public void showFeedAd(Context context, ViewGroup unifiedAdView, View feedMedia,
            final SimpleAdFeedListener listener,
            String adUniqueId) {
        AdAPISDK.init(context);
        final FeedAd2 feedAd2 = mFeedAdMap.get(adUniqueId);
        // With no raw or converted ad for the id, debug builds throw; release builds return
        // quietly, and the listener is not told.
        if (feedAd2 == null) {
            if (AdAPISDK.DEBUG) {
                throw new RuntimeException("common FeedAd is null");
            }
            return;
        }

        final FeedAd feedAd = mFeedAdItemHashMap.get(adUniqueId);
        if (feedAd == null) {
            if (AdAPISDK.DEBUG) {
                throw new RuntimeException("common feedAdItem is null");
            }
            return;
        }

        // The container is the only clickable view and the first creative view; the media view is
        // added as a second creative view when present.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(unifiedAdView);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(unifiedAdView);
        if (feedMedia != null) {
            creativeViewList.add(feedMedia);
        }
        if (AdAPISDK.DEBUG) {
            Log.d(TAG, "common startShowAd");
        }

        // The listener learns that showing has started before views are registered, ahead of any
        // onAdShow from the SDK.
        listener.notifyStartShowAd(feedAd);

        feedAd2.registerViews(unifiedAdView, clickViews, creativeViewList,
                new FeedAd2.FeedAdInteractionListener() {
            @Override
            public void onAdShow(FeedAd2 feedAd2) {
                if (AdAPISDK.DEBUG) {
                    Log.d(TAG, "common onAdShow");
                }
                listener.onAdShow(null, feedAd);
            }

            @Override
            public void onAdClicked(View view, String clickUrl, FeedAd2 feedAd2) {
                if (AdAPISDK.DEBUG) {
                    Log.d(TAG, "common onAdClicked");
                }
                // The click URL reported by the SDK overwrites the converted ad's click URL before
                // the listener is told.
                feedAd.setClkUrl(clickUrl);
                listener.onAdClicked(view, feedAd);
            }

            @Override
            public void onAdCreativeClick(View view, String clickUrl, FeedAd2 feedAd2) {
                if (AdAPISDK.DEBUG) {
                    Log.d(TAG, "common onAdCreativeClick");
                }
                // Creative-area clicks are reported the same way as ordinary clicks, through
                // onAdClicked.
                feedAd.setClkUrl(clickUrl);
                listener.onAdClicked(view, feedAd);
            }
        });

        // Video playback events are hooked up only when the ad's video view is a FeedVideoView.
        if (isFeedVideoStyle(feedAd2)) {
            feedAd2.setVideoAdListener(new FeedAd2.FeedVideoAdListener() {
                @Override
                public void onVideoLoad() {

                }

                @Override
                public void onVideoError(int what, int extra) {
                    // The SDK's what value becomes the error code and extra is passed on as the
                    // message text.
                    listener.onVideoError(what, String.valueOf(extra));
                }

                @Override
                public void onVideoAdStartPlay() {
                    listener.onVideoStart();
                }

                @Override
                public void onVideoAdPaused() {
                    listener.onVideoPause();
                }

                @Override
                public void onVideoAdContinuePlay() {
                    listener.onVideoResume();
                }

                @Override
                public void onVideoAdComplete() {
                    listener.onVideoCompleted();
                }

            });
        }
        // Download progress callbacks are registered only for ads whose action type passes
        // AdStyleChecker.isTypeTwo.
        if (AdStyleChecker.isTypeTwo(feedAd2.getActionType())) {
            feedAd2.setRewardVideoAd(new DownloadListener2() {
                @Override
                public void onIdle() {
                    if (AdAPISDK.DEBUG) {
                        Log.d(TAG, "onIdle");
                    }
                    listener.onIdle();
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                        String appName) {
                    if (AdAPISDK.DEBUG) {
                        Log.d(TAG,
                                "onDownloadActive=totalBytes=" + totalBytes + ",currBytes="
                                        + currBytes + ",appName="
                                        + appName);
                    }
                    listener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                        String appName) {
                    listener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                        String appName) {
                    listener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (AdAPISDK.DEBUG) {
                        Log.d(TAG, "onDownloadFinished=fileName=" + fileName + ",appName="
                                + appName);
                    }
                    listener.onDownloadFinished(totalBytes, fileName, appName);
                }

                public void onInstalled(String fileName, String appName) {
                    listener.onInstalled(fileName, appName);
                }
            });
        }
    }

    /**
     * True only when the ad supplies a FeedVideoView; a null video view or any other view type
     * gives false.
     */
    private boolean isFeedVideoStyle(FeedAd2 feedAd2) {
        View mediaViewObject = feedAd2.getVideoView();
        return (mediaViewObject instanceof FeedVideoView);
    }

    /**
     * 将通用信息流广告转换成本地的 FeedAd 对象
     */
    private FeedAd convertFeedAd(Context context, FeedAd2 feedAd2, String adUniqueId,
            SlotInfo slotInfo) {
        // Debug builds throw on a null ad; release builds return null.
        if (feedAd2 == null) {
            if (AdAPISDK.DEBUG) {
                throw new RuntimeException("common FeedAd is null");
            }
            return null;
        }

        int mode = convertFeedAdMode(feedAd2);

        // Expiry is load time plus the slot's cache lifetime, so a lifetime of 1,800,000 ms
        // expires the ad 30 minutes after loading. The alpha check is requested only for mode 5,
        // the horizontal video case.
        FeedAd.Builder builder = new FeedAd.Builder()
                .title(feedAd2.getTitle()).description(feedAd2.getDescription())
                .mode(mode).adUniqueId(adUniqueId).videoView(feedAd2.getVideoView())
                .codePrice(feedAd2.getCPMPrice())
                .creativeAreaDesc(feedAd2.getButtonText())
                .isShowAdLogo(true)
                .adLogo(feedAd2.getIconBitmap())
                .expiredTime(
                        System.currentTimeMillis() + slotInfo.getCacheExpireMillisecond())
                .adSourceKey(AdAPISDK.sAdSourceKey)
                .adId(feedAd2.getAdId())
                .slotId(slotInfo.getSlotId())
                .needCheckSupportAlpha(mode == 5);

        List<ImageInfo> imgInfos = new ArrayList<>();
        List<FeedImage> imgList = feedAd2.getImageList();
        // Null image entries are skipped; each remaining image keeps its URL, width and height.
        if (imgList != null && imgList.size() > 0) {
            for (FeedImage imageData : imgList) {
                if (imageData == null) {
                    continue;
                }
                ImageInfo imgInfo = new ImageInfo();

                String imageUrl = imageData.getImageUrl();
                imgInfo.setImageUrl(imageUrl);
                imgInfo.setWidth(imageData.getWidth());
                imgInfo.setHeight(imageData.getHeight());

                imgInfos.add(imgInfo);
            }
        }
        builder.imageInfos(imgInfos);

        // isTypeTwo ads get action type 1 and all others get 2, the same test that decides whether
        // showFeedAd attaches the download listener.
        int actionType =
                AdStyleChecker.isTypeTwo(feedAd2.getActionType()) ? 1 : 2;
        builder.actionType(actionType);
        builder.clickUrl(feedAd2.getJumpUrl());
        builder.requestId(ThirdAdSdkUtils.generateThirdAdRequestId());
        builder.interceptMoveEvent(true);
        return builder.build();
    }

    /**
     * Picks the display mode, with video checked first: a vertical FeedVideoView gives 6 and any
     * other FeedVideoView gives 5. Without video, no images give 0, one image gives 7 when taller
     * than wide and 3 otherwise, and two or more images give 4. For example, a single 720x1280
     * image gives 7, 1280x720 gives 3, and three images give 4.
     */
    private int convertFeedAdMode(FeedAd2 feedAd2) {
        if (feedAd2 == null) {
            return 0;
        }

        View videoView = feedAd2.getVideoView();
        if (videoView instanceof FeedVideoView) {
            if (((FeedVideoView) videoView).isVerticalVideo()) {
                return 6;
            } else {
                return 5;
            }
        }

        List<FeedImage> imageList = feedAd2.getImageList();
        if (imageList == null || imageList.isEmpty()) {
            return 0;
        }

        if (imageList.size() == 1) {
            FeedImage feedImage = imageList.get(0);
            // A square image has equal sides, so it fails this test and falls through to 3.
            if (feedImage.getWidth() < feedImage.getHeight()) {
                return 7;
            }

            return 3;
        }

        return 4;
    }

    /**
     * Drops every cached feed ad, both the raw and the converted maps.
     */
    @Override
    public void destroy() {
        mFeedAdMap.clear();
        mFeedAdItemHashMap.clear();
    }

    /**
     * Releases everything tracked for one adUniqueId: the parent's cleanup first, then both feed
     * entries and the reward item. The removed FeedAd is logged in debug builds.
     */
    @Override
    public void destroy(String adUniqueId) {
        super.destroy(adUniqueId);
        mFeedAdMap.remove(adUniqueId);
        FeedAd feedAd = mFeedAdItemHashMap.remove(adUniqueId);
        if (feedAd != null && AdAPISDK.DEBUG) {
            Log.d(TAG, "destroy " + feedAd.toString());
        }
        mRewardAdItemHashMap.remove(adUniqueId);
    }

    /**
     * Reads the static key set through AdAPISDK.setAdSourceKey, which stays 0 until set; the
     * requests carry it as a string.
     */
    @Override
    public int getSourceKey() {
        return AdAPISDK.sAdSourceKey;
    }
}

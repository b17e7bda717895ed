/*
 * Loads and displays reward video, splash, feed and banner ads through the openadsdk TTAdNative
 * API, and forwards each SDK callback to the app's own listener types. The load and feed-show
 * paths first call AdTTSDK.init(context), so the SDK is set up from a stored config before
 * AdTTSDK.get() hands out the manager. Feed and banner loads cache two things under the caller's
 * adUniqueId: the raw TTNativeAd in mTTFeedAdMap and the converted FeedAd in the inherited
 * mFeedAdItemHashMap. showFeedAd later looks up both by that same id, so a successful load must
 * come before a show. The two destroy methods release the cached SDK ads and drop their map
 * entries.
 */
package com.bravadex.android.ad.tt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.controller.AbstractAdController;
import com.bravadex.android.ad.data.FeedAd;
import com.bravadex.android.ad.data.ImageInfo;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.data.SplashAd;
import com.bravadex.android.ad.listener.AdRewardListener;
import com.bravadex.android.ad.listener.AdSplashListener;
import com.bravadex.android.ad.listener.SimpleAdFeedListener;
import com.uc.util.base.reflect.ReflectionHelper;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdTTController extends AbstractAdController {

    private static final String TAG = AdTTController.class.getSimpleName();

    /**
     * Keyed by adUniqueId and filled only by loadFeedAd and loadBannerAd. When a new load replaces
     * an entry, the old ad is destroyed. destroy() and destroy(String) release the entries, and
     * showFeedAd reads them.
     */
    private HashMap<String, TTNativeAd> mTTFeedAdMap = new HashMap<>();

    /**
     * Loads one reward video for the slot and shows it as soon as it loads, inside the load
     * callback. It needs an Activity because showRewardVideoAd takes one. With any other context
     * it throws only when DEBUG is set. Otherwise it returns without calling the listener at all.
     */
    @Override
    public void showRewardAd(final Context context, final SlotInfo slotInfo,
                             final AdRewardListener adRewardListener,
                             final String adUniqueId) {
        AdTTSDK.init(context);
        if (!(context instanceof Activity)) {
            if (AdTTSDK.DEBUG) {
                throw new RuntimeException("context must be activity");
            }
            return;
        }
        try {
            // Gates reward delivery. onRewardVerify reports only after onAdShow has set this flag,
            // and it clears the flag on the first report. So the sequence show, verify, verify
            // produces one reward report, not two.
            final AtomicBoolean hasAdShow = new AtomicBoolean();
            // Read once, before loading. It decides whether a verified showing calls
            // notifyRewardByClient or passes the SDK's verify result on through onRewardVerify.
            final boolean isClientReward = slotInfo.isClientReward();
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(slotInfo.getSlotId())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(slotInfo.getImgWidth(), slotInfo.getImgHeight())
                    .setUserID(slotInfo.getUserID())//用户id
                    .setMediaExtra(slotInfo.getExtraData())//附加参数
                    .setOrientation(1) //期望视频的播放方向
                    .build();
            AdTTSDK.get().createAdNative(context)
                    .loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            adRewardListener.onError(code, message);
                        }

                        @Override
                        public void onRewardVideoCached() {
                        }

                        @Override
                        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                            // onAdLoad gets the wrapper built by convertRewardVideoAd before the
                            // interaction listener is attached. The later show, click and close
                            // callbacks look up mRewardAdItemHashMap by adUniqueId at callback
                            // time, so they pass null if that map has no entry for the id.
                            adRewardListener.onAdLoad(
                                    convertRewardVideoAd(adUniqueId, slotInfo.getSlotId()));

                            ttRewardVideoAd
                                    .setRewardAdInteractionListener(
                                            new TTRewardVideoAd.RewardAdInteractionListener() {
                                                @Override
                                                public void onAdShow() {
                                                    hasAdShow.set(true);
                                                    adRewardListener.onAdShow(null,
                                                            mRewardAdItemHashMap.get(adUniqueId));
                                                }

                                                @Override
                                                public void onAdVideoBarClick() {
                                                    adRewardListener.onAdClicked(null,
                                                            mRewardAdItemHashMap.get(adUniqueId));
                                                }

                                                @Override
                                                public void onAdClose() {
                                                    adRewardListener.onAdClosed(mRewardAdItemHashMap.get(adUniqueId));
                                                }

                                                @Override
                                                public void onVideoComplete() {
                                                    adRewardListener.onVideoComplete();
                                                }

                                                @Override
                                                public void onVideoError() {
                                                    // Playback failures reach the same onError used for
                                                    // load failures, with code 0 and a fixed message.
                                                    adRewardListener.onError(0, "onVideoError");
                                                }

                                                @Override
                                                public void onRewardVerify(boolean rewardVerify,
                                                                           int rewardAmount,
                                                                           String rewardName,
                                                                           int error,
                                                                           String errorMsg) {
                                                    if (!hasAdShow.get()) {
                                                        return;
                                                    }
                                                    hasAdShow.set(false);
                                                    if (isClientReward) {
                                                        adRewardListener.notifyRewardByClient();
                                                    } else {
                                                        adRewardListener.onRewardVerify(rewardVerify,
                                                                rewardAmount, rewardName);
                                                    }
                                                }

                                                @Override
                                                public void onSkippedVideo() {
                                                    adRewardListener.onSkippedVideo();
                                                }
                                            });
                            // The cast is valid here because the method returned earlier for any
                            // context that is not an Activity.
                            ttRewardVideoAd.showRewardVideoAd((Activity) context);
                        }

                        @Override
                        public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                        }
                    });
        } catch (Exception e) {
            // Failures while building or requesting are printed and reported to the reward
            // listener as -10007.
            e.printStackTrace();
            adRewardListener.onError(-10007, e.toString());
        }
    }

    /**
     * Requests one splash ad with the timeout from slotInfo. On success it wraps the ad in a
     * TTSplashAdWrapper and passes it to onAdLoad. The ad is not shown here; that is left to
     * showLoadedSplash.
     */
    @Override
    public void loadSplashAd(Activity activity, final SlotInfo slotInfo, final AdSplashListener adSplashListener) {
        AdTTSDK.init(activity);
        try {
            TTAdNative ttAdNative = AdTTSDK.get().createAdNative(activity);
            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(slotInfo.getSlotId())
                    .setSupportDeepLink(true);
            // A draw type of 1 equals Constants.AD_DRAW_TYPE_TEMP and sets the express-view
            // accepted size. Any other value sets the image accepted size. Both use the slot's
            // width and height.
            if (slotInfo.getDrawType() == 1) {
                builder.setExpressViewAcceptedSize(slotInfo.getImgWidth(), slotInfo.getImgHeight());
            } else {
                builder.setImageAcceptedSize(slotInfo.getImgWidth(), slotInfo.getImgHeight());
            }
            AdSlot adSlot = builder.build();
            // Passed to loadSplashAd alongside the listener. When it elapses, the SDK's onTimeout
            // is forwarded unchanged as adSplashListener.onTimeout().
            final int timeOut = slotInfo.getTimeOut();
            ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

                @Override
                public void onError(int code, String message) {
                    adSplashListener.onError(code, message);
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    // A successful callback with a null ad is reported as -10004, the same code
                    // used for empty feed and banner results.
                    if (ad == null) {
                        adSplashListener.onError(-10004, "TTSplashAd ad is null");
                        return;
                    }

                    TTSplashAdWrapper ttSplashAdWrapper =
                            new TTSplashAdWrapper(AdTTSDK.sAdSourceKey, slotInfo.getSlotId(), ad);
                    // With custom rendering, the SDK countdown is switched off and the flag is
                    // stored on the wrapper. The onAdSkip and onAdTimeOver callbacks below are
                    // then dropped instead of being forwarded.
                    final boolean customRenderSplashAd = slotInfo.isUseCustomRenderSplashAd();
                    if (customRenderSplashAd) {
                        ad.setNotAllowSdkCountdown();
                    }
                    ttSplashAdWrapper.setCustomRenderSplashAd(customRenderSplashAd);
                    adSplashListener.onAdLoad(ttSplashAdWrapper);
                    // The listener is attached after onAdLoad has already run. Click and show
                    // events pass the SDK view but null as the ad item.
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            adSplashListener.onAdClicked(view, null);
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            adSplashListener.onAdShow(view, null);
                        }

                        @Override
                        public void onAdSkip() {
                            if (!customRenderSplashAd) {
                                adSplashListener.onAdSkipped(null);
                            }
                        }

                        @Override
                        public void onAdTimeOver() {
                            if (!customRenderSplashAd) {
                                adSplashListener.onAdTimeOver(null);
                            }
                        }
                    });
                }

                @Override
                public void onTimeout() {
                    adSplashListener.onTimeout();
                }

            }, timeOut);
        } catch (Exception e) {
            // An exception from creating the loader or building the slot is reported as -10007.
            // Unlike showRewardAd, no stack trace is printed.
            adSplashListener.onError(-10007, e.toString());
        }
    }

    /**
     * Delegates straight to the SplashAd, with no SDK init and no null check on ad or container.
     */
    @Override
    public void showLoadedSplash(SplashAd ad, ViewGroup container) {
        ad.showSplashAdView(container);
    }

    /**
     * Requests a single feed ad, checks it, caches it, converts it to a FeedAd and returns it
     * through onResult. A non-Activity context throws only when DEBUG is set; otherwise loading
     * goes ahead.
     */
    @Override
    public void loadFeedAd(final Context context, final SlotInfo slotInfo, final SimpleAdFeedListener adFeedListener, final String adUniqueId) {
        AdTTSDK.init(context);
        if (!(context instanceof Activity) && AdTTSDK.DEBUG) {
            throw new RuntimeException("context must be activity");
        }
        try {
            TTAdNative ttAdNative =
                    AdTTSDK.get().createAdNative(context);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(slotInfo.getSlotId())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(slotInfo.getImgWidth(), slotInfo.getImgHeight())
                    .setAdCount(1)
                    .build();

            ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    adFeedListener.onError(code, message);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    // Only the first ad is used, as the slot asks for a count of 1. A null or
                    // empty list is reported as -10004.
                    if (ads == null || ads.isEmpty()) {
                        adFeedListener.onError(-10004, "onFeedAdLoad ads is null");
                        return;
                    }
                    TTFeedAd ttFeedAd = ads.get(0);
                    if (ttFeedAd == null) {
                        adFeedListener.onError(-10004, "ttFeedAd ad is null");
                        return;
                    }
                    int imgMode = ttFeedAd.getImageMode();

                    // An image mode with no mapping in convertFeedAdMode comes back as 0. It is
                    // rejected as -10005 before anything is cached.
                    int mode = convertFeedAdMode(imgMode);
                    if (mode == 0) {
                        adFeedListener.onError(-10005, "ttFeedAd ad data illegal");
                        return;
                    }
                    // put returns the ad previously cached under this id. That ad is destroyed
                    // unless it is the same object. Example: load A under "x", then B under "x": A
                    // is destroyed and B stays cached.
                    TTNativeAd previousAd = mTTFeedAdMap.put(adUniqueId, ttFeedAd);
                    if (previousAd != null && previousAd != ttFeedAd) {
                        previousAd.destroy();
                    }
                    // Only a non-null item is stored, but onResult is called either way.
                    FeedAd feedAdItem = convertFeedAdItem(context, ttFeedAd, mode, adUniqueId, slotInfo);
                    if (feedAdItem != null) {
                        mFeedAdItemHashMap.put(adUniqueId, feedAdItem);
                    }
                    adFeedListener.onResult(feedAdItem);
                }
            });
        } catch (Exception exception) {
            // Exceptions here are reported as -10003 with the message text, not the -10007 used by
            // the reward and splash paths.
            adFeedListener.onError(-10003,
                    "Exception is " + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Binds the ad cached for adUniqueId to adView and forwards interaction, video and download
     * events. If the ad or its FeedAd is missing, it throws only when DEBUG is set; otherwise it
     * returns without calling the listener.
     */
    @Override
    public void showFeedAd(Context context, final ViewGroup adView, View dislikeView,
                           final SimpleAdFeedListener adFeedListener, String adUniqueId) {
        AdTTSDK.init(context);
        TTNativeAd ttFeedAd = mTTFeedAdMap.get(adUniqueId);
        if (ttFeedAd == null) {
            if (AdTTSDK.DEBUG) {
                throw new RuntimeException("mTTFeedAd ad is null");
            }
            return;
        }

        final FeedAd feedAdItem = mFeedAdItemHashMap.get(adUniqueId);
        if (feedAdItem == null) {
            if (AdTTSDK.DEBUG) {
                throw new RuntimeException("feedAdItem is null");
            }
            return;
        }
        // adView is the only registered view. The clickable views are adView plus the optional
        // dislikeView, and both SDK click callbacks map to onAdClicked.
        List<View> listView = new ArrayList<>();
        listView.add(adView);
        List<View> listClickView = new ArrayList<>();
        listClickView.add(adView);
        if (dislikeView != null) {
            listClickView.add(dislikeView);
        }

        // Called before registerViewForInteraction, so it always comes before any onAdShow that
        // the registration produces.
        adFeedListener.notifyStartShowAd(feedAdItem);

        ttFeedAd.registerViewForInteraction(adView,
                listView,
                listClickView,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        adFeedListener.onAdClicked(view, feedAdItem);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        adFeedListener.onAdClicked(view, feedAdItem);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        adFeedListener.onAdShow(null, feedAdItem);
                    }
                });

        int imgMode = ttFeedAd.getImageMode();
        // 仅视频广告需要监听播放与下载状态
        if (imgMode != 5 && imgMode != 15) {
            return;
        }
        // Ads from loadBannerAd are cached as plain TTNativeAd. The video listener is attached
        // only when the cached object really is a TTFeedAd, but the download listener is set in
        // both cases.
        if (ttFeedAd instanceof TTFeedAd) {
            ((TTFeedAd) ttFeedAd).setVideoAdListener(new TTFeedAd.VideoAdListener() {
                @Override
                public void onVideoLoad(TTFeedAd feedAd) {
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {

                    // The extra code travels as the message string of onVideoError.
                    adFeedListener.onVideoError(errorCode, String.valueOf(extraCode));
                }

                @Override
                public void onVideoAdStartPlay(TTFeedAd feedAd) {
                    // Callbacks without an ad object are ignored rather than forwarded.
                    if (feedAd == null) {
                        return;
                    }
                    adFeedListener.onVideoStart();
                }

                @Override
                public void onVideoAdPaused(TTFeedAd feedAd) {
                    if (feedAd == null) {
                        return;
                    }
                    adFeedListener.onVideoPause();
                }

                @Override
                public void onVideoAdContinuePlay(TTFeedAd feedAd) {
                    if (feedAd == null) {
                        return;
                    }
                    adFeedListener.onVideoResume();
                }

                @Override
                public void onProgressUpdate(long current, long duration) {

                }

                @Override
                public void onVideoAdComplete(TTFeedAd feedAd) {

                }
            });
        }

        // Download states and byte counts are forwarded unchanged to the feed listener.
        ttFeedAd.setDownloadListener(new TTAppDownloadListener() {

            @Override
            public void onIdle() {
                adFeedListener.onIdle();
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                adFeedListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                adFeedListener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                adFeedListener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                adFeedListener.onDownloadFinished(totalBytes, fileName, appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                adFeedListener.onInstalled(fileName, appName);
            }
        });
    }

    /**
     * Copies the title, logo, description, image list and ad view into a FeedAd. It returns null
     * only for a null input when DEBUG is not set.
     */
    private FeedAd convertFeedAdItem(Context context, TTNativeAd ttFeedAd, int mode,
                                     String adUniqueId, SlotInfo slotInfo) {
        if (ttFeedAd == null) {
            if (AdTTSDK.DEBUG) {
                throw new RuntimeException("mTTFeedAd ad is null");
            }
            return null;
        }
        FeedAd.Builder builder = new FeedAd.Builder()
                .title(ttFeedAd.getTitle())
                .adLogo(ttFeedAd.getAdLogo())
                .description(ttFeedAd.getDescription())
                .mode(mode)
                .adUniqueId(adUniqueId)
                .videoView(ttFeedAd.getAdView());

        builder.interceptMoveEvent(true);

        List<ImageInfo> imgList = new ArrayList<>();
        List<TTImage> imgs = ttFeedAd.getImageList();
        // A null or empty SDK list yields an empty imgList, never null.
        if (imgs != null && imgs.size() > 0){
            for (TTImage img : imgs){
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setImageUrl(img.getImageUrl());
                imageInfo.setWidth(img.getWidth());
                imageInfo.setHeight(img.getHeight());
                imgList.add(imageInfo);
            }
        }
        builder.imageInfos(imgList);


        // price is taken only if it is an Integer, and request_id only if it is a String. Any
        // other type, or a missing key, leaves that builder field unset.
        Map<String, Object> mediaExtraInfo = ttFeedAd.getMediaExtraInfo();
        if (mediaExtraInfo != null) {
            Object price = mediaExtraInfo.get("price");
            if (price instanceof Integer) {
                builder.codePrice((Integer) price);
            }
            Object request_id = mediaExtraInfo.get("request_id");
            if (request_id instanceof String) {
                builder.requestId((String) request_id);
            }
        }

        // The default label sits with cases 2 and 3, so any unlisted interaction type gets the
        // detail label and action type 2. Only type 4 switches the action type, to 1. Example:
        // type 7 gives detail with 2, and type 4 gives play with 1.
        int interactionType = ttFeedAd.getInteractionType();
        String buttonText;
        int adActionType = 2;
        switch (interactionType) {
            default:
            case 2:
            case 3:
                buttonText = context.getResources().getString(R.string.detail);
                break;
            case 4:
                buttonText = context.getResources().getString(R.string.play);
                adActionType = 1;
                break;
            case 5:
                buttonText = context.getResources().getString(R.string.dial);
                break;
        }
        builder.actionType(adActionType);
        builder.creativeAreaDesc(buttonText);

        // The expiry is absolute. Loaded at time T with a cache expiry of 1800000 ms, the ad
        // expires at T + 1800000.
        builder.expiredTime(System.currentTimeMillis() + slotInfo.getCacheExpireMillisecond());
        builder.isShowAdLogo(true);
        builder.adSourceKey(AdTTSDK.sAdSourceKey);
        builder.slotId(slotInfo.getSlotId());
        return builder.build();
    }

    /**
     * Follows the same check, cache and convert flow as loadFeedAd, but uses loadNativeAd with
     * native ad type 1 and sets both express and image sizes. There is no Activity check and no
     * catch block. So if the SDK was never initialised, the RuntimeException from AdTTSDK.get(),
     * or any error from the request, reaches the caller.
     */
    @Override
    public void loadBannerAd(Context context, final SlotInfo slotInfo, final SimpleAdFeedListener adFeedListener, final String adUniqueId) {
        AdTTSDK.init(context);
        TTAdNative ttAdNative =
                AdTTSDK.get().createAdNative(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotInfo.getSlotId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(slotInfo.getImgWidth(), slotInfo.getImgHeight())
                .setImageAcceptedSize(slotInfo.getImgWidth(), slotInfo.getImgHeight())
                .setNativeAdType(1)
                .build();
        ttAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                adFeedListener.onError(code, message);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    adFeedListener.onError(-10004, "onBannerAdLoad ads is null");
                    return;
                }

                TTNativeAd ttFeedAd = ads.get(0);
                if (ttFeedAd == null) {
                    adFeedListener.onError(-10004, "ttBanner ad is null");
                    return;
                }
                int imgMode = ttFeedAd.getImageMode();

                int mode = convertFeedAdMode(imgMode);
                if (mode == 0) {
                    adFeedListener.onError(-10005, "ttFeedAd ad data illegal");
                    return;
                }
                TTNativeAd previousAd = mTTFeedAdMap.put(adUniqueId, ttFeedAd);
                if (previousAd != null && previousAd != ttFeedAd) {
                    previousAd.destroy();
                }
                FeedAd feedAdItem = convertFeedAdItem(context, ttFeedAd, mode, adUniqueId, slotInfo);
                if (feedAdItem != null) {
                    mFeedAdItemHashMap.put(adUniqueId, feedAdItem);
                }
                adFeedListener.onResult(feedAdItem);
            }
        });
    }

    /**
     * Destroys every cached SDK ad and clears both feed maps. mRewardAdItemHashMap is left as it
     * is here, unlike in destroy(String).
     */
    @Override
    public void destroy() {

        for (TTNativeAd ttNativeAd : mTTFeedAdMap.values()) {
            if (ttNativeAd != null) {
                ttNativeAd.destroy();
            }
        }
        mTTFeedAdMap.clear();

        mFeedAdItemHashMap.clear();
    }

    @Override
    public void destroy(String adId) {
        // The superclass runs first. After it, the id is removed from all three maps and its SDK
        // ad is destroyed. An unknown id makes remove return null, so nothing else happens.
        super.destroy(adId);
        TTNativeAd ttNativeAd = mTTFeedAdMap.remove(adId);
        if (ttNativeAd != null) {
            ttNativeAd.destroy();
        }
        mFeedAdItemHashMap.remove(adId);

        mRewardAdItemHashMap.remove(adId);
    }

    @Override
    public int getSourceKey() {
        return AdTTSDK.sAdSourceKey;
    }

    /**
     * 通过反射取出开屏广告的 ad id，取不到时返回 null
     */
    private String getAdIdFromNativeSplashAd(TTSplashAd ad) {
        // Each lookup reads a field from the value the previous lookup returned. A missing field
        // at any level, or a null along the chain, ends in the catch. A final value that is not a
        // String also gives null.
        try {
            Object obj = ReflectionHelper.getFieldValue(ad, "i");
            obj = ReflectionHelper.getFieldValue(obj, "e");
            Object id = ReflectionHelper.getFieldValue(obj, "l");
            if (id instanceof String) {
                return (String) id;
            }
        } catch (Throwable e) {
            //ignore
        }
        return null;
    }

    /**
     * Modes 2 to 5 map to themselves, 15 maps to 6 and 16 maps to 7. Every other value gives 0,
     * which both load paths reject as illegal data. Example: 15 becomes 6, and 1 becomes 0.
     */
    private int convertFeedAdMode(int imgMode) {
        int mode;
        switch (imgMode) {
            default:
                mode = 0;
                break;
            case 2:
                mode = 2;
                break;
            case 3:
                mode = 3;
                break;
            case 4:
                mode = 4;
                break;
            case 5:
                mode = 5;
                break;
            case 15:
                mode = 6;
                break;
            case 16:
                mode = 7;
                break;
        }
        return mode;
    }
}

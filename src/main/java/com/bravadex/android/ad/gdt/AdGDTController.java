/*
 * Wraps the GDT ad SDK (the com.qq.e classes) behind AbstractAdController, covering reward video,
 * splash and native feed ads. Feed ads go through two steps: loadFeedAd caches the SDK's
 * NativeUnifiedADData and the built FeedAd under the caller's adUniqueId, and showFeedAd later
 * looks both up by that id to bind them to a NativeAdContainer. Splash ads are fetched without
 * being shown; SplashListenerAdapter wraps the loaded SplashAD and turns SDK callbacks into
 * AdSplashListener events. Reward video ads start playing as soon as they load.
 * destroy(adUniqueId) and destroy() release the cached SDK objects, and in debug mode bad input
 * throws instead of returning quietly.
 */
package com.bravadex.android.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravadex.android.ad.controller.AbstractAdController;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.FeedAd;
import com.bravadex.android.ad.data.ImageInfo;
import com.bravadex.android.ad.data.RewardVideoAd;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.data.SplashAd;
import com.bravadex.android.ad.export.IAd;
import com.bravadex.android.ad.lifecycle.MixedAdActivityLifeCycleManager;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.AdApkInfoLoadCallback;
import com.bravadex.android.ad.listener.AdRewardListener;
import com.bravadex.android.ad.listener.AdSplashListener;
import com.bravadex.android.ad.listener.SimpleAdFeedListener;
import com.bravadex.android.ad.utils.ThirdAdSdkUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdGDTController extends AbstractAdController {

    private static String TAG = AdGDTController.class.getSimpleName();
    /**
     * SDK feed data keyed by adUniqueId: filled in loadFeedAd, read by showFeedAd,
     * getApkDownloadStatus and resume, and emptied by the destroy methods, so an id only works in
     * showFeedAd between its load and its destroy.
     */
    private final HashMap<String, NativeUnifiedADData> mNativeUnifiedADMap = new HashMap<>();


    /**
     * Fetches APK details on demand when a download confirm dialog needs them and the FeedAd has
     * none cached; destroy() shuts it down.
     */
    private final ApkInfoRequestHelper mApkInfoRequestHelper = new ApkInfoRequestHelper();

    public AdGDTController() {
    }

    @Override
    public void showRewardAd(Context context, SlotInfo slot,
                             AdRewardListener adRewardListener, String adUniqueId) {
        // The reward ad is loaded here and shown from RewardVideoAdListenerImpl.onADLoad, so one
        // call both loads and plays it.
        AdGDTSDK.init(context);

        // A non-Activity context stops here; outside debug mode the listener is never told, so the
        // caller gets no callback at all.
        if (!(context instanceof Activity)) {
            if (AdGDTSDK.DEBUG) {
                throw new RuntimeException("context must be activity");
            } else {
                return;
            }
        }

        // Any exception here is printed and reported to the reward listener as an error.
        try {
            RewardVideoAdListenerImpl listener = new RewardVideoAdListenerImpl(slot.getSlotId(), adUniqueId);
            listener.setRewardListener(adRewardListener);
            // The listener and the RewardVideoAD point at each other, so the ad is handed back to
            // the listener before loadAD; otherwise onADLoad would find mRewardVideoAD null and
            // never call showAD.
            RewardVideoAD rewardVideoAD = new RewardVideoAD(context, slot.getSlotId(), listener);
            listener.setRewardVideoAD(rewardVideoAD);
            rewardVideoAD.loadAD();
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null on.
            if (adRewardListener != null) {
                adRewardListener.onError(0, String.valueOf(e.getMessage()));
            }
        }

    }

    /**
     * Uses a second, separate SplashAD with no listener, so its preload produces no callbacks and
     * has no effect on the instance that loadSplashAd returns to the caller.
     */
    private void preloadSplashAd(Activity context, String slotId) {
        SplashAD splashAD = new SplashAD(context, slotId, null);
        splashAD.preLoad();
    }

    @Override
    public void loadSplashAd(Activity activity, SlotInfo adSlot, AdSplashListener adSplashListener) {
        AdGDTSDK.init(activity);
        SplashListenerAdapter adSplashListenerAdapter =
                new SplashListenerAdapter(adSlot.getSlotId(), getSourceKey(), adSplashListener);
        SplashAD splashAD = new SplashAD(activity, adSlot.getSlotId(), adSplashListenerAdapter);
        adSplashListenerAdapter.setSplashAD(splashAD);
        // fetchAdOnly loads without showing; once the SDK reports onADLoaded, the adapter wraps
        // the SplashAD and hands it to the listener, and the caller displays it later through
        // showLoadedSplash.
        splashAD.fetchAdOnly();

        preloadSplashAd(activity, adSlot.getSlotId());
    }

    @Override
    public void showLoadedSplash(SplashAd splashAd, ViewGroup container) {
        splashAd.showSplashAdView(container);
    }


    @Override
    public void loadFeedAd(final Context context, final SlotInfo slot,
                           final SimpleAdFeedListener adFeedListener, final String adUniqueId) {

        AdGDTSDK.init(context);

        // Feed ads require API 16 or higher; in release builds an older device gets error -10001
        // and nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (AdGDTSDK.DEBUG) {
                throw new RuntimeException("api level < 16, gdt feed not support");
            } else {
                adFeedListener.onError(-10001, "no support");
                return;
            }
        }

        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context, slot.getSlotId(), new
                NativeADUnifiedListener() {
                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> ads) {
                        // A null or empty result list is reported as error -10004, the same code
                        // used when the first entry is null.
                        if (ads == null || ads.isEmpty()) {
                            adFeedListener.onError(-10004, "onFeedAdLoad ads is null");
                            return;
                        }

                        // Only the first returned ad is used, which matches the single ad
                        // requested by loadData(1) below.
                        NativeUnifiedADData nativeUnifiedAdData = ads.get(0);
                        if (nativeUnifiedAdData == null) {
                            adFeedListener.onError(-10004, "NativeUnifiedADData ad is null");
                            return;
                        }

                        // The SDK data is cached before the FeedAd is built, so showFeedAd and
                        // getApkDownloadStatus can find it by adUniqueId as soon as onResult
                        // fires.
                        mNativeUnifiedADMap.put(adUniqueId, nativeUnifiedAdData);

                        if (AdGDTSDK.DEBUG) {
                            Log.d(TAG, "loadFeedAd adUniqueId " + adUniqueId + ",nativeUnifiedAdData is " + nativeUnifiedAdData);
                        }

                        // 构建FeedAd对象
                        FeedAd feedAd = convertFeedAdItem(context, nativeUnifiedAdData, slot, adUniqueId);
                        // Each loaded ad gets its own NativeAdContainer; showFeedAd requires its
                        // view group to be a NativeAdContainer and returns early otherwise.
                        final NativeAdContainer adContainer = new NativeAdContainer(context);
                        if (feedAd != null) {
                            feedAd.setAdContainer(adContainer);

                            // 视频广告
                            if (nativeUnifiedAdData.getAdPatternType() == 2) {
                                MediaView videoView = new MediaView(context);
                                // The tag ties the MediaView to this ad, and showFeedAd finds it
                                // again with findViewWithTag(adUniqueId) to bind playback.
                                videoView.setTag(adUniqueId);
                                feedAd.setVideoView(videoView);
                                // 缓存视频素材
                                nativeUnifiedAdData.preloadVideo(new VideoPreloadListener() {
                                    @Override
                                    public void onVideoCached() {
                                        if (AdGDTSDK.DEBUG) {
                                            Log.d(TAG, "onVideoCached");
                                        }
                                    }

                                    @Override
                                    public void onVideoCacheFailed(int errorCode, String msg) {
                                        if (AdGDTSDK.DEBUG) {
                                            Log.d(TAG, "onVideoCacheFailed");
                                        }
                                    }
                                });
                            }
                        }

                        // The FeedAd is cached under the same id as the SDK data, and showFeedAd
                        // needs both entries to be present.
                        mFeedAdItemHashMap.put(adUniqueId, feedAd);
                        adFeedListener.onResult(feedAd);
                    }

                    @Override
                    public void onNoAD(final AdError adError) {
                        adFeedListener.onError(adError.getErrorCode(), adError.getErrorMsg());
                    }
                });

        nativeUnifiedAD.setVideoADContainerRender(1);
        nativeUnifiedAD.loadData(1);

    }

    @Override
    public int getApkDownloadStatus(IAd ad) {
        NativeUnifiedADData nativeUnifiedADData = mNativeUnifiedADMap.
                get(ad.getAdUniqueId());

        // Unknown or already destroyed ids report status 0, which is also what convertAppStatus
        // returns for unmapped SDK states.
        if (nativeUnifiedADData == null) {
            return 0;
        }
        return convertAppStatus(nativeUnifiedADData.getAppStatus());
    }

    private void requestLoadAdApkInfo(String downloadUrl, AdApkInfoLoadCallback callback) {

        // An empty download URL answers the callback right away with null and never reaches the
        // helper.
        if (TextUtils.isEmpty(downloadUrl)) {
            callback.onAdLoaded(null);
            return;
        }

        mApkInfoRequestHelper.requestLoadAdApkInfo(downloadUrl, callback);
    }

    /**
     * Forwards the SDK's playback events (start, pause, resume, completion, stop and errors) to
     * the feed listener; init, loading, ready, loaded and click events are ignored. The same
     * MediaView is returned.
     */
    private MediaView bindMediaView(final Context context, MediaView mediaView,
                                    NativeUnifiedADData nativeUnifiedADData,
                                    final SimpleAdFeedListener mAdFeedListener) {

        VideoOption videoOption = getVideoOption();
        nativeUnifiedADData.bindMediaView(mediaView,
                videoOption, new NativeADMediaListener() {
                    @Override
                    public void onVideoInit() {

                    }

                    @Override
                    public void onVideoLoading() {

                    }

                    @Override
                    public void onVideoReady() {

                    }

                    @Override
                    public void onVideoLoaded(int i) {

                    }

                    @Override
                    public void onVideoStart() {
                        mAdFeedListener.onVideoStart();
                    }

                    @Override
                    public void onVideoPause() {
                        mAdFeedListener.onVideoPause();
                    }

                    @Override
                    public void onVideoResume() {
                        mAdFeedListener.onVideoResume();
                    }

                    @Override
                    public void onVideoCompleted() {
                        mAdFeedListener.onVideoCompleted();
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        // A null AdError is dropped completely, so the listener only ever receives
                        // onVideoError with a real code and message.
                        if (AdGDTSDK.DEBUG && adError != null) {
                            Log.d(TAG, "onVideoError: " + "ErrorCode is "
                                    + adError.getErrorCode() + " ,msg" + adError.getErrorMsg());
                        }
                        if (adError != null) {
                            mAdFeedListener.onVideoError(adError.getErrorCode(), adError.getErrorMsg());

                        }
                    }

                    @Override
                    public void onVideoClicked() {

                    }

                    @Override
                    public void onVideoStop() {
                        mAdFeedListener.onVideoStop();

                    }
                });
        return mediaView;
    }

    /**
     * 展示原生自渲染广告
     *
     * @param viewGroup 广告容器
     * @param adView    广告视图
     */
    @Override
    public void showFeedAd(final Context context, final ViewGroup viewGroup, final View adView,
                           final SimpleAdFeedListener adFeedListener, final String adUniqueId) {
        AdGDTSDK.init(context);

        // The SDK data, the container type and the cached FeedAd are checked in that order, and
        // all three must be present; in release builds any failure returns before the listener is
        // notified.
        final NativeUnifiedADData nativeUnifiedADData = mNativeUnifiedADMap.get(adUniqueId);

        if (AdGDTSDK.DEBUG) {
            Log.d(TAG, "showFeedAd adUniqueId " + adUniqueId + ",nativeUnifiedAdData is " + nativeUnifiedADData);
        }

        if (nativeUnifiedADData == null) {
            if (AdGDTSDK.DEBUG) {
                throw new RuntimeException("nativeUnifiedADData ad is null");
            } else {
                return;
            }
        }

        // bindAdToView needs the SDK's own container type, for example the NativeAdContainer that
        // loadFeedAd or reBuildFeedAdItem attached to the FeedAd.
        if (! (viewGroup instanceof NativeAdContainer)) {
            if (AdGDTSDK.DEBUG) {
                throw new RuntimeException("viewGroup is not NativeAdContainer");
            } else {
                return;
            }
        }

        final FeedAd feedAd = mFeedAdItemHashMap.get(adUniqueId);
        if (feedAd == null) {
            if (AdGDTSDK.DEBUG) {
                throw new RuntimeException("feedAdItem is null");
            } else {
                return;
            }
        }
        // Clicks are tracked on the caller's ad view and, if the container has children, on its
        // first child as well.
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(adView); //添加广告行为区
        if (viewGroup.getChildCount() > 0) {
            clickableViews.add(viewGroup.getChildAt(0));
        }
        // The listener is told that showing has started before the SDK binds the views, so it
        // hears this before any exposure or click event.
        adFeedListener.notifyStartShowAd(feedAd);
        // A 0x0 layout is given for the SDK's ad logo, since the FeedAd already carries its own
        // logo bitmap and sets isShowAdLogo.
        final FrameLayout.LayoutParams nativeAdLogoParams = new FrameLayout.LayoutParams(0, 0);
        nativeUnifiedADData.bindAdToView(context, (NativeAdContainer) viewGroup, nativeAdLogoParams, clickableViews);
        // The download confirm listener is set up right after binding, and only takes effect when
        // the custom dialog option is on.
        addFeedConfirmDialog(feedAd, nativeUnifiedADData, adFeedListener);
        nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                adFeedListener.onAdShow(viewGroup, feedAd);
            }

            @Override
            public void onADClicked() {
                adFeedListener.onAdClicked(viewGroup, feedAd);
                // Casts the context to Activity, so showFeedAd must get an Activity for clicks to
                // be handled; the observer ties this ad data to that Activity's lifecycle.
                MixedAdActivityLifeCycleManager.getInstance().registerLife((Activity) context,
                        new GDTAdDataObserver(nativeUnifiedADData));
            }

            @Override
            public void onADError(AdError adError) {
                adFeedListener.onError(adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                // Each SDK status change is mapped through convertAppStatus before it reaches the
                // listener.
                adFeedListener.onDownloadStatusChanged(convertAppStatus(nativeUnifiedADData.getAppStatus()));
            }
        });

        // 视频广告
        if (nativeUnifiedADData.getAdPatternType() == 2) {
            // The MediaView is found by the tag set in loadFeedAd; if the caller's layout no
            // longer contains it, the video is left unbound and no playback events are forwarded.
            View tempMediaView = viewGroup.findViewWithTag(adUniqueId);
            if (tempMediaView != null) {
                bindMediaView(context, (MediaView) tempMediaView, nativeUnifiedADData, adFeedListener);
            }
        }

    }

    private void addFeedConfirmDialog(final FeedAd feedAd, final NativeUnifiedADData nativeUnifiedADData,
                                      final SimpleAdFeedListener adFeedListener) {
        // When the custom dialog option is off, no confirm listener is set and the SDK's own
        // download flow is used.
        if (!AdGDTSDK.isCustomDownloadConfirmDialog()) {
            return;
        }
        nativeUnifiedADData.setDownloadConfirmListener(new DownloadConfirmListener() {
            @Override
            public void onDownloadConfirm(final Activity activity, int securityType, final String downloadUrl,
                                          final DownloadConfirmCallBack callback) {

                final int status = nativeUnifiedADData.getAppStatus(); //获取应用安装包的APP状态

                // Status 8 or 1 confirms right away with no dialog; for example status 8 confirms
                // and then reports convertAppStatus(8) = 2 to the listener.
                if (status == 8 || status == 1) {
                    // 安装或者打开App时，调用 callback.onConfirm()
                    callback.onConfirm();
                    adFeedListener.onDownloadStatusChanged(convertAppStatus(status));

                } else if (status == 4) {
                    // Status 4 pauses the download instead of showing a dialog, then reads the
                    // status again so the listener gets the state after the pause.
                    nativeUnifiedADData.pauseAppDownload();
                    adFeedListener.onDownloadStatusChanged(convertAppStatus(nativeUnifiedADData.getAppStatus()));

                } else {
                    // Every other status goes through the host's own dialog, and the SDK callback
                    // is completed only when the user confirms or cancels through this controller.
                    AdApkDownloadConfirmController controller = new AdApkDownloadConfirmController() {

                        @Override
                        public void onConfirm() {
                            callback.onConfirm();
                            adFeedListener.onDownloadStatusChanged(convertAppStatus(nativeUnifiedADData.getAppStatus()));
                        }

                        @Override
                        public void onCancel() {
                            callback.onCancel();
                        }

                        @Override
                        public void loadAdApkInfo(AdApkInfoLoadCallback callback) {
                            // APK info cached on the FeedAd is used first; otherwise it is fetched
                            // by download URL, and an empty URL gives null.
                            AdApkInfo adApkInfo = feedAd.getAdApkInfo();
                            if (adApkInfo != null) {
                                callback.onAdLoaded(adApkInfo);
                            } else {
                                requestLoadAdApkInfo(downloadUrl, callback);
                            }
                        }
                    };
                    // The AdApkInfo passed here may be null; the dialog can load it later through
                    // controller.loadAdApkInfo.
                    adFeedListener.onShowDownloadConfirmDialog(activity, feedAd.getAdApkInfo(), controller);
                }
            }
        });
    }

    @Override
    public void resume() {
        // Every cached feed ad is resumed, including ones that were loaded but never shown.
        super.resume();

        for (NativeUnifiedADData adData : mNativeUnifiedADMap.values()) {
            adData.resume();
        }
    }

    @Override
    public void destroy(String adUniqueId) {
        super.destroy(adUniqueId);

        // The SDK object is removed from the map before destroy is called on it, so later lookups
        // by this id find nothing.
        NativeUnifiedADData data = mNativeUnifiedADMap.remove(adUniqueId);
        if (data != null) {
            data.destroy();
        }

        FeedAd feedAd = mFeedAdItemHashMap.remove(adUniqueId);
        if (feedAd != null) {
            if (AdGDTSDK.DEBUG) {
                Log.d(TAG, "destroy " + feedAd.toString());
            }
        }

        // Reward entries are removed by id too, since the reward listener reads them from
        // mRewardAdItemHashMap.
        mRewardAdItemHashMap.remove(adUniqueId);
    }

    @Override
    public int getSourceKey() {
        return AdGDTSDK.sAdSourceKey;
    }

    @Override
    public void destroy() {
        // Every cached SDK object is destroyed before the maps are cleared, and after that no
        // earlier adUniqueId can be shown.
        for (NativeUnifiedADData adData : mNativeUnifiedADMap.values()) {
            adData.destroy();
        }
        mNativeUnifiedADMap.clear();
        mFeedAdItemHashMap.clear();
        mApkInfoRequestHelper.onDestroy();
    }

    /**
     * 构建FeedAd对象
     */
    private FeedAd convertFeedAdItem(Context context,
                                     NativeUnifiedADData nativeUnifiedADData, SlotInfo slotInfo, String adUniqueId) {

        // Outside debug mode, null input gives a null FeedAd rather than an exception.
        if (nativeUnifiedADData == null) {
            if (AdGDTSDK.DEBUG) {
                throw new RuntimeException("nativeUnifiedADData ad is null");
            } else {
                return null;
            }
        }

        FeedAd.Builder feedAd = new FeedAd.Builder();

        feedAd.title(nativeUnifiedADData.getTitle());
        feedAd.interceptMoveEvent(true);
        feedAd.description(nativeUnifiedADData.getDesc());

        // Every FeedAd carries the same bundled logo bitmap, decoded again on each build.
        feedAd.adLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.wx_ad_sdk_gdt_logo));
        feedAd.adUniqueId(adUniqueId);
        // The display mode comes from the pattern type and image shape; see convertAdType.
        feedAd.mode(convertAdType(nativeUnifiedADData));

        //添加图片对象
        int adPatternType = nativeUnifiedADData.getAdPatternType();
        addImage(nativeUnifiedADData, feedAd, adPatternType);

        // The ad's eCPM from the SDK is passed through as the code price.
        feedAd.codePrice(nativeUnifiedADData.getECPM());

        // App ads get the play label and all other ads get the detail label, both read from string
        // resources.
        feedAd.creativeAreaDesc(nativeUnifiedADData.isAppAd() ? context.getResources().getString(R.string.play) :
                context.getResources().getString(R.string.detail));

        // The expiry is an absolute time: with a slot cache expiry of 1,800,000 ms, an ad built at
        // time T expires at T + 1,800,000.
        feedAd.expiredTime(System.currentTimeMillis() + slotInfo.getCacheExpireMillisecond());
        feedAd.isShowAdLogo(true);
        feedAd.adSourceKey(AdGDTSDK.sAdSourceKey);
        feedAd.slotId(slotInfo.getSlotId());
        // A fresh request id is generated for every build, so two loads of one slot never share an
        // id.
        feedAd.requestId(ThirdAdSdkUtils.generateThirdAdRequestId());
        return feedAd.build();
    }

    private void addImage(NativeUnifiedADData nativeUnifiedADData, FeedAd.Builder feedAd, int adPatternType) {
        // When no image is available the method returns without calling imageInfos, so the builder
        // is left without an image list.
        List<ImageInfo> imageInfos = new ArrayList<>();
        // 三图广告
        if (adPatternType == 3) {
            // Three-image ads take every URL from the image list without sizes; every other
            // pattern uses the single main image together with its width and height.
            List<String> imageList = nativeUnifiedADData.getImgList();
            if (imageList == null || imageList.size() == 0) {
                Log.d(TAG, "imageList is " + imageList);
                return;
            }

            for (String imgUrl : imageList) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setImageUrl(imgUrl);
                imageInfos.add(imageInfo);
            }

            feedAd.imageInfos(imageInfos);
        } else {
            String imgUrl = nativeUnifiedADData.getImgUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                Log.d(TAG, "imageUrl is " + imgUrl);
                return;
            }

            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setImageUrl(nativeUnifiedADData.getImgUrl());
            imageInfo.setHeight(nativeUnifiedADData.getPictureHeight());
            imageInfo.setWidth(nativeUnifiedADData.getPictureWidth());
            imageInfos.add(imageInfo);
            feedAd.imageInfos(imageInfos);
        }

    }

    /**
     * Converts the SDK pattern type plus the picture shape into a FeedAd mode; a square picture
     * counts as wide. For example, pattern 1 at 1280x720 gives 2, pattern 2 at 720x1280 gives 6,
     * and any unlisted pattern gives 0.
     */
    private int convertAdType(NativeUnifiedADData adData) {
        int type = 0;
        int adPatternType = adData.getAdPatternType();
        int picWidth = adData.getPictureWidth();
        int picHeight = adData.getPictureHeight();
        switch (adPatternType) {
            case 1:
                if (picWidth >= picHeight) {
                    type = 2;
                } else {
                    type = 7;
                }
                break;
            case 3:
                type = 4;
                break;
            case 2:
                if (picWidth >= picHeight) {
                    type = 5;
                } else {
                    type = 6;
                }
                break;
            case 4:
                if (picWidth >= picHeight) {
                    type = 3;
                } else {
                    type = 7;
                }
                break;
            default:
                break;
        }
        return type;
    }

    private VideoOption getVideoOption() {
        // Builds the options for bound feed video: cover image on, progress bar off and detail
        // page off; the autoplay policy is fixed at 0.
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(0);
        builder.setNeedCoverImage(true);
        builder.setNeedProgressBar(false);
        builder.setEnableDetailPage(false);
        return builder.build();
    }

    /**
     * A reused FeedAd gets a new NativeAdContainer so it can be bound again; the same object is
     * returned, not a copy.
     */
    @Override
    public FeedAd reBuildFeedAdItem(Context context, FeedAd ad) {
        NativeAdContainer mAdContainer = new NativeAdContainer(context);
        ad.setAdContainer(mAdContainer);
        return ad;
    }

    /**
     * Converts an SDK app status to this library's code: 1 becomes 3, 4 becomes 1, 8 becomes 2, 32
     * becomes 4, and anything else becomes 0.
     */
    private int convertAppStatus(int inStatus) {
        int status;
        switch (inStatus) {
            case 1:
                status = 3;
                break;

            case 4:
                status = 1;
                break;

            case 8:
                status = 2;
                break;

            case 32:
                status = 4;
                break;

            default:
                status = 0;
        }

        return status;
    }

    /**
     * Created by loadSplashAd for one splash request; it keeps the countdown and click state and
     * converts SDK callbacks into AdSplashListener events carrying the GDTSplashAdWrapper.
     */
    public static class SplashListenerAdapter implements SplashADListener {
        private SplashAD mSplashAD;
        /**
         * Starts at Long.MAX_VALUE, so a dismissal before any tick counts as a skip rather than a
         * timeout.
         */
        private long remainTick = Long.MAX_VALUE;
        private View mContainerView;
        private boolean isClickAd;
        /**
         * Makes onADDismissed run only once; it is set before the click check, so a dismissal
         * ignored for that reason is not retried.
         */
        private boolean isFinish;
        private GDTSplashAdWrapper mGDTSplashAdWrapper;
        private AdSplashListener listener;
        private String mSlotId;
        private int mAdSourceKey;

        private SplashListenerAdapter(String slotId, int resourceKey, AdSplashListener adSplashListener) {
            mSlotId = slotId;
            mAdSourceKey = resourceKey;
            this.listener = adSplashListener;
        }

        public void setSplashAD(SplashAD splashAD) {
            mSplashAD = splashAD;
        }

        public void setContainerView(ViewGroup containerView) {
            mContainerView = containerView;
        }

        public void setGDTSplashAdWrapper(GDTSplashAdWrapper GDTSplashAdWrapper) {
            mGDTSplashAdWrapper = GDTSplashAdWrapper;
        }

        /**
         * 广告关闭
         */
        @Override
        public void onADDismissed() {
            if (isFinish) {
                return;
            }
            isFinish = true;
            // After a click, the dismissal is only reported when the container's Activity is still
            // the top Activity; when a landing page sits on top, the listener hears nothing.
            if (isClickAd) {
                if (mContainerView != null) {
                    Context context = mContainerView.getContext();
                    if (!context.getClass().getName().equals(ThirdAdSdkUtils.getTopActivity(AdGDTSDK.sAppContext))) {
                        return;
                    }
                }
            }

            if (listener != null) {
                // The last countdown value decides the outcome: with remaining time 800 ms the ad
                // timed out, and with 3200 ms it was skipped.
                if (remainTick < 1000) {
                    listener.onAdTimeOver(mGDTSplashAdWrapper);
                } else {
                    listener.onAdSkipped(mGDTSplashAdWrapper);
                }
            }
        }

        /**
         * 广告请求失败
         */
        @Override
        public void onNoAD(AdError adError) {
            if (listener != null) {
                listener.onError(adError.getErrorCode(), adError.getErrorMsg());
            }
        }

        /**
         * 广告展示回调
         */
        @Override
        public void onADPresent() {
            if (AdGDTSDK.DEBUG) {
                Log.d("SplashManager", "GDT onADPresent ");
            }
        }

        /**
         * 广告点击回调
         */
        @Override
        public void onADClicked() {
            isClickAd = true;
            if (listener != null) {
                listener.onAdClicked(mContainerView, mGDTSplashAdWrapper);
            }
        }

        /**
         * 倒计时回调，记录剩余时间
         *
         * @param remainTick 剩余毫秒
         */
        @Override
        public void onADTick(long remainTick) {
            // The latest remaining time in milliseconds is stored for onADDismissed to check.
            this.remainTick = remainTick;
            if (AdGDTSDK.DEBUG) {
                Log.d("SplashManager", "GDT onADTick " + remainTick);
            }
        }

        /**
         * 广告曝光回调
         */
        @Override
        public void onADExposure() {
            if (listener != null) {
                listener.onAdShow(mContainerView, mGDTSplashAdWrapper);
            }
        }

        /**
         * 广告可以展示的时候回调.
         */
        @Override
        public void onADLoaded(long expireTimestamp) {
            if (AdGDTSDK.DEBUG) {
                Log.d("SplashManager", "GDT onADLoaded " + expireTimestamp);
            }

            if (listener != null) {
                // The wrapper is created only when there is a listener and is stored on the
                // adapter, so later click, exposure and dismiss events hand the listener this same
                // wrapper.
                GDTSplashAdWrapper gdtSplashAdWrapper = new GDTSplashAdWrapper(mAdSourceKey, mSlotId, mSplashAD, this);
                setGDTSplashAdWrapper(gdtSplashAdWrapper);
                listener.onAdLoad(gdtSplashAdWrapper);
            }
        }
    }

    /**
     * Built fresh for each showRewardAd call; it shows the ad once loaded and passes SDK events to
     * the AdRewardListener, using entries from mRewardAdItemHashMap under this ad's unique id.
     */
    private class RewardVideoAdListenerImpl implements RewardVideoADListener {

        private AdRewardListener mAdRewardListener;
        private RewardVideoAD mRewardVideoAD;
        private String mSlotId;
        private String mUniqueId;
        /**
         * Set on exposure and cleared when a reward is delivered, so each exposure yields at most
         * one reward notification.
         */
        AtomicBoolean hasAdShow = new AtomicBoolean();

        public RewardVideoAdListenerImpl(String slotId, String uniqueId) {
            mSlotId = slotId;
            mUniqueId = uniqueId;
        }

        public void setRewardVideoAD(RewardVideoAD rewardVideoAD) {
            mRewardVideoAD = rewardVideoAD;
        }

        public void setRewardListener(AdRewardListener adRewardListener) {
            mAdRewardListener = adRewardListener;
        }

        @Override
        public void onADLoad() {
            if (AdGDTSDK.DEBUG) {
                Log.d(TAG, "onADLoad");
            }

            // The converted ad goes to the listener before showAD is called, so onAdLoad always
            // comes before any show or exposure callback.
            RewardVideoAd rewardVideoAd = convertRewardVideoAd(mUniqueId, mSlotId);

            if (mAdRewardListener != null) {
                mAdRewardListener.onAdLoad(rewardVideoAd);
            }

            if (mRewardVideoAD != null) {
                mRewardVideoAD.showAD();
            }
        }

        @Override
        public void onVideoCached() {
            if (AdGDTSDK.DEBUG) {
                Log.d(TAG, "onVideoCached");
            }
        }

        @Override
        public void onADShow() {
            if (AdGDTSDK.DEBUG) {
                Log.d(TAG, "onADShow");
            }
        }

        @Override
        public void onADExpose() {
            if (AdGDTSDK.DEBUG) {
                Log.d(TAG, "onADExpose");
            }
            // The exposure flag is set before the listener is called, so a reward arriving during
            // that call is still accepted.
            hasAdShow.set(true);

            if (mAdRewardListener != null) {
                mAdRewardListener.onAdShow(null, mRewardAdItemHashMap.get(mUniqueId));
            }
        }

        @Override
        public void onReward(Map<String, Object> map) {
            if (AdGDTSDK.DEBUG) {
                Log.d(TAG, "onReward");
            }
            // A reward with no exposure before it, or a second reward for the same exposure, is
            // ignored.
            if (!hasAdShow.get()) {
                return;
            }
            hasAdShow.set(false);

            if (mAdRewardListener != null) {
                mAdRewardListener.notifyRewardByClient();
            }
        }

        @Override
        public void onADClick() {
            if (AdGDTSDK.DEBUG) {
                Log.d(TAG, "onADClick");
            }

            if (mAdRewardListener != null) {
                mAdRewardListener.onAdClicked(null, mRewardAdItemHashMap.get(mUniqueId));
            }
        }

        @Override
        public void onVideoComplete() {
            Log.d(TAG, "onVideoComplete");
            if (mAdRewardListener != null) {
                mAdRewardListener.onVideoComplete();
            }
        }

        @Override
        public void onADClose() {
            if (AdGDTSDK.DEBUG) {
                Log.d(TAG, "onADClose");
            }
            if (mAdRewardListener != null) {
                mAdRewardListener.onAdClosed(mRewardAdItemHashMap.get(mUniqueId));
            }
        }

        @Override
        public void onError(AdError adError) {
            if (AdGDTSDK.DEBUG) {
                Log.d(TAG, "adError");
            }
            if (mAdRewardListener != null) {
                // A null SDK error is replaced by code 0 with a fixed message, so the listener
                // never receives a null message from this path.
                adError = adError == null ? new AdError(0, "onVideoError") : adError;
                mAdRewardListener.onError(adError.getErrorCode(), adError.getErrorMsg());
            }
        }
    }
}

/*
 * Wraps one AdInfo2 and its AdRequest as a FeedAd2, turning the raw ad data into the values the
 * host reads and building a FeedVideoView on demand. Most getters return null, an empty string or
 * a default when the ad data is null. Missing images are reported as event 3 with
 * AD_DATA_INCOMPLETE through EventReporter2. The first getVideoView call that finds a playable
 * video creates the video view and caches it. registerViews then starts that view and passes the
 * host's views to an InteractionHandler, which is built once in the constructor and also receives
 * the download listener from setRewardVideoAd.
 */
package com.norveza.controller.ad.common.view.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.controller.ad.common.R;
import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.api.AdSdkConfig2;
import com.norveza.controller.ad.common.constant.AdError;
import com.norveza.controller.ad.common.constant.AdPriorityChecker;
import com.norveza.controller.ad.common.constant.AdStyleChecker;
import com.norveza.controller.ad.common.model.AdImage;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.model.VideoInfo;
import com.norveza.controller.ad.common.report.AdEventData;
import com.norveza.controller.ad.common.report.EventReporter2;
import com.norveza.controller.ad.common.utils.AdPriceUtils;
import com.norveza.controller.ad.common.utils.BitmapCache;
import com.norveza.controller.ad.common.utils.log.AppLog;
import com.norveza.controller.ad.common.view.AdClickHandler;
import com.norveza.controller.ad.common.view.feed.interaction.InteractionHandler;
import com.norveza.controller.ad.common.view.rewardvideo.DownloadListener2;

import java.util.ArrayList;
import java.util.List;

/**
 * FeedAd2实现类
 */
public class FeedAdImpl implements FeedAd2 {

    private Context mContext;
    private AdRequest adRequestInfo;
    /**
     * Null until getVideoView finds a playable video with a URL; after that the same instance is
     * returned on every call.
     */
    private FeedVideoView videoView;
    /**
     * Kept so that a listener set before getVideoView is still attached to the view when it is
     * created.
     */
    private FeedVideoAdListener videoAdListener;
    private InteractionHandler clickHandler;

    public FeedAdImpl(Context context, AdRequest adRequestInfo, AdInfo2 adData) {
        mContext = context;
        this.adRequestInfo = adRequestInfo;
        this.adData = adData;
        // The handler gets this ad, the request and the data once; registerViews and
        // setRewardVideoAd only hand it views and listeners later.
        clickHandler = new InteractionHandler(context, this, adRequestInfo, adData);
    }

    /**
     * May be null; every getter checks it before use except getCPMPrice, which passes it straight
     * to AdPriceUtils.
     */
    private AdInfo2 adData;

    @Override
    public String getTitle() {
        return null != adData ? adData.getTitle() : null;
    }

    @Override
    public String getDescription() {
        return null != adData ? adData.getDescription() : null;
    }

    @Override
    public String getButtonText() {
        // Returns an empty string, not null, when the SDK app context is not set or there is no ad
        // data; the label itself is read through mContext.
        if (AdSdkConfig2.getAppContext() == null) {
            return "";
        }

        if (adData == null) {
            return "";
        }

        // Action type one, as judged by AdStyleChecker, gets the browse label; any other type gets
        // the download label.
        return AdStyleChecker.isTypeOne(adData.getActionType())
                ? mContext.getResources().getString(R.string.common_btn_browser)
                : mContext.getResources().getString(R.string.common_btn_download);
    }

    @Override
    public String getAdId() {
        return null != adData ? adData.getAdId() : null;
    }

    @Override
    public int getCPMPrice() {
        return AdPriceUtils.getAdPrice(adData);
    }

    @Override
    public List<FeedImage> getImageList() {
        if (adData == null) {
            return null;
        }

        List<AdImage> adImageList = adData.getImages();
        // A missing or empty list is reported as incomplete data and gives null, unlike the empty
        // list that can be returned further down.
        if (adImageList == null || adImageList.isEmpty()) {
            reportError(AdError.AD_DATA_INCOMPLETE);
            return null;
        }

        List<FeedImage> imgs = new ArrayList<>();
        for (AdImage img : adImageList) {
            // Null entries are skipped without a report; the check below only fires when every
            // entry was null.
            if (img == null) {
                continue;
            }

            FeedImage adImg = new FeedImage();
            adImg.setImageUrl(img.getUrl());
            adImg.setHeight(img.getHeight());
            adImg.setWidth(img.getWidth());
            imgs.add(adImg);
        }

        // For example, a list of two null entries gives an empty result, one debug log with size 2
        // and a single error report, and the empty list is still returned.
        if (imgs.isEmpty()) {
            if (AdSdkConfig2.DEBUG) {
                AppLog.error("CommonFeedAd", "【Common】【Feed】getImageList -> ThreeImageMode : adImageList size wrong : " + adImageList.size());
            }

            reportError(AdError.AD_DATA_INCOMPLETE);
        }

        return imgs;
    }

    @Override
    public int getActionType() {
        // Falls back to 1 when there is no ad data.
        return adData != null ? adData.getActionType() : 1;
    }

    /**
     * 获得可用的视频信息
     */
    public VideoInfo findPlayableVideo() {
        if (adData == null) {
            return null;
        }

        List<VideoInfo> videos = adData.getVideos();
        if (null == videos || videos.isEmpty()) {
            return null;
        }

        boolean passRTB = AdSdkConfig2.isFeedEnabled();

        // List order decides, not quality rank: the first entry whose quality is high (counted
        // only when the feed flag is on), normal or low wins. With the flag off, [high, low]
        // returns the low entry because the high one is passed over.
        for (VideoInfo video : videos) {
            String priority = video.getQuality();
            if (passRTB && AdPriorityChecker.isHighPriority(priority)) {
                return video;
            }

            if (AdPriorityChecker.isNormalPriority(priority)) {
                return video;
            }

            if (AdPriorityChecker.isLowPriority(priority)) {
                return video;
            }
        }

        // Null when no entry has a recognised quality.
        return null;
    }

    @Override
    public View getVideoView() {

        if (videoView != null) {
            return videoView;
        }

        VideoInfo video = findPlayableVideo();
        if (null == video) {
            return null;
        }

        String videoUrl = video.getUrl();
        if (TextUtils.isEmpty(videoUrl)) {
            return null;
        }

        // For example, 720 wide by 1280 high counts as vertical, while equal sides count as
        // horizontal.
        boolean isVerticalScreen = video.getWidth() < video.getHeight();

        videoView = new FeedVideoView(mContext);
        videoView.setVerticalVideo(isVerticalScreen);
        // The no-Wi-Fi autoplay setting comes from the splash config flag, and the progress-bar
        // setting from the reward-video flag.
        videoView.setAutoPlayWhenNotWifi(AdSdkConfig2.isSplashEnabled());
        videoView.setShowProgress(AdSdkConfig2.isRewardVideoEnabled());
        videoView.bind(adRequestInfo, adData, videoUrl, video.getCoverImg());
        // Attaches any listener already given to setVideoAdListener; setVideoAdListener forwards
        // any later listener itself.
        videoView.setVideoAdListener(videoAdListener);

        return videoView;
    }

    @Override
    public String getJumpUrl() {
        return adData == null ? null : AdClickHandler.getClickUrl(adData);
    }

    @Override
    public Bitmap getIconBitmap() {
        Bitmap bitmap = null;
        if (adData != null) {
            String imageUrl = adData.getAdSourceLogo();
            if (!TextUtils.isEmpty(imageUrl)) {
                // Null unless there is ad data with a non-empty logo URL; otherwise it is whatever
                // BitmapCache returns for that URL.
                bitmap = BitmapCache.getInstance().getBitmap(imageUrl);
            }
        }
        return bitmap;
    }

    @Override
    public void registerViews(ViewGroup viewGroup,
                              List<View> clickViewList,
                              List<View> creativeViewList,
                              FeedAdInteractionListener listener) {

        // Bad arguments throw only in DEBUG builds; otherwise the call returns without binding
        // anything.
        if (viewGroup == null) {
            if (AdSdkConfig2.DEBUG) {
                throw new IllegalStateException("可视化广告viewGroup为null");
            }
            return;
        }

        if (clickViewList == null || clickViewList.isEmpty()) {
            if (AdSdkConfig2.DEBUG) {
                throw new IllegalStateException("可点击广告clickViewList为null");
            }
            return;
        }

        // The video only starts if getVideoView ran before registerViews; show loads the cover and
        // then either plays or shows the start button.
        if (null != videoView) {
            videoView.show();
        }

        // 处理可视化广告点击事件
        clickHandler.bindInteraction(viewGroup, clickViewList, creativeViewList, listener);
    }

    @Override
    public void setVideoAdListener(FeedVideoAdListener listener) {
        videoAdListener = listener;

        if (videoView != null) {
            videoView.setVideoAdListener(listener);
        }
    }

    @Override
    public void setRewardVideoAd(DownloadListener2 downloadListener) {
        // The download listener is stored on the InteractionHandler, not on this ad.
        clickHandler.setDownloadListener(downloadListener);
    }


    // -- 事件上报 --

    private void reportError(AdError error) {
        // Event id 3 marks an error report, the same id FeedVideoView uses for play errors.
        AdEventData event = new AdEventData.Builder()
                .setAdInfo(adData)
                .setAdSlot(adRequestInfo)
                .setEventId(3)
                .setError(error)
                .build();

        EventReporter2.report(event);
    }

}

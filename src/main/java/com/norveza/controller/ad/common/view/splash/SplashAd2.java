/*
 * Wraps one loaded splash ad and renders it into a container the caller supplies. showAd clears
 * the container and asks getSplashAd for a video. A match builds a SplashVideoView timed by that
 * video's duration; otherwise a SplashImageView shows the first image from the image cache, timed
 * by getDuration. The listener, click-area mode, skip label and countdown permission are handed to
 * whichever view is built, so setters only affect views created by a later showAd.
 */
package com.norveza.controller.ad.common.view.splash;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.norveza.controller.ad.common.R;
import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.api.AdSdkConfig2;
import com.norveza.controller.ad.common.constant.AdPriorityChecker;
import com.norveza.controller.ad.common.model.AdImage;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.model.VideoInfo;
import com.norveza.controller.ad.common.utils.AdPriceUtils;
import com.norveza.controller.ad.common.view.feed.FeedAd2.FeedVideoAdListener;
import com.belnotec.adversdk.util.AdImageCache;

import java.util.List;

/**
 * 闪屏广告
 */
public class SplashAd2 {

    private SplashListener splashListener;

    private Context mContext;

    private AdRequest adInfo;
    private AdInfo2 adData;

    /**
     * 是否禁止整个广告区域可点击
     */
    private boolean disableAllAreaClickable;

    /**
     * 是否允许SDK控制倒计时时间
     * 默认为true
     * 如果app层控制倒计时，设置为false
     */
    private boolean allowSdkCountdown = true;

    private FeedVideoAdListener videoListener;

    public SplashAd2(AdRequest adInfo, AdInfo2 adData, Context context) {
        this.adInfo = adInfo;
        this.adData = adData;
        mContext = context;
    }

    public void setDisableAllAreaClickable(boolean isDisable) {
        disableAllAreaClickable = isDisable;
    }

    public void setListener(SplashListener splashListener) {
        this.splashListener = splashListener;
    }

    /**
     * Only the first image counts. Returns null when there is no data or no images, or when
     * reading them throws; the exception is printed and swallowed.
     */
    public String getImageUrl() {
        try {
            if (adData != null
                    && adData.getImages() != null && adData.getImages().size() > 0) {
                AdImage image = adData.getImages().get(0);
                return image.getUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks the videos in list order and returns the first whose quality passes any accepted
     * priority check. A high-priority quality is accepted only while AdSdkConfig2.isFeedEnabled()
     * is true, so a normal-priority entry listed before a high-priority one is the one returned.
     * Null for no data, no videos or no matching quality makes showAd fall back to the image.
     */
    public VideoInfo getSplashAd() {
        if (adData == null) {
            return null;
        }
        //判断视频信息
        List<VideoInfo> videos = adData.getVideos();
        if (videos == null || videos.isEmpty()) {
            return null;
        }
        boolean supportHighPriority = AdSdkConfig2.isFeedEnabled();
        for (VideoInfo vi : videos) {
            String quality = vi.getQuality();
            if (supportHighPriority && AdPriorityChecker.isHighPriority(quality)) {
                return vi;
            }
            if (AdPriorityChecker.isNormalPriority(quality)) {
                return vi;
            }
            if (AdPriorityChecker.isLowPriority(quality)) {
                return vi;
            }
        }
        return null;
    }

    public void showAd(ViewGroup parentV) {
        // Clearing first lets a repeated showAd replace the previous splash view rather than stack
        // on it.
        parentV.removeAllViews();
        VideoInfo videoInfo = getSplashAd();
        if (videoInfo != null) {
            addVideoView(parentV, videoInfo);
        } else {
            addImageView(parentV);
        }
    }

    private void addVideoView(ViewGroup parentV, VideoInfo videoInfo) {
        SplashVideoView splashVideoView = new SplashVideoView(parentV.getContext(), videoInfo.getDuration(),
                splashListener, adInfo, adData, getSkipText(), disableAllAreaClickable, allowSdkCountdown);
        String videoUrl = videoInfo.getUrl();
        // With an empty URL the new view is never added, so the cleared container stays empty.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // Width smaller than height marks the video as vertical; for example, 720x1280 gives true.
        splashVideoView.setVerticalVideo(videoInfo.getWidth() < videoInfo.getHeight());
        splashVideoView.setVideoData(adData, videoUrl);
        splashVideoView.setVideoAdListener(videoListener);
        parentV.addView(splashVideoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashVideoView.show();
    }

    private void addImageView(ViewGroup parentV) {
        SplashImageView splashImageView = new SplashImageView(parentV.getContext(), getDuration(),
                splashListener, adInfo, adData, getSkipText(), disableAllAreaClickable, allowSdkCountdown);
        // The bitmap is looked up in the image cache by URL. setBitmapDrawable ignores a null or
        // recycled result, which leaves the image view blank.
        splashImageView.setBitmapDrawable(AdImageCache.getCachedBitmap(mContext, getImageUrl()));
        parentV.addView(splashImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int getAdCount() {
        return AdPriceUtils.getAdPrice(adData);
    }

    /**
     * Countdown length in seconds: the chosen video's duration, or 5 when getSplashAd finds no
     * video.
     */
    public int getDuration() {
        VideoInfo videoInfo = getSplashAd();
        if (videoInfo != null) {
            return videoInfo.getDuration();
        }
        int duration = 5;
        return duration;
    }

    public String getSkipText() {
        return AdSdkConfig2.getAppContext().getResources().getString(R.string.common_splash_skip);
    }

    /**
     * Only views built after this call are affected: with the countdown off, createSkipButton adds
     * no button and startCountDownDelayed does nothing.
     */
    public void setNotAllowSdkCountdown() {
        allowSdkCountdown = false;
    }

}

/*
 * Declares what a feed ad offers the host app: text, id, price, images, action type, a video view
 * built on request, a jump URL and an icon. registerViews binds the host's views for clicks and
 * impressions. Two nested listeners carry click and show callbacks and video playback callbacks
 * back to the host.
 */
package com.norveza.controller.ad.common.view.feed;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.controller.ad.common.view.rewardvideo.DownloadListener2;

import java.util.List;

/**
 * 信息流广告
 */
public interface FeedAd2 {

    String getTitle();

    String getDescription();

    String getButtonText();

    String getAdId();

    int getCPMPrice();

    List<FeedImage> getImageList();

    int getActionType();

    View getVideoView();

    String getJumpUrl();

    Bitmap getIconBitmap();

    void setVideoAdListener(FeedVideoAdListener listener);

    /**
     * FeedAdImpl needs a non-null viewGroup and a non-empty clickViewList here, and also starts
     * the video view if one was already built.
     */
    void registerViews(ViewGroup viewGroup,
            List<View> clickViewList,
            List<View> creativeViewList,
            FeedAdInteractionListener listener);

    void setRewardVideoAd(DownloadListener2 downloadListener);

    interface FeedAdInteractionListener {

        void onAdClicked(View view, String url, FeedAd2 ad);

        void onAdCreativeClick(View view, String url, FeedAd2 ad);

        void onAdShow(FeedAd2 ad);
    }

    interface FeedVideoAdListener {

        void onVideoLoad();

        void onVideoError(int what, int extra);

        void onVideoAdStartPlay();

        void onVideoAdContinuePlay();

        void onVideoAdPaused();

        void onVideoAdComplete();
    }

}

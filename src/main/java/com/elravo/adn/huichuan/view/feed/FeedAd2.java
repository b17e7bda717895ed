/*
 * Describes one feed ad to the host app. It exposes the ad's text, image and video fields, its
 * AdItem data and extras, and hooks that bind the ad to the app's views and deliver show, click
 * and video playback callbacks.
 */
package com.elravo.adn.huichuan.view.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.adn.huichuan.data.AdItem;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoHost;

import java.util.List;
import java.util.Map;

public interface FeedAd2 {

    FeedAdItem getAdTemplate();

    void registerView(Context context, ViewGroup adContainer, List<View> clickViewList, List<View> creativeViewList, FeedAdListener adListener);

    AdItem getAdData();

    String getTitle();

    String getDescription();

    String getIconUrl();

    String getImageUrl();

    int getMaterialType();

    long getDuration();

    String getVideoUrl();

    String getAdSource();

    Map<String, Object> getExtras();

    String getAdId();

    String getLandingUrl();

    void setVideoAdListener(VideoAdListener listener);

    int getVideoWidth();

    int getVideoHeight();

    int getVideoSize();

    View getAdView();

    void setRewardVideoListener(RewardVideoHost rewardVideoHost);

    List<FeedAdItem> getFeedAdItems();

    interface FeedAdListener {

        void onAdShow(FeedAd2 ad);

        void onAdClicked(View view, String action, FeedAd2 ad);

        void onAdCreativeClick(View view, String action, FeedAd2 ad);
    }

    /**
     * Receives playback events. FeedVideoView2 sends onVideoLoad when it sets the video source,
     * and onVideoError with the player's what and extra codes.
     */
    interface VideoAdListener {

        void onVideoLoad();

        void onVideoAdStartPlay();

        void onVideoError(int errorCode, int extra);

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onVideoAdComplete();
    }
}

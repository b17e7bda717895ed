/*
 * Supplies a default for every IAdController operation, so that each ad-source controller
 * overrides only the formats its source handles. A load call that a subclass leaves alone answers
 * the caller's listener straight away with AdErrorCode.NO_SUPPORT. Show and lifecycle calls do
 * nothing, and query calls return neutral values. Subclasses must supply getSourceKey and the
 * no-argument destroy. The two convert helpers stamp the source key into each reward-video or
 * interstitial item they build.
 */
package com.bravadex.android.ad.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.data.AdErrorCode;
import com.bravadex.android.ad.data.FeedAd;
import com.bravadex.android.ad.data.InterstitialAd;
import com.bravadex.android.ad.data.RewardVideoAd;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.data.SplashAd;
import com.bravadex.android.ad.export.IAd;
import com.bravadex.android.ad.listener.AdInterstitialListener;
import com.bravadex.android.ad.listener.AdRewardListener;
import com.bravadex.android.ad.listener.AdSplashListener;
import com.bravadex.android.ad.listener.ISplashPreloadListener;
import com.bravadex.android.ad.listener.SimpleAdFeedListener;
import com.bravadex.android.ad.utils.ThirdAdSdkUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractAdController implements IAdController {

    /**
     * These are per-format stores shared with subclasses, each keyed by an ad's unique id. Of the
     * three, only the reward map is filled by code in this class.
     */
    protected final HashMap<String, FeedAd> mFeedAdItemHashMap = new HashMap<>();
    protected final HashMap<String, RewardVideoAd> mRewardAdItemHashMap = new HashMap<>();
    protected final HashMap<String, InterstitialAd> mInterstitialAdHashMap = new HashMap<>();

    /**
     * Identifies the source this controller wraps. Its value becomes the adSourceKey of every item
     * built by convertRewardVideoAd and convertInterstitialAdItem.
     */
    public abstract int getSourceKey();

    @Override
    public void loadSplashAd(Activity activity, SlotInfo slotInfo, AdSplashListener
            adSplashListener) {
        // A null listener makes the call a silent no-op. Otherwise the caller hears, synchronously
        // and inside this call, that splash ads are not offered here.
        if (adSplashListener != null) {
            adSplashListener.onError(AdErrorCode.NO_SUPPORT, "no support");
        }
    }

    @Override
    public void loadRewardAd(Context context, SlotInfo slotInfo, AdRewardListener
            adRewardListener, String tag) {
        if (adRewardListener != null) {
            adRewardListener.onError(AdErrorCode.NO_SUPPORT, "no support");
        }
    }

    @Override
    public void loadFeedAd(Context context, final SlotInfo slotInfo, SimpleAdFeedListener
            simpleAdFeedListener, String tag) {
        if (simpleAdFeedListener != null) {
            simpleAdFeedListener.onError(AdErrorCode.NO_SUPPORT, "no support");
        }
    }

    @Override
    public void loadBannerAd(Context context, SlotInfo slotInfo, SimpleAdFeedListener
            simpleAdFeedListener, String tag) {
        // Banners reuse the feed path with the same listener and tag. A subclass that overrides
        // only loadFeedAd therefore serves banner requests too, and one that overrides neither
        // gets NO_SUPPORT from loadFeedAd.
        loadFeedAd(context, slotInfo, simpleAdFeedListener, tag);
    }

    @Override
    public void loadInterstitialAd(Context context, SlotInfo slotInfo, AdInterstitialListener
            interstitialListener, String tag) {
        if (interstitialListener != null) {
            interstitialListener.onError(AdErrorCode.NO_SUPPORT, "no support");
        }
    }

    /**
     * Default show calls do nothing and report nothing back, so a listener passed to them here
     * never receives a callback.
     */
    @Override
    public void showRewardAd(Context context, SlotInfo slotInfo, AdRewardListener
            adRewardListener, String tag) {

    }

    @Override
    public void showRewardAd(Context context, AdRewardListener adRewardListener, String tag) {

    }


    @Override
    public void preloadSplashAd(Context context, SlotInfo slotInfo, ISplashPreloadListener
            splashPreloadListener) {

    }


    @Override
    public void showTopViewAd(Context activity, ViewGroup mContainer, AdSplashListener
            adSplashListener) {

    }

    @Override
    public void closeTopViewAd() {

    }

    @Override
    public boolean hasTopViewAd() {
        // No top-view splash is ever held by default, which matches showTopViewAd and
        // closeTopViewAd doing nothing.
        return false;
    }

    @Override
    public FeedAd reBuildFeedAdItem(Context context, FeedAd feedAd) {
        // Returns the same instance untouched, so a cached feed item passes through with nothing
        // filled in.
        return feedAd;
    }


    @Override
    public void showLoadedSplash(SplashAd splashAd, ViewGroup mContainer) {

    }

    @Override
    public void showLoadedSplash(SplashAd splashAd, ViewGroup mContainer,
                                 AdSplashListener adSplashListener) {


    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy(String mPosId) {

    }

    @Override
    public void showFeedAd(Context context, ViewGroup mAdContainerView, View clickView,
                           SimpleAdFeedListener simpleAdFeedListener, String tag) {

    }

    @Override
    public void showInterstitialAd(Context context, ViewGroup mAdContainerView,
                                   View clickView, AdInterstitialListener interstitialListener, String tag) {

    }

    @Override
    public int getApkDownloadStatus(IAd splashAd) {
        // Reports 0 for every ad, whatever its type or state.
        return 0;
    }

    protected RewardVideoAd convertRewardVideoAd(String adUniqueId, String slotId) {
        // A null or empty id yields null and stores nothing, so callers must null-check the
        // result.
        if (TextUtils.isEmpty(adUniqueId)) {
            return null;
        }
        // Expiry is set to 45 minutes from now: 45 * 60 * 1000 = 2,700,000 ms added to the current
        // wall-clock time. Each call also draws a fresh request id.
        final RewardVideoAd rewardVideoAd = new RewardVideoAd.Builder()
                .adUniqueId(adUniqueId)
                .expiredTime(System.currentTimeMillis() + 45 * 60 * 1000)
                .adSourceKey(getSourceKey())
                .slotId(slotId)
                .requestId(ThirdAdSdkUtils.generateThirdAdRequestId())
                .build();
        // Storing under adUniqueId replaces any earlier item with the same id, so only the latest
        // conversion for an id stays in the map.
        mRewardAdItemHashMap.put(adUniqueId, rewardVideoAd);
        return rewardVideoAd;
    }

    /**
     * Unlike the reward helper, expireTime here is a duration, not a fixed 45 minutes. Passing
     * 30000 gives an item that expires 30 s after this call. The id is not checked, and the item
     * is not stored in any map.
     */
    protected InterstitialAd convertInterstitialAdItem(String adUniqueId, String slotId, long expireTime) {
        final InterstitialAd.Builder builder = new InterstitialAd.Builder()
                .title("").adLogo(null)
                .adUniqueId(adUniqueId);
        // The item begins with no images, an empty title and a null logo, yet it is flagged to
        // show a logo.
        builder.imageInfos(new ArrayList<>());
        builder.expiredTime(System.currentTimeMillis() + expireTime);
        builder.isShowAdLogo(true);
        builder.adSourceKey(getSourceKey());
        builder.slotId(slotId);
        return builder.build();
    }
}

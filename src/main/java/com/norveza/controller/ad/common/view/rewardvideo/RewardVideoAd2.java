/*
 * Holds one loaded reward video ad and launches RewardVideoActivity to show it. showRewardVideoAd
 * passes the request, ad data and listener through CacheUtils rather than the intent, so the
 * listener object itself reaches the activity. getEcpm reports the ad's price through
 * AdPriceUtils.
 */
package com.norveza.controller.ad.common.view.rewardvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.api.AdSdkConfig2;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.utils.AdPriceUtils;
import com.norveza.controller.ad.common.utils.cache.CacheUtils;
import com.norveza.controller.ad.common.utils.log.AppLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardVideoAd2 {
    private static final boolean DEBUG = AdSdkConfig2.DEBUG;
    private RewardVideoInteractionListener interactionListener;
    private AtomicBoolean showing = new AtomicBoolean(false);

    private AdRequest adSlot;
    private AdInfo2 adData;

    public RewardVideoAd2(AdRequest adSlot, AdInfo2 adData) {
        this.adSlot = adSlot;
        this.adData = adData;
    }
    /**
     * 设置激励视频广告的交互监听器。若要接收交互回调事件，请调用此方法
     *
     * @param listener 表示用来处理交互事件的监听器
     */
    public void setRewardAdInteractionListener(RewardVideoInteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * show激励视频播放页面
     */
    public void showRewardVideoAd(Activity activity) {
        // Off the main thread the call is refused: with DEBUG on it logs and throws; otherwise it
        // returns silently without showing.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            if (DEBUG) {
                AppLog.error("CommonRewardVideoAd", "【HC】【RewardVideo】showRewardVideoAd need on UI thread");
            }
            if (AdSdkConfig2.DEBUG) {
                throw new IllegalStateException("不能在子线程调用 HCRewardVideoAd.showRewardVideoAd");
            }
            return;
        }

        // Nothing in this class resets showing, so each instance launches the activity at most
        // once and later calls return.
        if (showing.get()) return;

        showing.set(true);
        if (DEBUG) {
            AppLog.debug("CommonRewardVideoAd", "【HC】【RewardVideo】showRewardVideoAd starting HCRewardVideoActivity");
        }
        Intent intent = new Intent(activity, RewardVideoActivity.class);
        // These keys must match the ones RewardVideoActivity reads in onCreate.
        CacheUtils.putCacheValue("commonAdSlot", adSlot);
        CacheUtils.putCacheValue("commonAd", adData);
        CacheUtils.putCacheValue("commonInteractionListener", interactionListener);

        activity.startActivity(intent);
        // Passing 0 for both the enter and exit animations disables the transition animation.
        activity.overridePendingTransition(0, 0);
    }

    public AdInfo2 getAdData() {
        return adData;
    }

    public int getEcpm(){
        return AdPriceUtils.getAdPrice(adData);
    }
}

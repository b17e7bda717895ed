/*
 * Full-screen host for a reward video ad. It takes the ad request, ad data and listener from
 * CacheUtils, where RewardVideoAd2 stored them before launching it. It builds a RewardVideoView
 * from them and forwards resume, pause and destroy to it. The cached entries are removed on each
 * resume and written back when state is saved, so a recreated activity can read them again.
 */
package com.norveza.controller.ad.common.view.rewardvideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.api.AdSdkConfig2;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.utils.CutoutScreenUtils;
import com.norveza.controller.ad.common.utils.DisplayUtils;
import com.norveza.controller.ad.common.utils.cache.CacheUtils;
import com.norveza.controller.ad.common.utils.log.AppLog;
import com.norveza.controller.ad.common.view.rewardvideo.view.RewardVideoView;

public class RewardVideoActivity extends Activity {

    private static final boolean DEBUG = AdSdkConfig2.DEBUG;
    private AdRequest adSlot;
    private AdInfo2 adData;
    private RewardVideoInteractionListener interactionListener;

    private RewardVideoView rewardVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bars are hidden before content is set, and again on each resume and focus change.
        hideSystemBars();

        // 适配刘海屏
        CutoutScreenUtils.supportCutoutScreen(this);

        if (DEBUG) {
            AppLog.debug("RewardVideoActivity", "【Common】【RewardVideo】showRewardVideoAd CommonRewardVideoActivity onCreate");
        }
        // These keys must match the ones RewardVideoAd2 writes; a missing entry yields null, which
        // this method passes on to the view as is.
        adSlot = (AdRequest) CacheUtils.getCacheValue("commonAdSlot");
        adData = (AdInfo2) CacheUtils.getCacheValue("commonAd");
        interactionListener = (RewardVideoInteractionListener) CacheUtils.getCacheValue("commonInteractionListener");

        rewardVideoView = new RewardVideoView(this);
        rewardVideoView.setRewardAdInteractionListener(interactionListener);
        rewardVideoView.setAdData(adSlot, adData);
        setContentView(rewardVideoView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemBars();
        if (DEBUG) {
            AppLog.debug("RewardVideoActivity", "【Common】【RewardVideo】CommonRewardVideoActivity onResume");
        }
        if (rewardVideoView != null) {
            rewardVideoView.onResume();
        }
        // Each resume removes the cached entries, leaving the fields as the only holders;
        // onSaveInstanceState writes them back so a recreated instance's onCreate finds them.
        clearCacheData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (DEBUG) {
            AppLog.debug("RewardVideoActivity", "【Common】【RewardVideo】CommonRewardVideoActivity onSaveInstanceState");
        }
        CacheUtils.putCacheValue("commonAdSlot", adSlot);
        CacheUtils.putCacheValue("commonAd", adData);
        CacheUtils.putCacheValue("commonInteractionListener", interactionListener);
    }

    private void clearCacheData() {
        if (DEBUG) {
            AppLog.debug("RewardVideoActivity", "【Common】【RewardVideo】CommonRewardVideoActivity clearCacheData");
        }
        CacheUtils.removeCacheValue("commonAdSlot");
        CacheUtils.removeCacheValue("commonAd");
        CacheUtils.removeCacheValue("commonInteractionListener");
    }

    /**
     * The bars are hidden again whenever the window gains or loses focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideSystemBars();
    }

    private void hideSystemBars() {
        // 隐藏系统Bar
        Window window = getWindow();
        DisplayUtils.hideSystemBar(window, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DEBUG) {
            AppLog.debug("RewardVideoActivity", "【Common】【RewardVideo】CommonRewardVideoActivity onPause");
        }
        if (rewardVideoView != null) {
            rewardVideoView.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the back key never closes this activity; all other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) {
            AppLog.debug("RewardVideoActivity", "【Common】【RewardVideo】 CommonRewardVideoActivity onDestroy");
        }
        super.onDestroy();
        // The view gets its destroy call after the activity's own teardown.
        if (rewardVideoView != null) {
            rewardVideoView.onDestroy();
        }
    }
}

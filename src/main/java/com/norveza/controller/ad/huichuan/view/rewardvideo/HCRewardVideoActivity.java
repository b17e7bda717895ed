/*
 * Hosts a full-screen reward video. onCreate reads an ad slot, ad data and interaction listener
 * from CacheStore under three keys, builds an HCRewardVideoView from them and makes it the content
 * view. Resume, pause and destroy are forwarded to that view. The cache entries are removed on
 * every resume and written back in onSaveInstanceState, so a recreated instance can read them
 * again in onCreate. Window flags are reapplied on create, resume and focus change, and the back
 * key is swallowed.
 */
package com.norveza.controller.ad.huichuan.view.rewardvideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norveza.controller.ad.huichuan.config.AdConfig;
import com.norveza.controller.ad.huichuan.config.AdSlot;
import com.norveza.controller.ad.huichuan.data.AdData;
import com.norveza.controller.ad.huichuan.utils.ActivityHelper;
import com.norveza.controller.ad.huichuan.utils.DisplayUtils;
import com.norveza.controller.ad.huichuan.utils.cache.CacheStore;
import com.norveza.controller.ad.huichuan.utils.log.LogPrinter;
import com.norveza.controller.ad.huichuan.view.rewardvideo.view.HCRewardVideoView;

public class HCRewardVideoActivity extends Activity {

    private static final String TAG = "HCRewardVideoActivity";

    /**
     * Package-private keys for the three CacheStore entries; onCreate reads them,
     * onSaveInstanceState writes them and clearCacheData removes them, so all three must use the
     * same strings.
     */
    static final String KEY_AD_SLOT = "hcAdSlot";
    static final String KEY_AD = "hcAd";
    static final String KEY_INTERACTION_LISTENER = "hcInteractionListener";

    private HCRewardVideoView videoView;
    private RewardInteractionListener interactionListener;

    private static final boolean DEBUG = AdConfig.DEBUG;

    private AdSlot adSlot;
    private AdData ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyWindowFlags();

        ActivityHelper.initActivity(this);

        if (DEBUG) LogPrinter.d(TAG, "【HC】【RewardVideo】showRewardVideoAd HCRewardVideoActivity onCreate");

        // The casts assume each entry holds the expected type. Because onResume clears the
        // entries, they can be read only between a put and the next resume.
        adSlot = (AdSlot) (CacheStore.get(KEY_AD_SLOT));
        ad = (AdData) (CacheStore.get(KEY_AD));
        interactionListener = (RewardInteractionListener) (CacheStore.get(KEY_INTERACTION_LISTENER));

        videoView = new HCRewardVideoView(this);
        // The listener is set before bindAd, so any callback raised while binding already has a
        // receiver.
        videoView.setRewardAdInteractionListener(interactionListener);
        videoView.bindAd(adSlot, ad);

        setContentView(videoView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyWindowFlags();
        if (DEBUG) LogPrinter.d(TAG, "【HC】【RewardVideo】HCRewardVideoActivity onResume");
        if(videoView != null) {
            videoView.onResume();
        }
        // The view already holds the data by now, so the cache no longer needs to keep the ad and
        // listener. If the activity is later recreated, onSaveInstanceState has put them back
        // before the new onCreate reads them.
        clearCacheData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (DEBUG) LogPrinter.d(TAG, "【HC】【RewardVideo】HCRewardVideoActivity onSaveInstanceState");
        // Writing the fields back undoes clearCacheData for this case: a recreated instance's
        // onCreate finds the same three entries it needs to rebuild the view.
        CacheStore.put(KEY_AD_SLOT, adSlot);
        CacheStore.put(KEY_AD, ad);
        CacheStore.put(KEY_INTERACTION_LISTENER, interactionListener);
    }

    private void clearCacheData() {
        if (DEBUG) LogPrinter.d(TAG, "【HC】【RewardVideo】HCRewardVideoActivity clearCacheData");
        CacheStore.remove(KEY_AD_SLOT);
        CacheStore.remove(KEY_AD);
        CacheStore.remove(KEY_INTERACTION_LISTENER);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Flags are reapplied when focus returns as well as on create and resume, so the window
        // state set through DisplayUtils is restored after another window has held focus.
        applyWindowFlags();
    }

    private void applyWindowFlags() {
        DisplayUtils.applyWindowFlags(getWindow(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DEBUG) LogPrinter.d(TAG, "【HC】【RewardVideo】HCRewardVideoActivity onPause");
        if(videoView != null) {
            videoView.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the video cannot be left with the back key.
        // All other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) LogPrinter.d(TAG, "【HC】【RewardVideo】 HCRewardVideoActivity onDestroy");
        super.onDestroy();
        if(videoView != null) {
            videoView.onDestroy();
        }
    }
}

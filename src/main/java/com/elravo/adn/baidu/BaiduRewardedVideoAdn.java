/*
 * Adapts a Baidu rewarded-video ad to the NativeAdnBase flow. The constructor starts the Baidu SDK
 * and registers this instance as the RewardBusinessLoader's action listener, so display events
 * arrive in the callbacks at the bottom. An ad can arrive from the price path,
 * fetchPriceFromAdBody, or from loadAd. Both paths pass it to handleAdLoaded, which keeps the
 * RewardVideoAd and builds adAdapter once. loadAd reuses an adapter already made during pricing
 * instead of requesting again, and show needs both the ad and the adapter. destroy drops the ad
 * and the loader, after which canFillAdAtOnce reports false.
 */
package com.elravo.adn.baidu;

import android.app.Activity;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.elravo.api.AdError;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.NativeAdnBase;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.util.LogUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BaiduRewardedVideoAdn extends NativeAdnBase
        implements BaiduBusinessLoader.RewardBusinessLoader.IRewardActionListener {

    private static final String TAG = "BaiduRewardedVideo";

    private RewardVideoAd rewardVideoAd;
    private BaiduBusinessLoader.RewardBusinessLoader rewardLoader;

    public BaiduRewardedVideoAdn(AdnInfo adnInfo, AdRequestTask adLoaderManager) {
        super(adnInfo, adLoaderManager);
        // The SDK is initialised before any request is made; the price and load paths later block
        // on BaiduHelper.awaitInit and give up if it reports false.
        BaiduHelper.initSdk(adLoaderManager.getActivityRef(), adnConfig.getAdnAppKey(), adnConfig.getAppName());
        rewardLoader = new BaiduBusinessLoader.RewardBusinessLoader(adSlot, adnConfig);
        // Registering this instance routes exposure, click, reward, video-end and close events
        // from the loader to the callbacks below.
        rewardLoader.setActionListener(this);
    }

    /**
     * Returns the slot's Activity, or null when there is no reference or it has been cleared; both
     * request paths then fail instead of calling Baidu without one.
     */
    private Activity findActivity() {
        WeakReference<Activity> activityReference = adSlot.getActivityRef();
        if (activityReference != null) {
            Activity activity = activityReference.get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    @Override
    protected void initAdn() {

        // 加载BaiduAdnLoader时，预加载百度的Adapter类
        RewardVideoAd.RewardVideoAdListener.class.getName();
    }

    @Override
    public boolean canFillAdAtOnce() {
        // The field is read into a local once, so the null check and the isAdReady call see the
        // same loader even if destroy clears the field in between.
        BaiduBusinessLoader.RewardBusinessLoader loader = rewardLoader;
        return loader != null && loader.isAdReady();
    }

    @Override
    public boolean isReadyForShowImpl() {
        // Both references are required because show calls into each of them.
        return adAdapter != null && rewardVideoAd != null;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        // Every exit returns true, including the init and activity failures, which are reported
        // through onPriceError instead.
        super.fetchPriceFromAdBody();
        if (rewardLoader != null) {
            if (!BaiduHelper.awaitInit()) {
                onPriceError();
                return true;
            }
            Activity activity = findActivity();
            if (null == activity) {
                onPriceError();
                return true;
            }
            rewardLoader.fetchRewardPrice(activity, adnConfig.getPlacementId(), new BaiduBusinessLoader.IBusinessLoaderPriceCallBack<RewardVideoAd>() {
                @Override
                public void onRequestAd() {
                    // 百度 IBusinessLoaderPriceCallBack 上报 SendAd
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(RewardVideoAd rewardVideoAd, int errorCode, String errorMsg) {
                    if (rewardVideoAd != null) {
                        // The price comes from getPrice with a fixed RMB currency, and the ad is
                        // kept through handleAdLoaded so that a later loadAd can reuse it without
                        // another request.
                        priceInfo = new PriceInfo(getPrice(), "RMB", "", "");
                        handleAdLoaded(rewardVideoAd);
                    } else {
                        // Sent only when no ad came back, with whatever code and message came
                        // back.
                        reportAdError(new AdError(errorCode, errorMsg));
                    }

                    // The outcome depends on the priceInfo field rather than on whether this
                    // callback got an ad, so a value already held there is still reported as
                    // received.
                    if (priceInfo != null) {
                        onPriceReceived(priceInfo);
                    } else {
                        onPriceError();
                    }
                }
            });
        }

        return true;
    }

    @Override
    public void loadAd(FetchAdListener fetchAdListener) {
        super.loadAd(fetchAdListener);
        // An adapter built during pricing means the ad is already held, so it is verified directly
        // and no second request is made.
        if (adAdapter != null) {
            verifyAd("");
            return;
        }
        Activity activity = findActivity();
        if (activity == null || rewardLoader == null) {
            onAdLoadError(new AdError("reward activity is null"));
            return;
        }

        // The activity and loader are checked before init, so a missing activity is reported with
        // its own message rather than as an init failure.
        if (!BaiduHelper.awaitInit()) {
            onAdLoadError(new AdError("reward no init"));
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "not initialized");
            return;
        }

        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward load ad");
        rewardLoader.fetchRewardAd(activity, adnConfig.getPlacementId(), new BaiduBusinessLoader.IBusinessLoaderAdCallBack<RewardVideoAd>() {
            @Override
            public void onRequestAd() {
                // 百度 IBusinessLoaderAdCallBack 上报 SendAd
                reportAdSend();
            }

            @Override
            public void onAdLoaded(RewardVideoAd rewardVideoAd) {
                handleAdLoaded(rewardVideoAd);
                // onAdReceived runs before verifyAd; if pricing already built the adapter,
                // handleAdLoaded returns early and the earlier ad stays in place.
                onAdReceived(false);

                verifyAd("");
            }

            @Override
            public void onError(String s) {
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward onError: " + s);
                onAdLoadError(new AdError("reward error: " + s));
            }
        });
    }

    /**
     * Runs at most once per adapter: the first ad from either path wins and later ones are
     * ignored. The ad id is read from the JSON at BaiduHelper.AD_PROD_PATH and stays empty when
     * none is found; that JSON and the type code 6 are passed unchanged to createAdapter.
     */
    private void handleAdLoaded(RewardVideoAd rewardVideoAd) {
        if (adAdapter != null) {
            return;
        }
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward onAdLoad");
        this.rewardVideoAd = rewardVideoAd;

        JSONObject ext = new JSONObject();
        JSONObject rvAdData = BaiduHelper.getJsonObject(rewardVideoAd, BaiduHelper.AD_PROD_PATH);
        String adId = "";
        if (rvAdData != null) {
            adId = BaiduHelper.getJsonId(rvAdData);
        }

        createAdapter(adId, getPrice(), 6, ext, rvAdData);
    }

    @Override
    public void show() {
        if (rewardVideoAd != null && adAdapter != null) {
            // The adapter is notified before Baidu plays the video; if either reference is
            // missing, nothing happens.
            adAdapter.onShowFromSdk();
            rewardVideoAd.show();
        }
    }

    @Override
    public void destroy() {
        // Only drops the references; no Baidu call is made here.
        rewardVideoAd = null;
        rewardLoader = null;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Exposure is forwarded both as onAdShown and as event code 1, while reward and video end
     * below use codes 3 and 4.
     */
    @Override
    public void onAdExposed() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward onADExpose");
        onAdShown(adAdapter);
        onAdEvent(adAdapter, 1, null);
    }

    @Override
    public void onAdClicked() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward onADClick");
        notifyAdClicked(adAdapter);

    }

    @Override
    public void onRewards() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward onReward");
        onAdEvent(adAdapter, 3, null);
    }

    @Override
    public void onVideoEnd() {
        onAdEvent(adAdapter, 4, null);
    }

    @Override
    public void onAdClosed() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward onADClose");
        notifyAdClosed(adAdapter);
    }

}

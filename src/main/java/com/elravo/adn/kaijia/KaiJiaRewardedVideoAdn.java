/*
 * Wraps a KaiJia rewarded video for the host ad engine. The constructor initializes KaiJiaHelper
 * and creates a reward business loader that calls back here on exposure, click, video end, reward
 * and close. Either fetchPriceFromAdBody or loadAd obtains a KjRewardVideoAD. handleRewardAdLoaded
 * keeps the first one and creates the adapter, after which loadAd only verifies. show and
 * isReadyForShowImpl need both the stored ad and the adapter.
 */
package com.elravo.adn.kaijia;

import android.app.Activity;

import com.kaijia.adsdk.Interface.RewardVideoADListener;
import com.kaijia.adsdk.Tools.KjRewardVideoAD;
import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.NativeAdnBase;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.util.LogUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * As the loader's reward action listener, receives the playback and reward callbacks below.
 */
public class KaiJiaRewardedVideoAdn extends NativeAdnBase implements KaiJiaBusinessLoader.RewardBusinessLoader.IRewardActionListener {
    private static final String TAG = "PxReward";

    /**
     * Set only by handleRewardAdLoaded and cleared by destroy; show does nothing while it is null.
     */
    private KjRewardVideoAD rewardVideoAd;
    private KaiJiaBusinessLoader.RewardBusinessLoader loader;

    public KaiJiaRewardedVideoAdn(AdnInfo adnInfo, AdRequestTask adTask) {
        super(adnInfo, adTask);
        KaiJiaHelper.init(adTask.getActivityRef(), adTask.getAdEngine().getSdkConfig().getOaid(), adnConfig.getAppKey());
        loader = new KaiJiaBusinessLoader.RewardBusinessLoader(adSlot, adnConfig);
        loader.setActionListener(this);
    }

    @Override
    protected void initAdn() {
        // Resolving the class literal fails at runtime if the KaiJia SDK class is missing; no
        // other work is done here.
        RewardVideoADListener.class.getName();
    }

    @Override
    public boolean canFillAdAtOnce() {
        return loader != null && loader.isAdReady();
    }

    @Override
    public boolean isReadyForShowImpl() {
        // True only after handleRewardAdLoaded has run and before destroy.
        return adAdapter != null && rewardVideoAd != null;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        // Every branch returns true; failures go through onPriceError.
        super.fetchPriceFromAdBody();

        if (loader != null) {
            if (!KaiJiaHelper.waitForInit()) {
                onPriceError();
                return true;
            }

            Activity activity = findActivity();
            if (activity == null) {
                onPriceError();
                return true;
            }

            loader.fetchRewardPrice(activity, adnConfig.getPlacementId(), new KaiJiaBusinessLoader.IBusinessLoaderPriceCallBack<KjRewardVideoAD>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(KjRewardVideoAD kjRewardVideoAD, int errorCode, String message) {
                    // A non-null ad both sets priceInfo and builds the adapter, so a later loadAd
                    // only verifies.
                    if (kjRewardVideoAD != null) {
                        priceInfo = new PriceInfo(getPrice(), "RMB", "", "");
                        handleRewardAdLoaded(kjRewardVideoAD);
                    } else {
                        onAdError2(new AdError(errorCode, message));
                    }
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

    private Activity findActivity() {
        WeakReference<Activity> activityRef = adSlot.getActivityRef();
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public void loadAd(FetchAdListener fetchAdListener) {
        super.loadAd(fetchAdListener);
        // An adapter already built by a price fetch means no second request is sent.
        if (adAdapter != null) {
            verifyAd("");
            return;
        }

        Activity activity = findActivity();
        // A collected activity and a destroyed loader both end the load with the same error.
        if (activity == null || loader == null) {
            onLoadError2(new AdError("reward ad activity is null"));
            return;
        }

        if (KaiJiaHelper.waitForInit()) {
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward load ad");
            loader.fetchRewardAd(activity, adnConfig.getPlacementId(), new KaiJiaBusinessLoader.IBusinessLoaderAdCallBack<KjRewardVideoAD>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onAdLoaded(KjRewardVideoAD kjRewardVideoAD) {
                    handleRewardAdLoaded(kjRewardVideoAD);
                    onAdReceived(false);
                    verifyAd("");
                }

                @Override
                public void onError(String code) {
                    LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward" + " onError: " + code);
                    onLoadError2(new AdError("reward ad error: " + code));
                }
            });
        } else {
            onLoadError2(new AdError("reward ad no init"));
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "not initialized");
        }
    }

    private void handleRewardAdLoaded(KjRewardVideoAD kjRewardVideoAD) {
        // The first ad wins; a later ad from the other path is ignored.
        if (null != adAdapter) {
            return;
        }
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward" + " onAdLoad");

        rewardVideoAd = kjRewardVideoAD;
        bindRewardAd(rewardVideoAd);
        JSONObject otherObj = new JSONObject();
        // The adapter is built with an empty JSON extras object and the current price.
        createAdapter("", getPrice(), 6, otherObj, null);
    }

    @Override
    public void show() {
        if (rewardVideoAd != null && adAdapter != null) {
            // The adapter is told about the show before the KaiJia show call is made.
            adAdapter.onShowFromSdk();
            rewardVideoAd.show();
        }
    }

    private void bindRewardAd(KjRewardVideoAD kjRewardVideoAD) {

    }

    @Override
    public void destroy() {
        // Only drops the references, after which canFillAdAtOnce and isReadyForShowImpl both
        // return false.
        rewardVideoAd = null;
        loader = null;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onAdExposed() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward" + " onADExpose");
        // An exposure is reported twice: as a shown ad and as a separate ad event.
        onAdShown(adAdapter);
        onAdEvent(adAdapter, 1, null);
    }

    @Override
    public void onAdClicked() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward" + " onADClick");
        onAdClicked2(adAdapter);
    }

    @Override
    public void onVideoEnd() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward" + " onVideoEnd");
        onAdEvent(adAdapter, 4, null);
    }

    @Override
    public void onRewards() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward" + " onReward");
        // Each reward callback is passed on as a fixed-code ad event for the current adapter.
        onAdEvent(adAdapter, 3, null);
    }

    @Override
    public void onAdClosed() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "reward" + " onADClose");
        onAdClosed2(adAdapter);
    }
}

/*
 * Rewarded-video adapter that loads a KsRewardVideoAd through a RewardBusinessLoader, wraps it in
 * an ad adapter and shows it on the slot's activity. There are two entry points,
 * fetchPriceFromAdBody for bidding and loadAd for a plain load, and both end in handleAdLoaded.
 * handleAdLoaded stores the ad and creates the adapter only once. The loader then reports
 * exposure, click, video end, reward and close back through the listener methods, which forward
 * them to NativeAdnBase.
 */
package com.elravo.adn.kuaishou;

import android.app.Activity;

import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.NativeAdnBase;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.util.LogUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class KuaiShouRewardedVideoAdn extends NativeAdnBase implements KuaiShouBusinessLoader.RewardBusinessLoader.IRewardActionListener {

    private static final String logTag = "KuaiShouRewardedVideo";

    private KuaiShouBusinessLoader.RewardBusinessLoader rewardLoader;
    private KsRewardVideoAd rewardAd;

    public KuaiShouRewardedVideoAdn(AdnInfo adnInfo, AdRequestTask requestTask) {
        super(adnInfo, requestTask);
        // Starts the SDK before the loader exists. If the activity is already gone, the SDK stays
        // unready and both load paths fail at once.
        KuaiShouHelper.initSdk(requestTask.getActivityRef(), adnConfig.getAdnAppKey(), adnConfig.getAppName());
        rewardLoader = new KuaiShouBusinessLoader.RewardBusinessLoader(adSlot, adnConfig);
        rewardLoader.setActionListener(this);
    }

    @Override
    protected void initAdn() {
        KsLoadManager.RewardVideoAdListener.class.getName();
    }

    @Override
    public boolean canFillAdAtOnce() {
        return (rewardLoader != null && rewardLoader.isAdReady());
    }

    @Override
    public boolean isReadyForShowImpl() {
        // Needs both the adapter made by handleAdLoaded and the stored ad; destroy clears the ad,
        // so this turns false afterwards.
        return adAdapter != null && rewardAd != null;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        // Returns true on every path; results are reported only through onPriceReceived or
        // onPriceError.
        super.fetchPriceFromAdBody();
        if (rewardLoader != null) {
            if (!KuaiShouHelper.isSdkReady()) {
                onPriceError();
                return true;
            }
            rewardLoader.fetchRewardPrice(adnConfig.getPlacementId(), new KuaiShouBusinessLoader.IBusinessLoaderPriceCallBack<KsRewardVideoAd>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(KsRewardVideoAd data, int errCode, String errMsg) {
                    // The ad is kept even when its price is not positive, so loadAd can reuse it
                    // later. Only a price above 0 replaces priceInfo.
                    if (data != null) {
                        double price = resolvePrice(data);
                        if (price > 0) {
                            priceInfo = new PriceInfo(price, "RMB", "", "");
                        }
                        handleAdLoaded(data);
                    } else {
                        notifyAdError(new AdError(errCode, errMsg));
                    }
                    // priceInfo is the inherited field, so this check also sees any value it
                    // already held. A failed request with no such value reports both the ad error
                    // and a price error.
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

    /**
     * A configured price above 0 wins. For example, getPrice() of 0 falls through to the real-time
     * price taken from the ad.
     */
    private double resolvePrice(KsRewardVideoAd ad) {
        double price = getPrice();
        if (price > 0.0D) {
            return price;
        }
        return getRealTimePrice(ad);
    }

    @Override
    protected double getOriginPrice(Object object) {
        if (object instanceof KsRewardVideoAd) {
            double price = ((KsRewardVideoAd) object).getECPM();
            return price >= 0.0D ? price : -1.0D;
        }
        return -1.0D;
    }

    @Override
    public void loadAd(FetchAdListener listener) {
        super.loadAd(listener);
        // An adapter already built by the price path means the ad is in hand, so no second request
        // is made.
        if (adAdapter != null) {
            verifyAd("");
            return;
        }
        if (rewardLoader != null && KuaiShouHelper.isSdkReady()) {
            LogUtil.logRequest("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), logTag, new String[]{"reward load ad"});
            rewardLoader.fetchRewardAd(adnConfig.getPlacementId(), new KuaiShouBusinessLoader.IBusinessLoaderAdCallBack<KsRewardVideoAd>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onAdLoaded(KsRewardVideoAd data) {
                    // The order matters: the adapter must exist before onAdReceived and verifyAd
                    // run.
                    handleAdLoaded(data);
                    onAdReceived(false);
                    verifyAd("");
                }

                @Override
                public void onError(String errMsg) {
                    LogUtil.logRequest("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), logTag, new String[]{"reward onError: " + errMsg});
                    notifyLoadError(new AdError("reward ad error:" + errMsg));
                }
            });
        } else {
            notifyLoadError(new AdError("reward ad no init"));
            LogUtil.logRequest("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), logTag, new String[]{"not initialized"});
        }
    }

    private void handleAdLoaded(KsRewardVideoAd ad) {
        // The first ad to arrive wins; a later one is dropped and rewardAd is not replaced.
        if (adAdapter != null) {
            return;
        }
        LogUtil.logRequest("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), logTag, new String[]{"reward onAdLoad"});
        rewardAd = ad;
        // The JSON comes from the ad object's fields. When it is missing, the creative id stays ""
        // and null is passed on as the JSON.
        JSONObject jsonObject = KuaiShouHelper.extractJson(ad, KuaiShouHelper.fallbackKeyPath);
        String creativeId = "";
        if (jsonObject != null) {
            creativeId = KuaiShouHelper.getCreativeId(jsonObject);
        }
        JSONObject args = new JSONObject();
        createAdapter(creativeId, getPrice(), 6, args, jsonObject);
    }

    @Override
    public void show() {
        Activity activity = getShowActivity();

        // Does nothing when the ad, the adapter or the activity is missing.
        if (rewardAd != null && adAdapter != null && activity != null) {
            // The int cast truncates, so a resolved price of 12.9 is sent as 12.
            rewardAd.setBidEcpm((int) resolvePrice(rewardAd));
            // The adapter is told about the show before the SDK displays the ad.
            adAdapter.onShowFromSdk();
            rewardAd.showRewardVideoAd(activity, null);
        }
    }

    /**
     * Returns null when the slot has no reference or its activity has been collected.
     */
    private Activity getShowActivity() {
        Activity activity = null;
        WeakReference<Activity> mActivity = adSlot.getActivityRef();
        if (mActivity != null) {
            activity = mActivity.get();
        }
        return activity;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        // With the loader cleared, loadAd reports "reward ad no init", fetchPriceFromAdBody
        // reports nothing, and canFillAdAtOnce returns false.
        rewardAd = null;
        rewardLoader = null;
    }

    @Override
    public void onAdExposed() {
        LogUtil.logRequest("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), logTag,  new String[]{"reward onADExpose"});
        // The shown notice goes out before event 1 for the same exposure.
        onAdShown(adAdapter);
        onAdEvent(adAdapter, 1, null);
    }

    @Override
    public void onAdClicked() {
        LogUtil.logRequest("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), logTag, new String[]{"reward onADClick"});
        notifyAdClicked(adAdapter);
    }

    @Override
    public void onVideoEnd() {
        LogUtil.logRequest("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), logTag, new String[]{"reward onVideoEnd"});
        onAdEvent(adAdapter, 4, null);
    }

    @Override
    public void onRewards() {
        LogUtil.logRequest("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), logTag, new String[]{"reward onReward"});
        onAdEvent(adAdapter, 3, null);
    }

    @Override
    public void onAdClosed() {
        LogUtil.logRequest("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), logTag, new String[]{"reward onADClose"});
        notifyAdClosed(adAdapter);
    }

}

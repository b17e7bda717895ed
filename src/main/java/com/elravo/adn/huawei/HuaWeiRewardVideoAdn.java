/*
 * Adapts the Huawei reward-video SDK to the engine's NativeAdnBase lifecycle. The constructor
 * initialises the SDK and builds a RewardBusinessLoader. The bidding path (fetchPriceFromAdBody)
 * and the plain loadAd path both request an ad through that loader and pass a loaded RewardAd to
 * onRewardLoaded, which stores it and creates adAdapter unless one exists. show() needs a live
 * Activity, that adapter and a loaded RewardAd; it installs a listener that turns SDK callbacks
 * into engine shown, click, close and numbered events, then starts playback. destroy() releases
 * the loader and detaches the listener.
 */
package com.elravo.adn.huawei;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdListener;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.NativeAdnBase;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.util.LogUtil;

import org.json.JSONObject;

public class HuaWeiRewardVideoAdn extends NativeAdnBase {

    private static final String TAG = "HuaWeiRewardVideoAdn";

    /**
     * Performs the SDK requests for this slot; once destroy() nulls it, loadAd reports
     * not-initialized and canFillAdAtOnce returns false.
     */
    private HuaWeiBusinessLoader.RewardBusinessLoader rewardLoader;
    /**
     * Set by onRewardLoaded and played by show(); cleared in destroy().
     */
    private RewardAd rewardAd;

    public HuaWeiRewardVideoAdn(AdnInfo adnConfig, AdRequestTask task) {
        super(adnConfig, task);
        // 确保华为广告SDK在加载广告前已经初始化
        HuaWeiHelper.init(EngineContext.getApplicationContext());
        rewardLoader = new HuaWeiBusinessLoader.RewardBusinessLoader(adSlot, this.adnConfig);
    }

    @Override
    protected void initAdn() {
        // Resolving the class literal makes a missing SDK class fail here with a linkage error;
        // the returned name is not used.
        RewardAdLoadListener.class.getName();
    }

    @Override
    public boolean isReadyForShowImpl() {
        // Readiness rests only on an adapter having been created, not on rewardAd.isLoaded();
        // show() checks that itself.
        return adAdapter != null;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        // The activity is held by a reference that may already be cleared, so all preconditions
        // are checked before any listener is set; a failed check only logs and returns, with no
        // error event.
        Activity activity = null;
        if (adSlot.getActivityRef() != null) {
            activity = adSlot.getActivityRef().get();
        }
        if (activity == null || adAdapter == null || rewardAd == null || !rewardAd.isLoaded()) {
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                    new String[]{"huawei reward show failed"});
            return;
        }

        // The listener is installed at show time, so callbacks reach the adapter as it is now; the
        // load callbacks stay empty because load results arrive through the loader callbacks.
        rewardAd.setRewardAdListener(new RewardAdListener() {
            @Override
            public void onRewardAdLoaded() {

            }

            @Override
            public void onRewardAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onRewardAdOpened() {

            }

            @Override
            public void onRewardAdStarted() {
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                        new String[]{"huawei reward show"});
                // Playback start counts as the impression: onAdShown first, then event code 1.
                onAdShown(adAdapter);
                onAdEvent(adAdapter, 1, null);
            }

            @Override
            public void onRewardAdCompleted() {
                onAdEvent(adAdapter, 4, null);
            }

            @Override
            public void onRewarded(Reward reward) {
                // rewarded  反馈
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                        new String[]{"huawei rewarded"});
                // The reward grant is reported as event code 3, separate from completion's code 4.
                onAdEvent(adAdapter, 3, null);
            }

            @Override
            public void onRewardAdLeftApp() {
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                        new String[]{"huawei reward clicked"});
                // Leaving the app is the only callback treated as a click.
                onAdClicked(adAdapter);
            }

            @Override
            public void onRewardAdClosed() {
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                        new String[]{"huawei reward closed"});
                onAdClosed(adAdapter);
            }
        });

        adAdapter.onShowFromSdk();
        rewardAd.show();
    }

    @Override
    public void destroy() {
        // Detaching the listener keeps a late SDK callback from reaching this object; nulling both
        // fields also makes show() and canFillAdAtOnce fail afterwards.
        if (rewardLoader != null) {
            rewardLoader.destroy();
            rewardLoader = null;
        }
        if (rewardAd != null) {
            rewardAd.setRewardAdListener(null);
            rewardAd = null;
        }
    }

    /**
     * Prefers the live Activity and falls back to the application context when the reference is
     * missing or cleared.
     */
    private Context getSlotContext() {
        Activity activity = adSlot.getActivityRef() == null ? null : adSlot.getActivityRef().get();
        return activity == null ? EngineContext.getApplicationContext() : activity;
    }

    /**
     * The price comes from getPrice(), not from the ad; zero or below maps to -1, so 0.0 gives -1
     * while 12.5 stays 12.5.
     */
    private double getRewardPrice(RewardAd ad) {
        double price = getPrice();
        return price > 0 ? price : -1;
    }

    @Override
    public boolean canFillAdAtOnce() {
        // Delegates to the loader's isAdReady; false after destroy().
        return rewardLoader != null && rewardLoader.isAdReady();
    }


    @Override
    protected boolean fetchPriceFromAdBody() {
        // Runs the base step first, then starts an asynchronous price request only if the SDK is
        // initialised; true is returned either way, even when no request was made.
        super.fetchPriceFromAdBody();
        if (HuaWeiHelper.checkInit() && rewardLoader != null) {
            rewardLoader.fetchRewardPrice(getSlotContext(), adnConfig.getPlacementId(),
                    new HuaWeiBusinessLoader.IBusinessLoaderPriceCallBack<RewardAd>() {
                        @Override
                        public void onRequestAd() {
                            reportAdSend();
                        }

                        @Override
                        public void onPriceCallBack(RewardAd reward, int errorCode, String errorInfo) {
                            // A returned ad sets priceInfo only for a positive price and still
                            // creates the adapter; a null ad reports an AdError with the SDK's
                            // code and message.
                            if (null != reward) {
                                double price = getRewardPrice(reward);
                                if (price > 0) {
                                    priceInfo = new PriceInfo(price, "RMB", "", "");
                                }
                                onRewardLoaded(reward);
                            } else {
                                onAdError(new AdError(errorCode, errorInfo));
                            }

                            // This checks the field, not the local price: a loaded ad priced at -1
                            // with no earlier priceInfo ends in onPriceError even though the
                            // adapter was created.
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
        // An adapter already built, for example by the price path, is reused: only verifyAd runs
        // and no new request is made.
        if (adAdapter != null) {
            verifyAd(adAdapter.getAdnProduct().getAdId());
            return;
        }

        // A failed SDK init and a destroyed loader both end the load with an error.
        if (!HuaWeiHelper.checkInit() || rewardLoader == null) {
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                    new String[]{"huawei reward is not initialized"});
            onLoadError(new AdError("reward ad no init"));
            return;
        }
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                new String[]{"huawei load rewarded ad."});
        rewardLoader.fetchRewardAd(getSlotContext(), adnConfig.getPlacementId(),
                new HuaWeiBusinessLoader.IBusinessLoaderAdCallBack<RewardAd>() {
                    @Override
                    public void onRequestAd() {
                        reportAdSend();
                    }

                    @Override
                    public void onAdLoaded(RewardAd result) {
                        // onRewardLoaded builds the adapter unless one exists, then onAdReceived
                        // and verifyAd follow; verifyAd gets an empty id if no adapter exists.
                        onRewardLoaded(result);
                        onAdReceived(false);
                        verifyAd(adAdapter != null ? adAdapter.getAdnProduct().getAdId() : "");
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                                new String[]{"huawei reward onError code = " + errorCode + " message = " + s});
                        onLoadError(new AdError("reward ad error: code = " + errorCode + " msg = " + s));
                    }
                });
    }

    /**
     * Only the first loaded ad is kept: while adAdapter exists, an ad from either path is dropped.
     */
    private void onRewardLoaded(RewardAd ad) {
        if (adAdapter != null) {
            return;
        }
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                new String[]{"pangolin reward loaded"});
        rewardAd = ad;
        JSONObject extraInfo = new JSONObject();
        // The adapter is created with the price from getRewardPrice (or -1), the value 6 and an
        // empty extras object.
        createAdapter("", getRewardPrice(ad), 6, extraInfo, null);
    }
}

/*
 * Wraps a Pangolin SDK (com.bytedance.sdk.openadsdk) rewarded video in the NativeAdnBase contract.
 * The constructor initializes PangolinHelper and creates a reward loader. Then either
 * fetchPriceFromAdBody (bidding) or loadAd requests an ad through that loader. Both paths pass the
 * returned TTRewardVideoAd to handleLoadedAd, which stores the ad, registers this object as its
 * interaction listener and builds adAdapter once. A non-null adAdapter is the shared state that
 * marks the slot as loaded and ready. show plays the stored ad on the slot's activity, and the SDK
 * callbacks at the end forward show, click, close, completion and reward events against that
 * adapter.
 */
package com.elravo.adn.pangolin;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.NativeAdnBase;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.util.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public class PangolinRewardVideoAdn extends NativeAdnBase implements TTRewardVideoAd.RewardAdInteractionListener {

    private static final String TAG = "PangolinRewardVideoAdn";
    /**
     * Issues the SDK requests. destroy sets it to null, and after that both fetch paths and
     * canFillAdAtOnce treat the ADN as unavailable.
     */
    private PangolinBusinessLoader.RewardBusinessLoader rewardLoader;
    /**
     * Set only in handleLoadedAd and used by show to play the video.
     */
    private TTRewardVideoAd rewardVideoAd;

    public PangolinRewardVideoAdn(AdnInfo adnInfo, AdRequestTask adRequestTask) {
        super(adnInfo, adRequestTask);
        // Location and extra-data settings come from the engine's SDK config, so
        // PangolinHelper.init receives them with the app key and name before the loader is built.
        boolean userLocation = adSlot.getAdEngine().getSdkConfig().useLocation();
        String extraData = adSlot.getAdEngine().getSdkConfig().getExtraDataString();
        PangolinHelper.init(adnConfig.getAdnAppKey(), adnConfig.getAppName(), userLocation, extraData);
        rewardLoader = new PangolinBusinessLoader.RewardBusinessLoader(adSlot, adnConfig);
    }

    @Override
    protected void initAdn() {
        // Referencing the class literal makes the JVM resolve the SDK listener class; if that
        // class cannot be loaded, a NoClassDefFoundError is raised here.
        TTAdNative.RewardVideoAdListener.class.getName();
    }

    @Override
    public boolean isReadyForShowImpl() {
        // Readiness depends only on the adapter built in handleLoadedAd.
        return (adAdapter != null);
    }

    @Override
    public void show() {
        Activity activity = null;
        // The activity reference may be absent or cleared; either case leaves activity null, and
        // the else branch only logs.
        if (adSlot.getActivityRef() != null) {
            activity = adSlot.getActivityRef().get();
        }

        if (activity != null && adAdapter != null) {
            // The adapter is notified before the SDK call that starts playback.
            adAdapter.onShowFromSdk();
            rewardVideoAd.showRewardVideoAd(activity);
        } else {
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward show failed by activity is null");
        }
    }

    @Override
    public void destroy() {
        // Only the loader is dropped; the ad and adapter are kept.
        rewardLoader = null;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Prefers the slot's live activity and falls back to the application context when the
     * reference is missing or already cleared.
     */
    private Context getSlotContext() {
        Activity activity = null;
        if (adSlot.getActivityRef() != null) {
            activity = adSlot.getActivityRef().get();
        }
        if (activity == null) {
            return EngineContext.getApplicationContext();
        }
        return activity;
    }

    /**
     * A positive getPrice() wins without reading the ad; for example, 12.5 returns 12.5, while 0
     * or a negative value defers to getRealTimePrice on the ad.
     */
    private double resolvePrice(TTRewardVideoAd rewardVideoAd) {
        if (getPrice() > 0) {
            return getPrice();
        }
        return getRealTimePrice(rewardVideoAd);
    }

    @Override
    protected double getOriginPrice(Object creativeObject) {
        // Reads the bid under the key "price" in the ad's media extra map. Only an Integer counts,
        // so a Long, Double or String value, a null map or an object that is not a reward ad all
        // give -1.
        if (creativeObject instanceof TTRewardVideoAd) {
            Map<String, Object> map = ((TTRewardVideoAd) creativeObject).getMediaExtraInfo();
            if (map != null) {
                Object price = map.get("price");
                if (price instanceof Integer) {
                    return (Integer) price;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean canFillAdAtOnce() {
        return rewardLoader != null && rewardLoader.isAdReady();
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        // The base result is ignored, and this method returns true on both branches, including
        // when the SDK is uninitialized and no request is sent.
        super.fetchPriceFromAdBody();
        if (!PangolinHelper.checkInit() || rewardLoader == null) {
            return true;
        }
        String utDid = adSlot.getAdEngine().getCommonParamsModel().getParam("ali_utdid");
        rewardLoader.fetchRewardPrice(adSlot, getSlotContext(), adnConfig.getPlacementId(), utDid, new PangolinBusinessLoader.IBusinessLoaderPriceCallBack<TTRewardVideoAd>() {
            @Override
            public void onRequestAd() {
                // Called back by the loader at request time, so the send is reported whether or
                // not an ad comes back.
                reportAdSend();
            }

            @Override
            public void onPriceCallBack(TTRewardVideoAd reward, int code, String msg) {
                // A returned ad is priced and also stored, so a later loadAd finds adAdapter set
                // and skips a second request. A null ad reports the SDK's code and message as an
                // ad error.
                if (reward != null) {
                    double resolvePrice = resolvePrice(reward);
                    // Only a positive price replaces priceInfo; 0 or -1 leaves the field as it
                    // was.
                    if (resolvePrice > 0) {
                        priceInfo = new PriceInfo(resolvePrice, "RMB", "", "");
                    }
                    handleLoadedAd(reward);
                } else {
                    onAdError2(new AdError(code, msg));
                }
                // priceInfo is a base-class field, so the outcome depends on its value before this
                // callback too. With no price, onPriceError is signalled even when an ad was
                // stored.
                if (priceInfo != null) {
                    onPriceReceived(priceInfo);
                } else {
                    onPriceError();
                }
            }
        });
        return true;
    }

    @Override
    public void loadAd(FetchAdListener fetchAdListener) {
        super.loadAd(fetchAdListener);

        // An ad already cached by the bidding path goes straight to verification, with no new
        // request.
        if (adAdapter != null) {
            verifyAd(adAdapter.getAdnProduct().getCreativeType());
            return;
        }

        if (PangolinHelper.checkInit() && rewardLoader != null) {
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin load rewarded ad.");
            String utDid = adSlot.getAdEngine().getCommonParamsModel().getParam("ali_utdid");
            rewardLoader.fetchRewardAd(adSlot, getSlotContext(), adnConfig.getPlacementId(), utDid, new PangolinBusinessLoader.IBusinessLoaderAdCallBack<TTRewardVideoAd>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onAdLoaded(TTRewardVideoAd rewardVideoAd) {
                    // Order matters: handleLoadedAd builds adAdapter, onAdReceived reports the
                    // fill, and only then can verifyAd read the creative type. If no adapter
                    // exists, verifyAd gets an empty string.
                    handleLoadedAd(rewardVideoAd);
                    onAdReceived(false);
                    verifyAd(adAdapter != null ? adAdapter.getAdnProduct().getCreativeType() : "");
                }

                @Override
                public void onError(int code, String msg) {
                    LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward onError code = " + code + " message = " + msg);
                    onLoadError2(new AdError("reward ad error : code = " + code + " msg = " + msg));
                }
            });
        } else {
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward is not initialized");
            onLoadError2(new AdError("reward ad no init"));
        }
    }

    /**
     * Once adAdapter exists, later ads from either fetch path are ignored, so the first ad handled
     * is the one kept and shown.
     */
    private void handleLoadedAd(TTRewardVideoAd ad) {
        if (adAdapter != null) {
            return;
        }

        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward loaded");
        this.rewardVideoAd = ad;
        // Routes the SDK's playback callbacks to the listener methods at the end of this class.
        rewardVideoAd.setRewardAdInteractionListener(this);
        JSONObject creativeObj = PangolinHelper.getResponseContent(rewardVideoAd, PangolinHelper.rewardCreativePaths);
        // If no creative JSON is found under the reward paths, the ad id falls back to an empty
        // string.
        String adId = creativeObj != null ? PangolinHelper.getAdId(creativeObj) : "";
        JSONObject extraObj = PangolinHelper.getAdSimpleJson(6, ad.getInteractionType(), null, null, null, creativeObj);
        // The adapter price comes from the same resolvePrice rule used for priceInfo.
        createAdapter(adId, resolvePrice(ad), 6, extraObj, creativeObj);
        // All six download callbacks are logged, but only onIdle, onDownloadFailed and
        // onDownloadFinished emit adapter events, with codes 5, 6 and 7.
        rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward video click apk download start");
                onAdEvent(adAdapter, 5, null);
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward video click apk active");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward video click apk paused");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward video click apk download failed");
                onAdEvent(adAdapter, 6, null);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward video click apk download finished");
                onAdEvent(adAdapter, 7, null);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward video click apk installed");
            }
        });
    }

    @Override
    public void onAdShow() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward show");
        // onAdShown runs before the generic event with code 1 for the same impression.
        onAdShown(adAdapter);
        onAdEvent(adAdapter, 1, null);
    }

    @Override
    public void onAdVideoBarClick() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward clicked");
        onAdClicked2(adAdapter);
    }

    @Override
    public void onAdClose() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward closed");
        onAdClosed2(adAdapter);
    }

    @Override
    public void onVideoComplete() {
        onAdEvent(adAdapter, 4, null);
    }

    @Override
    public void onVideoError() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward video error");
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin rewarded valid = " + rewardVerify + " rewardAmount = " + rewardAmount + " rewardName = " + rewardName);
        // Event 3 is emitted whatever rewardVerify says; the flag, amount and name only reach the
        // log.
        onAdEvent(adAdapter, 3, null);
    }

    @Override
    public void onSkippedVideo() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin reward skipped");
        // A skip goes through the same close path as onAdClose.
        onAdClosed2(adAdapter);
    }
}

/*
 * Wraps a pexin PxReward rewarded-video ad in the host SDK's NativeAdnBase lifecycle. The
 * constructor starts SDK init with a configured token and the device OAID, then builds a
 * RewardBusinessLoader that sends ad actions back to this object. An ad can arrive through the
 * price path (fetchPriceFromAdBody) or the load path (loadAd); both go through handleRewardLoaded,
 * which acts only while adAdapter is null. Both paths need the slot's activity and a successful
 * awaitInit, or they fall back to the config price or a load error. Exposure, click, reward and
 * close callbacks are forwarded to base-class reporting with adAdapter.
 */
package com.elravo.adn.px;

import android.app.Activity;
import android.content.Context;

import com.elravo.api.AdError;
import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.sdk.business.adn.NativeAdnBase;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.util.LogUtil;
import com.pexin.family.client.PxDLConfirmCallback;
import com.pexin.family.client.PxDLInfoListener;
import com.pexin.family.client.PxError;
import com.pexin.family.client.PxReward;
import com.pexin.family.client.PxRewardListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * PX Reward
 */
public class PxRewardedVideoAdn extends NativeAdnBase implements
        PxBusinessLoader.RewardBusinessLoader.IRewardActionListener {

    private static final String rewardLogTag = "PxReward";

    /**
     * Loaded ad, set only in handleRewardLoaded and released in destroy; show, readiness and the
     * download listener all do nothing while it is null.
     */
    private PxReward rewardAd;
    /**
     * Set to null by destroy, after which canFillAdAtOnce returns false and the price and load
     * paths stop early.
     */
    private PxBusinessLoader.RewardBusinessLoader businessLoader;

    public PxRewardedVideoAdn(AdnInfo pAdnInfo, AdRequestTask requestTask) {
        super(pAdnInfo, requestTask);

        // Token is looked up per slot key and adn id; the given default string is returned when no
        // value is configured.
        String mToken = requestTask.getAdContext().getConfig().getConfigValue(adnConfig.getSlotKey(), adnConfig.getAdnId(), "sdk_px_token", "YOUR_PX_TOKEN");
        // Runs on every construction; later calls only go on when PxHelper.awaitInit() returns
        // true.
        PxHelper.initSdk(requestTask.getAppContext(), requestTask.getAdContext().getSdkConfig().getOaid(), mToken);

        businessLoader = new PxBusinessLoader.RewardBusinessLoader(adSlot, adnConfig);
        // Registers this object so the loader's exposure, click, reward and close events reach the
        // onAd* and onRewards methods below.
        businessLoader.setActionListener(this);
    }

    /**
     * Returns null when the slot holds no reference or the referenced activity has been collected.
     */
    private Activity getSlotActivity() {

        Activity activity = null;
        WeakReference<Activity> activityWeakReference = adSlot.getActivityReference();
        if (null != activityWeakReference) {
            activity = activityWeakReference.get();
        }
        return activity;
    }

    @Override
    protected void initAdn() {
        // Evaluating the class literal makes the JVM resolve PxRewardListener, so a missing pexin
        // library fails here with NoClassDefFoundError.
        PxRewardListener.class.getName();
    }

    @Override
    public void destroy() {
        // The ad is told to release itself before the reference is dropped, so it cannot be shown
        // again.
        if (rewardAd != null) {
            rewardAd.onDestroy();
            rewardAd = null;
        }
        businessLoader = null;
    }

    @Override
    public boolean canFillAdAtOnce() {
        return businessLoader != null && businessLoader.isAdReady();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public boolean isReadyForShowImpl() {
        return adAdapter != null && rewardAd != null;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        // Parent logic runs first; this override returns true on every path, including when
        // businessLoader is null.
        super.fetchPriceFromAdBody();
        if (businessLoader != null) {
            // Without a finished init or a live activity, the price falls back to the config value
            // and no network request is made.
            if (!PxHelper.awaitInit()) {
                fetchPriceFromConfig();
                return true;
            }
            Activity activity = getSlotActivity();
            if (null == activity) {
                fetchPriceFromConfig();
                return true;
            }
            businessLoader.fetchRewardPrice(activity, adnConfig.getPlacementId(), new PxBusinessLoader.IBusinessLoaderPriceCallBack<PxReward>() {
                @Override
                public void onRequestAd() {
                    // Reported only when the loader really sends a request.
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(PxReward pxReward, int errorCode, String msg) {
                    if (pxReward != null) {
                        // The recorded price comes from getPrice(); errorCode and msg reach
                        // only onAdError2 below. A null ad leaves priceInfo as it was, so the
                        // config price is used only if none was set earlier.
                        priceInfo = new PriceInfo(getPrice(), "RMB", "", "");
                        // The ad fetched for pricing is also kept, so a later loadAd finds
                        // adAdapter set and only verifies it.
                        handleRewardLoaded(pxReward);
                    } else {
                        onAdError2(new AdError(errorCode, msg));
                    }
                    if (priceInfo != null) {
                        onPriceReceived(priceInfo);
                    } else {
                        fetchPriceFromConfig();
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void loadAd(FetchAdListener fetchAdListener) {
        super.loadAd(fetchAdListener);
        // Ad already built during the price fetch: skip the network and only verify the existing
        // ad id.
        if (adAdapter != null) {
            verifyAd(adAdapter.getAdnProduct().getAdId());
            return;
        }

        Activity activity = getSlotActivity();
        // Here the activity and loader are checked before init; a null loader, for example after
        // destroy, is reported with the same activity message.
        if (activity == null || businessLoader == null) {
            onLoadError2(new AdError("reward ad activity is null"));
            return;
        }
        if (!PxHelper.awaitInit()) {
            onLoadError2(new AdError("reward ad no init"));
            LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), rewardLogTag, "not initialized");
            return;
        }
        LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), rewardLogTag, "reward load ad");
        businessLoader.fetchRewardAd(activity, adnConfig.getPlacementId(), new PxBusinessLoader.IBusinessLoaderAdCallBack<PxReward>() {
            @Override
            public void onRequestAd() {
                reportAdSend();
            }

            @Override
            public void onAdLoaded(PxReward ad) {
                handleRewardLoaded(ad);
                // onAdReceived comes before verifyAd; if no adapter was created, for example
                // because the ad was null, verifyAd gets an empty id.
                onAdReceived(false);
                verifyAd(adAdapter != null ? adAdapter.getAdnProduct().getAdId() : "");
            }

            @Override
            public void onError(PxError pxError) {

                // A null pxError gives code -1 and an empty message, for example "reward ad error:
                // code = -1 msg = ".
                onLoadError2(new AdError("reward ad error: code = " + (pxError != null ? pxError.getErrorCode() : -1) + " msg = " + (pxError != null ? pxError.getErrorMessage() : "")));
                LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), rewardLogTag, "reward onError: " + (null != pxError ? pxError.getErrorMessage() : ""));
            }
        });

    }

    @Override
    public void show() {
        if (rewardAd != null && adAdapter != null) {
            // The adapter is told about the show before the ad itself starts playing.
            adAdapter.onShowFromSdk();
            rewardAd.showAd();
        }
    }

    @Override
    public void onAdExposed() {
        LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), rewardLogTag, "reward onADExpose");
        onAdShown(adAdapter);
        onAdEvent(adAdapter, 1, null);
    }

    @Override
    public void onAdClicked() {
        LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), rewardLogTag, "reward onADClick");
        onAdClicked2(adAdapter);
    }

    @Override
    public void onRewards() {
        LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), rewardLogTag, "reward onReward");
        // Each reward reports event 4 and then event 3, in that order.
        onAdEvent(adAdapter, 4, null);
        onAdEvent(adAdapter, 3, null);
    }

    @Override
    public void onAdClosed() {
        LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), rewardLogTag, "reward onADClose");
        onAdClosed2(adAdapter);
    }

    @Override
    public void setDownloadConfirmListener(final IDownloadConfirmListener listener) {
        // Nothing is bridged until an ad is loaded and needDownloadConfirm() is true; the APK info
        // fetcher is created and started at most once per instance.
        if (rewardAd != null && needDownloadConfirm()) {
            if (apkDownloader == null) {
                apkDownloader = new PxDownloadApkInfoFetcher(rewardAd);
                apkDownloader.fetchIfNeeded();
            }
            rewardAd.setDLInfoListener(new PxDLInfoListener() {
                @Override
                public void onDownloadConfirm(Context context, final PxDLConfirmCallback callback) {
                    // Bridges the pexin confirm callback to the host listener; a null callback
                    // makes confirm and cancel do nothing, and both flags are fixed at false.
                    listener.onDownloadConfirm(context, new IDownloadConfirmCallBack() {
                        @Override
                        public void onConfirm() {
                            if (callback != null) {
                                callback.confirm();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (callback != null) {
                                callback.cancel();
                            }
                        }

                        @Override
                        public boolean isClickCta() {
                            return false;
                        }

                        @Override
                        public boolean needMobileNetworkDownloadConfirm() {
                            return false;
                        }
                    });
                }
            });
        }
    }

    private void handleRewardLoaded(PxReward pxReward) {
        // Only the first non-null ad is taken; later ones, from either the price path or the load
        // path, are ignored.
        if (adAdapter == null && pxReward != null) {
            LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), rewardLogTag, "reward onAdLoad");
            rewardAd = pxReward;
            JSONObject creativeInfo = PxHelper.findCreativeInfo(pxReward, PxHelper.rewardAdField, PxHelper.rewardInfoField);
            // Falls back to an empty ad class when no creative info can be found on the ad.
            String adClass = creativeInfo != null ? PxHelper.getAdClass(creativeInfo) : "";
            createAdapter(adClass, getPrice(), 6, new JSONObject(), creativeInfo);
        }
    }
}

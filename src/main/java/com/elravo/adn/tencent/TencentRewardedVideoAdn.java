/*
 * Adapts the Tencent rewarded video SDK to the mediation engine's NativeAdnBase life cycle. A
 * bidding round goes through fetchPriceFromAdBody, and a plain load goes through loadAd. Both ask
 * the RewardBusinessLoader for an ad and funnel the result into handleAdLoaded, which keeps only
 * the first ad and builds the adapter. The loader then relays playback events back through the
 * IRewardActionListener methods, which forward them to the base class. show arms a delayed timeout
 * that the cached, show or expose callbacks cancel. If none of them arrives in time, the timeout
 * reports the ad as closed.
 */
package com.elravo.adn.tencent;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.elravo.api.AdError;
import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.sdk.business.adn.NativeAdnBase;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.stats.webanalytics.AdStatsReporter;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.ThreadUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import org.json.JSONObject;

public class TencentRewardedVideoAdn extends NativeAdnBase implements TencentBusinessLoader.RewardBusinessLoader.IRewardActionListener {

    private static final String LOG_TAG = "TencentRewardedVideoAdn";
    private TencentBusinessLoader.RewardBusinessLoader businessLoader;
    private RewardVideoAD rewardVideoAd;

    /**
     * Posted by postShowTimeout when show() starts. If none of onVideoCached, onADShow or
     * onADExpose removes it before the delay ends, it reports the ad as closed and logs a show
     * error.
     */
    private Runnable showTimeoutTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"reward onADClose"});
            onAdClosed2(adAdapter);
            AdStatsReporter.reportShowError(adSlot, adAdapter);
        }
    };

    /**
     * Initialises the Tencent SDK before the business loader is built, so that the waitForInit
     * checks in fetchPriceFromAdBody and loadAd can succeed. This instance registers itself to
     * receive the loader's playback callbacks.
     */
    public TencentRewardedVideoAdn(AdnInfo adnInfo, AdRequestTask adRequestTask) {
        super(adnInfo, adRequestTask);

        TencentHelper.init(getSlotContext(), adnConfig.getAppKey());
        businessLoader = new TencentBusinessLoader.RewardBusinessLoader(adSlot, adnConfig);
        businessLoader.setActionListener(this);
    }

    /**
     * Prefers the slot's Activity while its weak reference is still alive and falls back to the
     * application context.
     */
    private Context getSlotContext() {
        Context context = adSlot.getActivityRef() == null ? null : adSlot.getActivityRef().get();
        if (context == null) {
            context = EngineContext.getApplicationContext();
        }
        return context;
    }

    /**
     * A positive configured price wins. Otherwise the price is taken from the ad through
     * getRealTimePrice. For example, a configured 0 with an ad ECPM of 35 resolves to whatever
     * getRealTimePrice derives from 35.
     */
    private double resolvePrice(RewardVideoAD rewardVideoAd) {
        return getPrice() > 0 ? getPrice() : getRealTimePrice(rewardVideoAd);
    }

    /**
     * The request flag chooses the source: the numeric ECPM from the ad, or its ECPM level string
     * parsed as a double. An unparsable string, or any non-RewardVideoAD object, gives -1.
     */
    @Override
    protected double getOriginPrice(Object adObject) {
        if (adObject instanceof RewardVideoAD) {
            if (adSlot.getRequestInfo().useGDTECPMInterface) {
                return ((RewardVideoAD) adObject).getECPM();
            } else {
                return StringUtils2.parseDouble(((RewardVideoAD) adObject).getECPMLevel(), -1);
            }
        }
        return -1;
    }

    @Override
    public boolean canFillAdAtOnce() {
        return businessLoader != null && businessLoader.isAdReady();
    }

    /**
     * Runs the bidding path. If the SDK is ready, it requests an ad and reports either a price or
     * a price error. It returns true in every case, even when initialisation fails and no request
     * is sent.
     */
    @Override
    protected boolean fetchPriceFromAdBody() {
        super.fetchPriceFromAdBody();
        if (TencentHelper.waitForInit() && businessLoader != null) {
            // The config value defaults to 1. The loader receives true only when the value is
            // anything other than 1.
            int playMution = getAdContext().getConfig().getAdnIntValue(getSlotKey(), adnConfig.getAdnId(), "hcsdk_video_play_mutely", 1);
            businessLoader.fetchRewardPrice(getSlotContext(), adnConfig.getAppKey(), adnConfig.getPlacementId(), playMution != 1,
                    new TencentBusinessLoader.IBusinessLoaderPriceCallBack<RewardVideoAD>() {
                        @Override
                        public void onRequestAd() {
                            reportAdSend();
                        }

                        @Override
                        public void onPriceCallBack(RewardVideoAD ad, int code, String message) {
                            // A price of 0 or below creates no PriceInfo, but the ad is still
                            // stored through handleAdLoaded. priceInfo is not cleared here, so a
                            // value already held from before also leads to onPriceReceived.
                            if (ad != null) {
                                double price = resolvePrice(ad);
                                if (price > 0) {
                                    priceInfo = new PriceInfo(price, "RMB", "", "");
                                }
                                handleAdLoaded(ad);
                            } else {
                                onAdError2(new AdError(code, message));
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

    @Override
    public void loadAd(FetchAdListener fetchAdListener) {
        super.loadAd(fetchAdListener);

        if (adAdapter != null) {
            verifyAd(adAdapter.getAdnProduct().getAssetId());
            return;
        }

        if (TencentHelper.waitForInit() && businessLoader != null) {
            LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"reward load ad send"});

            int playMution = getAdContext().getConfig().getAdnIntValue(getSlotKey(), adnConfig.getAdnId(), "hcsdk_video_play_mutely", 1);
            businessLoader.fetchRewardAd(getSlotContext(), adnConfig.getAppKey(), adnConfig.getPlacementId(), playMution != 1,
                    new TencentBusinessLoader.IBusinessLoaderAdCallBack<RewardVideoAD>() {
                        @Override
                        public void onRequestAd() {
                            reportAdSend();
                        }

                        @Override
                        public void onAdLoaded(RewardVideoAD ad) {
                            // handleAdLoaded must run before verifyAd so that the adapter exists.
                            // If handleAdLoaded ignored this ad because an adapter was already
                            // present, that existing adapter is the one verified.
                            handleAdLoaded(ad);
                            onAdReceived(false);
                            verifyAd(adAdapter != null ? adAdapter.getAdnProduct().getAssetId() : "");
                        }

                        @Override
                        public void onError(com.qq.e.comm.util.AdError error) {
                            LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"reward onError"});
                            // A null SDK error still produces a message, with code -1 and an empty
                            // text.
                            String errorMsg = "reward ad error: code = " + (error == null ? -1 : error.getErrorCode()) + " msg = " + (error == null ? "" : error.getErrorMsg());
                            onLoadError2(new AdError(errorMsg));
                        }
                    });
        } else {
            AdError error = new AdError("reward ad no init");
            onLoadError2(error);
            LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"reward is not initialized"});
        }
    }

    @Override
    public void show() {
        postShowTimeout();
        if (!isReadyForShowImpl() || adAdapter == null) {
            removeShowTimeout();
            onAdClosed2(adAdapter);
            return;
        }
        if (rewardVideoAd != null) {
            boolean showRet = true;
            // The base class is told about the show before the SDK call, so that any SDK callback
            // arriving during showAD finds the adapter already marked.
            adAdapter.onShowFromSdk();
            rewardVideoAd.showAD();

            LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"reward show result : " + showRet});
        }
    }

    private void postShowTimeout() {
        // The delay is read per slot and per adn, and defaults to 5000 ms.
        long timeoutDelay = getAdContext().getConfig().getAdnIntValue(getSlotKey(), adnConfig.getAdnId(), "tent_show_error_delay", 5000);
        ThreadUtil.postDelayed(2, showTimeoutTask, timeoutDelay);
    }

    private void removeShowTimeout() {
        ThreadUtil.removeCallbacks(showTimeoutTask);
    }

    /**
     * Clearing both references makes canFillAdAtOnce and isReadyForShowImpl return false, and
     * silences onADClose afterwards.
     */
    @Override
    public void destroy() {
        rewardVideoAd = null;
        businessLoader = null;
    }

    @Override
    protected void initAdn() {
        // 仅引用监听类，无其他逻辑
        Class<?> c = RewardVideoADListener.class;
        String name = c.getName();
    }

    /**
     * Ready only when an ad exists, has not been shown yet, and is more than one second away from
     * expiry.
     */
    @Override
    public boolean isReadyForShowImpl() {
        return rewardVideoAd != null && !rewardVideoAd.hasShown() && isBeforeExpiry();
    }

    private boolean isBeforeExpiry() {
        // The one-second margin stops a show that would expire almost at once. With an expiry at
        // 60000 ms of elapsed time, a check at 59500 fails because 59500 is not below 59000.
        return rewardVideoAd != null && SystemClock.elapsedRealtime() < rewardVideoAd.getExpireTimestamp() - 1000;
    }

    /**
     * Only the first ad becomes the adapter, and later loads are ignored. The creative id is empty
     * when the SDK object yields no template JSON.
     */
    private void handleAdLoaded(RewardVideoAD rewardVideoAd) {
        if (adAdapter != null) {
            return;
        }
        LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"reward onAdLoad"});
        this.rewardVideoAd = rewardVideoAd;

        JSONObject templateObj = TencentHelper.findJsonObject(rewardVideoAd, TencentHelper.placeholders4);
        String creativeId = templateObj != null ? TencentHelper.getStringField(templateObj) : "";

        JSONObject response = TencentHelper.buildAdJson(6, null, null, templateObj);
        createAdapter(creativeId, resolvePrice(rewardVideoAd), 6, response, templateObj);
    }

    /**
     * Caching, showing and exposure each cancel the show timeout. Whichever arrives first stops
     * the ad being reported as closed.
     */
    @Override
    public void onVideoCached() {
        removeShowTimeout();
        LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"reward onVideoCached"});
    }

    @Override
    public void onADShow() {
        removeShowTimeout();
        LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"reward onADShow"});
    }

    @Override
    public void onADExpose() {
        removeShowTimeout();
        LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"reward onADExpose"});
        // Exposure, rather than onADShow, is what reports the show and the event to the base
        // class.
        onAdShown(adAdapter);
        onAdEvent(adAdapter, 1, null);
    }

    @Override
    public void onReward() {
        LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"reward onReward"});
        onAdEvent(adAdapter, 3, null);
    }

    @Override
    public void onADClick() {
        LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"reward onADClick"});
        onAdClicked2(adAdapter);
    }

    @Override
    public void onVideoComplete() {
        LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"reward onVideoComplete"});
        onAdEvent(adAdapter, 4, null);
    }

    @Override
    public void onADClose() {
        if (rewardVideoAd != null) {
            LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"reward onADClose"});
            onAdClosed2(adAdapter);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void setDownloadConfirmListener(final IDownloadConfirmListener listener) {
        if (rewardVideoAd != null && needDownloadConfirm()) {
            if (apkDownloader == null) {
                apkDownloader = new TencentApkInfoLoader(TencentHelper.buildApkInfoUrl(rewardVideoAd.getApkInfoUrl()), null);
                apkDownloader.fetchIfNeeded();
            }
            rewardVideoAd.setDownloadConfirmListener(new DownloadConfirmListener() {
                @Override
                public void onDownloadConfirm(Activity activity, int securityType, String downloadUrl, final DownloadConfirmCallBack downloadConfirmCallBack) {
                    // The SDK's securityType and downloadUrl are not passed on. The wrapper
                    // reports false for both queries and forwards confirm or cancel only when the
                    // SDK supplied a callback.
                    listener.onDownloadConfirm(activity, new IDownloadConfirmCallBack() {
                        @Override
                        public boolean needMobileNetworkDownloadConfirm() {
                            return false;
                        }

                        @Override
                        public boolean isClickCta() {
                            return false;
                        }

                        @Override
                        public void onConfirm() {
                            if (downloadConfirmCallBack != null) {
                                downloadConfirmCallBack.onConfirm();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (downloadConfirmCallBack != null) {
                                downloadConfirmCallBack.onCancel();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void notifyBid(boolean isWin, double price) {
        super.notifyBid(isWin, price);

        if (rewardVideoAd != null) {
            if (isWin) {
                LogUtil.logTag("Noah-Core", LOG_TAG, "tencent bidding win, price: " + price);
                rewardVideoAd.sendWinNotification((int) price);
            } else {
                LogUtil.logTag("Noah-Core", LOG_TAG, "tencent bidding loss");
                rewardVideoAd.sendLossNotification(-1, 1, "");
            }
        }
    }
}

/*
 * Wraps a Tencent unified interstitial ad in the SDK's base ad lifecycle. The constructor
 * initializes the Tencent helper and builds a business loader that reports display events back
 * through the listener methods here. The bidding path (fetchPriceFromAdBody) and the direct path
 * (loadAd) both pass the returned ad to handleLoadedAd, which stores it and creates adAdapter
 * once. adAdapter and fullScreenAd are the shared state that show, readiness checks and the
 * expose, click, video and close callbacks rely on, and destroy releases the loader.
 */
package com.elravo.adn.tencent;

import android.app.Activity;
import android.content.Context;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.BaseAdnAd;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils2;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;

import org.json.JSONObject;

public class TencentFullScreenAdn extends BaseAdnAd implements TencentBusinessLoader.FullScreenBusinessLoader.IFullScreenActionListener {

    private static final String LOG_TAG = "TencentFullScreenAdn";
    /**
     * Assigned only in handleLoadedAd, and checked with isValid before every show.
     */
    private UnifiedInterstitialAD fullScreenAd;
    private TencentBusinessLoader.FullScreenBusinessLoader businessLoader;

    public TencentFullScreenAdn(AdnInfo info, AdRequestTask fetchAdTask) {
        super(info, fetchAdTask);
        // findContext falls back to the application context, so initialization can run when the
        // slot has no live activity.
        TencentHelper.init(findContext(), adnConfig.getAdnAppKey());
        businessLoader = new TencentBusinessLoader.FullScreenBusinessLoader(adSlot, adnConfig, this);
    }

    @Override
    protected void initAdn() {
        // References the SDK listener class.
        Class<?> nativeADEventListener = UnifiedInterstitialADListener.class;
        String className = nativeADEventListener.getName();
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        super.fetchPriceFromAdBody();
        // If initialization does not complete or the loader was destroyed, no request is sent and
        // no price callback fires, yet the method still returns true.
        if (TencentHelper.waitForInit() && null != businessLoader) {
            businessLoader.fetchFullScreenPrice(findActivity(), adnConfig.getPlacementId(), new TencentBusinessLoader.IBusinessLoaderPriceCallBack<UnifiedInterstitialAD>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(UnifiedInterstitialAD s, int errorCode, String errorMsg) {
                    if (s != null) {
                        double price = resolvePrice(s);
                        // A non-positive price leaves priceInfo unchanged, so an unparsable eCPM
                        // level (-1.0) ends in onPriceError unless priceInfo was set earlier.
                        if (price > 0) {
                            priceInfo = new PriceInfo(price, "RMB", "", "");
                        }
                        // The ad is kept and wrapped even when it carries no usable price.
                        handleLoadedAd(s);
                    } else {
                        onAdError2(new AdError(errorCode, errorMsg));
                    }
                    // Runs after the error branch too: a null ad reports onAdError2 and then
                    // onPriceError, unless priceInfo was already set.
                    if (null != priceInfo) {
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
    public void loadAd(FetchAdListener listener) {
        super.loadAd(listener);
        // When the bidding path has already created the adapter, no new request is made and only
        // the existing ad key is verified.
        if (adAdapter != null) {
            verifyAd(adAdapter.getAdnProduct().getAdKey());
            return;
        }
        if (!TencentHelper.waitForInit() || null == businessLoader) {
            onLoadError2(new AdError("full screen ad no init"));
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "tencent full screen is not initialized");
            return;
        }
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "tencent load full screen ad.");
        businessLoader.fetchFullScreenAd(findActivity(), adnConfig.getPlacementId(), new TencentBusinessLoader.IBusinessLoaderAdCallBack<UnifiedInterstitialAD>() {
            @Override
            public void onRequestAd() {
                reportAdSend();
            }

            @Override
            public void onAdLoaded(UnifiedInterstitialAD fullScreenAD) {
                handleLoadedAd(fullScreenAD);
                onAdReceived(false);
                // Passes an empty key when no adapter exists.
                verifyAd(adAdapter != null ? adAdapter.getAdnProduct().getAdKey() : "");
            }

            @Override
            public void onError(com.qq.e.comm.util.AdError adError) {
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "full screen not filled");
                // A null SDK error is reported as code -1 with an empty message.
                onLoadError2(new AdError("full screen ad error: code = " + (adError != null ? adError.getErrorCode() : -1) + " msg = " + (adError != null ? adError.getErrorMsg() : "")));
            }
        });
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "tencent load full screen ad.");
    }

    @Override
    public boolean isReadyForShowImpl() {
        return adAdapter != null && fullScreenAd != null && fullScreenAd.isValid();
    }

    @Override
    public void show() {
        Activity activity = findActivity();
        // An ad that is not ready is reported as closed right away, so the caller gets a terminal
        // event instead of waiting.
        if (!isReadyForShowImpl() || adAdapter == null) {
            onAdClosed2(adAdapter);
        } else if (null != activity && fullScreenAd != null && fullScreenAd.isValid()) {
            // The adapter is told about the show before the SDK call displays the ad.
            adAdapter.onShowFromSdk();
            fullScreenAd.showFullScreenAD(activity);
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "full screen show result : true");
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        if (null != businessLoader) {
            businessLoader.destroy();
            // Nulling the loader makes later price and load calls take their not-initialized
            // branches.
            businessLoader = null;
        }
    }

    private double resolvePrice(UnifiedInterstitialAD fullScreenAd) {
        // The configured price wins whenever it is positive. For example, getPrice() of 12.5
        // returns 12.5, and 0 falls through to the real-time price of this ad.
        return getPrice() > 0 ? getPrice() : getRealTimePrice(fullScreenAd);
    }

    @Override
    protected double getOriginPrice(Object o) {
        // The eCPM level string is parsed as a double, so "300" gives 300.0; an unparsable string
        // or any other object type gives -1.0.
        return o instanceof UnifiedInterstitialAD ? StringUtils2.parseDouble(((UnifiedInterstitialAD) o).getECPMLevel(), -1.0) : -1.0;
    }

    private void handleLoadedAd(UnifiedInterstitialAD s) {
        // Keeps the first ad. A second ad from either path is ignored once an adapter exists.
        if (adAdapter != null) {
            return;
        }
        if (null == s) {
            onLoadError2(new AdError("full screen ad response is empty"));
            return;
        }
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "tencent full screen loaded");
        fullScreenAd = s;
        JSONObject adProObj = TencentHelper.findJsonObject(s, TencentHelper.placeholders5Alt);
        // The open id comes from the JSON found on the ad object, and is an empty string when none
        // is found.
        String openId = adProObj != null ? TencentHelper.getStringField(adProObj) : "";
        // The same value, 10, is passed both here and to createAdapter.
        JSONObject ext = TencentHelper.buildAdJson(10, null, null, adProObj);
        createAdapter(openId, resolvePrice(fullScreenAd), 10, ext, adProObj);
    }

    private Context findContext() {
        // The activity reference may be unset or return null, and either case yields null before
        // the fallback.
        Context context = adSlot.getActivityRef() == null ? null : adSlot.getActivityRef().get();
        if (null == context) {
            context = EngineContext.getApplicationContext();
        }
        return context;
    }

    private Activity findActivity() {
        return adSlot.getActivityRef() == null ? null : adSlot.getActivityRef().get();
    }

    @Override
    public void onVideoCached() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "full screen onVideoCached");
    }

    @Override
    public void onADExpose() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "full screen onADExpose");
        // Shown, click, video and close events are all reported against the current adapter, which
        // is null if no ad was handled.
        onAdShown(adAdapter);
    }

    @Override
    public void onADClick() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "full screen onADClick");
        onAdClicked2(adAdapter);
    }

    @Override
    public void onVideoStart() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "full screen onVideoStart");
        onAdEvent(adAdapter, 1, null);
    }

    @Override
    public void onVideoComplete() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "full screen onVideoComplete");
        onAdEvent(adAdapter, 4, null);
    }

    @Override
    public void onADClose() {
        // A close that arrives before any ad was stored is ignored.
        if (null != fullScreenAd) {
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "full screen onADClose");
            onAdClosed2(adAdapter);
        }
    }
}

/*
 * Wraps one Pangolin full-screen video ad as a BaseAdnAd ad unit. The constructor schedules SDK
 * init through PangolinHelper and creates a business loader, and loadAd and fetchPriceFromAdBody
 * both ask that loader for an ad. handleAdLoaded keeps the first ad delivered, registers this
 * object as its interaction listener and builds the adapter. show then plays that ad on the slot's
 * activity, and the SDK's interaction and download callbacks are forwarded as base-class reports.
 * fullScreenVideoAd and adAdapter are shared by every path: show, readiness and the load shortcut
 * all test them for null.
 */
package com.elravo.adn.pangolin;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.BaseAdnAd;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.util.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public class PangolinFullScreenAdn extends BaseAdnAd implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    private static final String TAG = "PangolinFullScreenAdn";
    /**
     * Set only in handleAdLoaded, and never cleared, so a second delivered ad cannot replace it.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;
    /**
     * Nulled by destroy; after that both fetch paths skip the request.
     */
    private PangolinBusinessLoader.FullScreenBusinessLoader businessLoader;

    public PangolinFullScreenAdn(AdnInfo cfg, AdRequestTask slot) {
        super(cfg, slot);
        // Init runs on a worker thread, so the constructor does not wait for it; once init has
        // finished, later constructions leave it alone.
        boolean isUseLocation = this.adSlot.getEngine().getSdkConfig().useLocation();
        String extraData = this.adSlot.getEngine().getSdkConfig().getExtraDataString();
        PangolinHelper.init(this.adnConfig.getAppId(), this.adnConfig.getAppName(), isUseLocation, extraData);
        this.businessLoader = new PangolinBusinessLoader.FullScreenBusinessLoader(this.adSlot, this.adnConfig);
    }

    @Override
    protected void initAdn() {
        // The string is discarded; the only effect is that the JVM must resolve the listener class
        // here.
        TTAdNative.FullScreenVideoAdListener.class.getName();
    }

    @Override
    public void show() {
        // The slot may hold no reference, or one whose activity has been collected; either way
        // this gives null.
        Activity activity = this.adSlot.getActivityRef() == null ? null : this.adSlot.getActivityRef().get();
        // The log text names the activity, but a missing adapter or a missing ad also ends up
        // here.
        if (activity == null || this.adAdapter == null || this.fullScreenVideoAd == null) {
            LogUtil.info("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin full screen show failed by activity is null");
            return;
        }
        // The adapter is told about the show before the SDK call, so it is informed even if the
        // SDK never calls onAdShow.
        this.adAdapter.onShowFromSdk();
        this.fullScreenVideoAd.showFullScreenVideoAd(activity);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean isReadyForShowImpl() {
        // Both must be set; handleAdLoaded assigns the ad just before it creates the adapter.
        return this.adAdapter != null && this.fullScreenVideoAd != null;
    }

    @Override
    public void destroy() {
        // Only the loader is released; the loaded ad and the adapter stay, so isReadyForShowImpl
        // can still return true.
        if (this.businessLoader != null) {
            this.businessLoader.destroy();
            this.businessLoader = null;
        }
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        // The base result is ignored and true is always returned; if init fails or the loader is
        // gone, no request goes out and no price callback follows.
        super.fetchPriceFromAdBody();
        if (PangolinHelper.checkInit() && this.businessLoader != null) {
            this.businessLoader.fetchFullScreenPrice(getSlotContext(), this.adnConfig.getPlacementId(), new PangolinBusinessLoader.IBusinessLoaderPriceCallBack<TTFullScreenVideoAd>() {
                @Override
                public void onPriceCallBack(TTFullScreenVideoAd data, int errorCode, String errorMessage) {
                    if (data != null) {
                        // A non-positive price, such as the -1 from getOriginPrice, leaves
                        // priceInfo as it was.
                        double price = resolvePrice(data);
                        if (price > 0.0D) {
                            priceInfo = new PriceInfo(price, "RMB", "", "");
                        }
                        // The adapter is built before the price is reported, and handleAdLoaded
                        // ignores this ad if an adapter already exists.
                        handleAdLoaded(data);
                    } else {
                        // This runs only when no ad was delivered, with whatever code and
                        // message the loader passed.
                        onAdError2(new AdError(errorCode, errorMessage));
                    }
                    // This is checked even when no ad came, so a priceInfo set earlier is still
                    // reported through onPriceReceived.
                    if (priceInfo != null) {
                        onPriceReceived(priceInfo);
                    } else {
                        onPriceError();
                    }
                }

                @Override
                public void onRequestAd() {
                    reportAdSend();
                }
            });
        }

        return true;
    }

    @Override
    public void loadAd(FetchAdListener listener) {
        super.loadAd(listener);
        // An ad already loaded, for example by the price fetch, is verified without a second
        // request.
        if (this.adAdapter != null) {
            verifyAd(this.adAdapter.getAdnProduct().getProductKey());
            return;
        }
        // checkInit can block the calling thread for up to 10 seconds while init is still pending.
        if (PangolinHelper.checkInit() && this.businessLoader != null) {
            LogUtil.info("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin load full screened ad.");
            this.businessLoader.fetchFullScreenAd(getSlotContext(), this.adnConfig.getPlacementId(), new PangolinBusinessLoader.IBusinessLoaderAdCallBack<TTFullScreenVideoAd>() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    LogUtil.info("Noah-Core", PangolinFullScreenAdn.this.adSlot.getSessionId(), PangolinFullScreenAdn.this.adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin full screen onError code = " + errorCode + " message = " + errorMessage);
                    PangolinFullScreenAdn.this.onLoadError2(new AdError("full screen ad error : code = " + errorCode + " msg = " + errorMessage));
                }

                @Override
                public void onAdLoaded(TTFullScreenVideoAd data) {
                    handleAdLoaded(data);

                    // Called even when handleAdLoaded returned early; verifyAd then gets "" if no
                    // adapter exists.
                    onAdReceived(false);
                    verifyAd(adAdapter != null ? adAdapter.getAdnProduct().getProductKey() : "");
                }

                @Override
                public void onRequestAd() {
                    reportAdSend();
                }
            });
            LogUtil.info("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin load full screen ad.");
        } else {
            // Reached on an init failure, on a 10-second timeout, or after destroy.
            onLoadError2(new AdError("full screen ad no init"));
            LogUtil.info("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin full screen is not initialized");
        }
    }

    /**
     * Prefers the base getPrice; for example, 12.5 is returned as is, without consulting the ad.
     */
    private double resolvePrice(TTFullScreenVideoAd ad) {
        double price;

        if (getPrice() > 0) {
            price = getPrice();
        } else {
            // getPrice() 不大于 0 时，改用 getRealTimePrice 获取价格
            price = getRealTimePrice(ad);
        }
        return price;
    }

    @Override
    protected double getOriginPrice(Object adObject) {
        // -1 is returned when no usable price is found.
        double price = -1d;
        if (adObject instanceof TTFullScreenVideoAd) {
            Map<String, Object> map = ((TTFullScreenVideoAd) adObject).getMediaExtraInfo();
            if (map != null) {
                Object mPrice = map.get("price");
                // Only an Integer is accepted; a "price" stored as a Long, Double or String also
                // yields -1.
                if(mPrice instanceof Integer) {
                    price = (int) mPrice;
                }
            }
        }
        return price;
    }

    private void handleAdLoaded(TTFullScreenVideoAd data) {
        // The first ad to arrive wins; ads delivered to either callback later are dropped.
        if (this.adAdapter != null) {
            return;
        }
        // Gives a load error for a null ad; on the price path this follows onAdError2.
        if (data == null) {
            onLoadError2(new AdError("full screen ad response is empty"));
            return;
        }

        LogUtil.info("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin splash loaded");
        this.fullScreenVideoAd = data;
        // Registers this object, so onAdShow, onAdClose and the other interaction callbacks reach
        // the methods below.
        this.fullScreenVideoAd.setFullScreenVideoAdInteractionListener(PangolinFullScreenAdn.this);
        // The creative JSON is read by following a field path on the SDK object; if it is null,
        // thirdId becomes "".
        JSONObject responseContent = PangolinHelper.getResponseContent(fullScreenVideoAd, PangolinHelper.responseContentPath);
        String thirdId = responseContent != null ? PangolinHelper.getAdId(responseContent) : "";
        // The ad's interaction type is passed as adType; a value of 4 makes the helper build the
        // app-download JSON.
        JSONObject adSimpleJson = PangolinHelper.getAdSimpleJson(10, data.getInteractionType(), null, null, null, responseContent);
        createAdapter(thirdId, resolvePrice(data), 10, adSimpleJson, responseContent);

        // The listener is attached after createAdapter, so the events it reports carry the new
        // adapter.
        fullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                LogUtil.info("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin full screen video click apk download start");
                // Download start is reported as event 5; the active, paused and installed
                // callbacks only log.
                onAdEvent(adAdapter, 5, null);
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.info("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin full screen video click apk active");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.info("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin full screen video click apk paused");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.info("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin full screen video click apk download failed");
                // A download failure is reported as event 6.
                onAdEvent(adAdapter, 6, null);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                LogUtil.info("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin full screen video click apk download finished");
                // A finished download is reported as event 7.
                onAdEvent(adAdapter, 7, null);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                LogUtil.info("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin full screen video click apk installed");
            }
        });
    }

    private Context getSlotContext() {
        Activity activity = this.adSlot.getActivityRef() == null ? null : this.adSlot.getActivityRef().get();
        // The live activity is preferred, with the application context as the fallback for the SDK
        // calls.
        return activity != null ? activity : EngineContext.getApplicationContext();
    }

    @Override
    public void onAdShow() {
        LogUtil.info("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin full screen show");
        // onAdShown runs first, then event 1 is reported for the same adapter.
        onAdShown(this.adAdapter);
        this.onAdEvent(this.adAdapter, 1, null);
    }

    @Override
    public void onAdVideoBarClick() {
        LogUtil.info("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin full screen clicked");
        onAdClicked2(this.adAdapter);
    }

    @Override
    public void onAdClose() {
        LogUtil.info("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin full screen closed");
        onAdClosed2(this.adAdapter);
    }

    @Override
    public void onVideoComplete() {
        // Completion is reported as event 4, without a log line.
        onAdEvent(this.adAdapter, 4, null);
    }

    @Override
    public void onSkippedVideo() {
        // A skip is only logged; no base-class callback is made.
        LogUtil.info("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), "PangolinFullScreenAdn", "pangolin full screen skipped");
    }
}

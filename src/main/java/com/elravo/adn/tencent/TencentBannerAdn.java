/*
 * Wraps the ad network's UnifiedBannerView as a BannerAdnBase banner and bridges its loading,
 * bidding, events and download confirmation into the engine. A bidding fetch
 * (fetchPriceFromAdBody) and a plain load (loadAd) both go through the BannnerBusinessLoader, and
 * both hand the loaded view to handleAdLoaded. handleAdLoaded stores the view and builds the
 * product adapter only once. The shared state is bannerView, adAdapter and businessLoader. The
 * loader calls back into this class for show, click and close events, and destroy() clears the
 * view and the loader.
 */
package com.elravo.adn.tencent;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.elravo.api.AdError;
import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.sdk.business.adn.BannerAdnBase;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.util.LogUtil;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import org.json.JSONObject;

public class TencentBannerAdn extends BannerAdnBase implements TencentBusinessLoader.BannnerBusinessLoader.IBannerActionListener {

    private static final String TAG = "TencentBannerAdn";
    private TencentBusinessLoader.BannnerBusinessLoader businessLoader;
    private UnifiedBannerView bannerView;

    /**
     * The helper is initialised with the slot context before the loader is built. The loader then
     * reports show, click and close back through this object as its listener.
     */
    public TencentBannerAdn(AdnInfo adnInfo, AdRequestTask requestTask) {
        super(adnInfo, requestTask);
        TencentHelper.init(getSlotContext(), adnConfig.getAdnAppKey());
        businessLoader = new TencentBusinessLoader.BannnerBusinessLoader(adSlot, adnConfig);
        businessLoader.setActionListener(this);
    }

    /**
     * Returns null when the slot holds no activity reference or the reference yields null.
     */
    private Activity getSlotActivity() {
        return adSlot.getActivityRef() != null ? adSlot.getActivityRef().get() : null;
    }

    /**
     * Falls back to the application context when no activity is available, so initialisation still
     * gets a context.
     */
    private Context getSlotContext() {
        return getSlotActivity() != null ? getSlotActivity() : EngineContext.getApplicationContext();
    }

    @Override
    public boolean canFillAdAtOnce() {
        // Becomes false after destroy(), because destroy() nulls the loader.
        return businessLoader != null && businessLoader.isAdReady();
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        super.fetchPriceFromAdBody();
        // If initialisation does not complete or the loader is gone, no price callback fires, yet
        // the method still returns true.
        if (TencentHelper.waitForInit()) {
            if (businessLoader != null) {
                businessLoader.fetchBannerPrice(getSlotActivity(), adnConfig.getAdnAppKey(), adnConfig.getPlacementId(), new TencentBusinessLoader.IBusinessLoaderPriceCallBack<UnifiedBannerView>() {
                    @Override
                    public void onRequestAd() {
                        reportAdSend();
                    }

                    @Override
                    public void onPriceCallBack(UnifiedBannerView loadedAd, int errorCode, String errorMsg) {
                        if (loadedAd != null) {
                            // The price comes from getPrice() and is tagged in RMB with empty
                            // extra fields.
                            priceInfo = new PriceInfo(getPrice(), "RMB", "", "");
                            handleAdLoaded(loadedAd);
                        } else {
                            onAdError2(new AdError(errorCode, errorMsg));
                        }
                        // Whichever priceInfo is set at this point decides between reporting a
                        // price and reporting a price error.
                        if (priceInfo != null) {
                            onPriceReceived(priceInfo);
                        } else {
                            onPriceError();
                        }
                    }
                });
            }
        }
        return true;
    }

    @Override
    public void loadAd(FetchAdListener listener) {
        super.loadAd(listener);
        // An adapter already built by a bidding fetch is reused, so no second network request is
        // sent and only verification runs.
        if (adAdapter != null) {
            verifyAd(adAdapter.getAdnProduct().getAdId());
            return;
        }
        if (TencentHelper.waitForInit() && businessLoader != null) {
            LogUtil.logForSlot("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "banner load ad send");
            businessLoader.fetchBannerAd(getSlotActivity(), adnConfig.getAdnAppKey(), adnConfig.getPlacementId(), new TencentBusinessLoader.IBusinessLoaderAdCallBack<UnifiedBannerView>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onAdLoaded(UnifiedBannerView loadedAd) {
                    handleAdLoaded(loadedAd);
                    onAdReceived(false);
                    // Falls back to an empty ad id when no adapter was set.
                    verifyAd(adAdapter != null ? adAdapter.getAdnProduct().getAdId() : "");
                }

                @Override
                public void onError(com.qq.e.comm.util.AdError errorCode) {
                    handleLoadError(errorCode);
                }
            });

        } else {
            // Reached when initialisation did not complete or destroy() has already cleared the
            // loader.
            onLoadError2(new AdError("banner ad no init"));
            LogUtil.logForSlot("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "banner not initialized");
        }
    }

    @Override
    public View view() {
        return bannerView;
    }

    @Override
    public void destroy() {
        // After this, view() returns null and canFillAdAtOnce() returns false.
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = null;
        businessLoader = null;
    }

    @Override
    protected void initAdn() {
        // Referencing the class literal makes the JVM load the SDK listener class, so an absent
        // SDK surfaces here as a class-loading error.
        UnifiedBannerADListener.class.getName();
    }

    private void handleAdLoaded(UnifiedBannerView loadedAd) {
        // The first loaded ad wins. Later calls, such as loadAd after a bidding fetch, leave
        // bannerView and the adapter unchanged.
        if (adAdapter != null) {
            return;
        }
        LogUtil.logForSlot("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "bannerAd onAdLoad");
        bannerView = loadedAd;
        // The product id stays empty when no JSON object is found on the view.
        JSONObject json = TencentHelper.findJsonObject(loadedAd, TencentHelper.placeholders12);
        String adnProductId = "";
        if (json != null) {
            adnProductId = TencentHelper.getStringField(json);
        }
        // The same type code 8 is passed to both buildAdJson and addProductAdapter, so the two
        // must stay in step.
        JSONObject adRequestId = TencentHelper.buildAdJson(8, null, null, json);
        // Width and height default to -1 when the slot has no size.
        int w = adSlot.getSize() != null ? adSlot.getSize().x : -1;
        int h = adSlot.getSize() != null ? adSlot.getSize().y : -1;
        addProductAdapter(8, adnProductId, getPrice(), w, h, adRequestId, json);
    }

    private void handleLoadError(com.qq.e.comm.util.AdError adError) {
        LogUtil.logForSlot("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "banner onError");
        // A null error produces "banner ad error: code = -1 msg = ".
        String msg = "banner ad error: code = " + (adError != null ? adError.getErrorCode() : -1) + " msg = " + (adError != null ? adError.getErrorMsg() : "");
        onLoadError2(new AdError(msg));
    }

    @Override
    public void onADShow() {
        LogUtil.logForSlot("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "banner onADShow");
        onAdShown(adAdapter);
    }

    @Override
    public void onADClick() {
        LogUtil.logForSlot("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "banner onADClick");
        onAdClicked2(adAdapter);
    }

    @Override
    public void onADClose() {
        LogUtil.logForSlot("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "banner onADClose");
        onAdClosed2(adAdapter);
    }

    @Override
    public void setDownloadConfirmListener(IDownloadConfirmListener listener) {
        // Wiring only happens once a view is loaded and confirmation is needed. The APK info
        // loader is created and started only once and then reused on later calls.
        if (bannerView != null && needDownloadConfirm()) {
            if (apkDownloader == null) {
                apkDownloader = new TencentApkInfoLoader(TencentHelper.appendResType(bannerView.getApkInfoUrl()), null);
                apkDownloader.start();
            }
            bannerView.setDownloadConfirmListener(new DownloadConfirmListener() {
                @Override
                public void onDownloadConfirm(Activity activity, int securityType, String downloadUrl, DownloadConfirmCallBack downloadConfirmCallBack) {
                    // Forwards the SDK confirm request to the caller's listener. Confirm and
                    // cancel are passed back only when the SDK supplied a callback.
                    listener.onDownloadConfirm(activity, new IDownloadConfirmCallBack() {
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

                        @Override
                        public boolean needMobileNetworkDownloadConfirm() {
                            // Both flags are fixed to false for this banner.
                            return false;
                        }

                        @Override
                        public boolean isClickCta() {
                            return false;
                        }
                    });
                }
            });
        }
    }

    @Override
    public void notifyBid(boolean win, double maxBid) {
        super.notifyBid(win, maxBid);
        if (bannerView != null) {
            if (win) {
                LogUtil.debug("Noah-Core", TAG, "tencent bidding win, price: " + maxBid);
                // The bid is truncated to an int, so 12.9 is sent as 12.
                bannerView.sendWinNotification((int) maxBid);
            } else {
                LogUtil.debug("Noah-Core", TAG, "tencent bidding loss");
                // A loss always sends the same fixed arguments (-1, 1, ""), whatever maxBid was.
                bannerView.sendLossNotification(-1, 1, "");
            }
        }

    }
}

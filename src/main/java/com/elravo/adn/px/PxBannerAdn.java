/*
 * Adapts a third-party banner SDK to the engine's BannerAdnBase through PxBusinessLoader. The
 * constructor starts SDK initialization with a configured token and registers this class for the
 * loader's show and click callbacks. A banner arrives by one of two paths: fetchPriceFromAdBody
 * for bidding, or loadAd for a plain load. Both paths end in onBannerLoaded, which keeps the
 * container and SDK banner and registers the product adapter only once. destroy drops the loader,
 * after which canFillAdAtOnce is false and loading fails.
 */
package com.elravo.adn.px;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.AdError;
import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.sdk.business.adn.BannerAdnBase;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.util.LogUtil;
import com.pexin.family.client.PxBanner;
import com.pexin.family.client.PxBannerListener;
import com.pexin.family.client.PxDLConfirmCallback;
import com.pexin.family.client.PxDLInfoListener;
import com.pexin.family.client.PxError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PxBannerAdn extends BannerAdnBase implements PxBusinessLoader.BannnerBusinessLoader.IBannerActionListener {
    private static final String TAG = "PxBannerAdn";

    private PxBanner pxBanner;
    private PxBusinessLoader.BannnerBusinessLoader bannerLoader;
    private ViewGroup bannerContainer;

    public PxBannerAdn(AdnInfo mAdnInfo, AdRequestTask adRequestTask) {
        super(mAdnInfo, adRequestTask);
        // Looks up the token by SDK name, adn id and key, and uses the given default when the
        // config has no value.
        String token = adRequestTask.getAdEngine().getConfig().getAdnConfigValue(adnConfig.getSdkName(), adnConfig.getAdnId(), "sdk_px_token", "PX_TOKEN_PLACEHOLDER");
        // Initialization starts here; both fetch paths later check PxHelper.awaitInit before
        // requesting.
        PxHelper.initSdk(adRequestTask.getActivityRef(), adRequestTask.getAdEngine().getSdkConfig().getOaid(), token);
        bannerLoader = new PxBusinessLoader.BannnerBusinessLoader(adSlot, adnConfig);
        bannerLoader.setActionListener(this);
    }

    /**
     * Returns -1 when the slot has no size; this value goes to addProductAdapter as the width, and
     * getSlotHeight does the same for height.
     */
    private int getSlotWidth() {
        return adSlot.getSize() != null ? adSlot.getSize().x : -1;
    }

    private int getSlotHeight() {
        return adSlot.getSize() != null ? adSlot.getSize().y : -1;
    }

    private Activity getSlotActivity() {
        return adSlot.getActivityRef() != null ? adSlot.getActivityRef().get() : null;
    }

    @Override
    protected void initAdn() {
        // Referencing the SDK listener class forces it to load, so this step fails when those SDK
        // classes are absent.
        PxBannerListener.class.getName();
    }

    @Override
    public boolean canFillAdAtOnce() {
        return bannerLoader != null && bannerLoader.isAdReady();
    }

    @Override
    public View view() {
        return bannerContainer;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        super.fetchPriceFromAdBody();
        if (bannerLoader != null) {
            // Every branch returns true; failures are reported through onPriceError, not through
            // the return value.
            if (!PxHelper.awaitInit()) {
                onPriceError();
                return true;
            }
            Activity activity = getSlotActivity();
            if (activity == null) {
                onPriceError();
                return true;
            }
            bannerLoader.fetchBannerPrice(activity, adnConfig.getPlacementId(), new PxBusinessLoader.IBusinessLoaderPriceCallBack<ViewGroup>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(ViewGroup bannerView, int errorCode, String msg) {
                    // A non-null view sets an RMB price and registers the banner. A null view
                    // reports an ad error, and onPriceError fires only if priceInfo is still null.
                    if (bannerView != null) {
                        priceInfo = new PriceInfo(getPrice(), "RMB", "", "");
                        onBannerLoaded(bannerView);
                    } else {
                        onAdError2(new AdError(errorCode, msg));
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
        if (adAdapter != null) {//已经加载过，无需重新加载
            verifyAd("");
            return;
        }

        WeakReference<Activity> activityWeakReference = adSlot.getActivityRef();
        Activity activity = getSlotActivity();
        // The check covers the weak reference itself, not the Activity it holds, which is passed
        // on as is.
        if (activityWeakReference == null || bannerLoader == null) {
            onLoadError2(new AdError("banner ad activity is null"));
            return;
        }

        // The request is sent only when awaitInit reports the SDK ready; otherwise the load fails
        // with a no-init error.
        if (PxHelper.awaitInit()) {
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"banner load ad send"});
            bannerLoader.fetchBannerAd(activity, adnConfig.getPlacementId(), new PxBusinessLoader.IBusinessLoaderAdCallBack<ViewGroup>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onAdLoaded(ViewGroup bannerView) {
                    // onBannerLoaded runs first so the adapter exists before onAdReceived and
                    // verifyAd use it.
                    onBannerLoaded(bannerView);
                    onAdReceived(false);
                    verifyAd("");
                }

                @Override
                public void onError(PxError pxError) {
                    LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"banner onError"});
                    // A null SDK error yields code -1 and an empty message.
                    onLoadError2(new AdError("banner ad error: code = " + (pxError != null ? pxError.getErrorCode() : -1) + " msg = " + (pxError != null ? pxError.getErrorMessage() : "")));
                }
            });
        } else {
            onLoadError2(new AdError("banner ad no init"));
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"banner is not initialized"});
        }
    }

    @Override
    public void destroy() {
        // Nulling the loader makes canFillAdAtOnce false and makes later loadAd calls fail.
        // bannerContainer and pxBanner are left as they are.
        if (bannerLoader != null) {
            bannerLoader.destroy();
            bannerLoader = null;
        }
    }

    @Override
    public void onAdPresented() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"banner onADShow"});
        // Called through the action listener set in the constructor. It reports against adAdapter,
        // which stays null until a banner has been registered; onClicked works the same way.
        onAdShown(adAdapter);
    }

    @Override
    public void onClicked() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"banner onADClick"});
        onAdClicked2(adAdapter);
    }

    @Override
    public void setDownloadConfirmListener(final IDownloadConfirmListener listener) {
        // Acts only after a banner has loaded, because pxBanner is set in onBannerLoaded. The APK
        // info fetcher is created and started once, then reused on later calls.
        if (pxBanner != null && needDownloadConfirm()) {
            if (apkDownloader == null) {
                apkDownloader = new PxDownloadApkInfoFetcher(pxBanner);
                apkDownloader.fetchInfo();
            }

            pxBanner.setDLInfoListener(new PxDLInfoListener() {
                public void onDownloadConfirm(Context context, final PxDLConfirmCallback callback) {
                    // Forwards confirm and cancel to the SDK callback when it is non-null; both
                    // flags always report false.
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

    private void onBannerLoaded(ViewGroup container) {
        // The adAdapter check registers only the first banner, so a banner arriving on the second
        // fetch path is ignored.
        if (adAdapter == null && container != null) {
            bannerContainer = container;
            pxBanner = bannerLoader.getPxBanner();
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"banner onAdLoad"});
            // The adapter is registered with product type 8, an empty id, an empty JSON response,
            // the current price and the slot size, which is -1 on each side when unset.
            String nativeExpressId = "";
            JSONObject originResponseInfo = new JSONObject();
            // 8 is the banner product type
            addProductAdapter(8, nativeExpressId, getPrice(), getSlotWidth(), getSlotHeight(), originResponseInfo, null);
        }
    }
}

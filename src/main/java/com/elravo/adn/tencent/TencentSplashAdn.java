/*
 * Adapts the Tencent splash SDK to SplashAdnBase. It follows the same price-or-load flow as the
 * other adapters, but every SDK request needs a live Activity. The first ad loaded becomes the
 * adapter in handleAdLoaded. The SDK callbacks then maintain several pieces of state.
 * expireTimestamp gates readiness. remainingTime and clicked decide which event a dismissal
 * reports. dismissed lets only the first dismissal count. show places the ad into the caller's
 * container, inside one of two wrapper views.
 */
package com.elravo.adn.tencent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.AdError;
import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.SplashAdnBase;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.ui.AdendaSplashView;
import com.elravo.sdk.ui.SplashContainerView;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtils2;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.HashMap;

import org.json.JSONObject;

public class TencentSplashAdn extends SplashAdnBase implements TencentBusinessLoader.SplashBusinessLoader.ISplashActionListener {

    private static final String LOG_TAG = "TencentSplashAdn";
    private SplashAD splashAd;
    /**
     * Set by the first click, whether it comes from the delayed landing-page view or from the SDK.
     * It stops a second click report and suppresses the dismiss event.
     */
    private boolean clicked;
    /**
     * Guards onADDismissed so that only its first call reports an event.
     */
    private boolean dismissed;

    /**
     * Stays at 0 until the SDK reports an expiry, so isReadyForShowImpl is false before then.
     */
    private long expireTimestamp = 0;

    /**
     * Holds the last countdown from onADTick. Its starting value means that a dismissal before any
     * tick is handled as if plenty of time remained.
     */
    private long remainingTime = Long.MAX_VALUE;
    private TencentBusinessLoader.SplashBusinessLoader businessLoader;

    /**
     * Initialises the SDK before the loader is built, so later waitForInit checks can pass. This
     * instance is registered for the loader's splash callbacks.
     */
    public TencentSplashAdn(AdnInfo adnInfo, AdRequestTask adRequestTask) {
        super(adnInfo, adRequestTask);

        TencentHelper.init(getSlotContext(), adnConfig.getAppKey());
        businessLoader = new TencentBusinessLoader.SplashBusinessLoader(adSlot, adnConfig);
        businessLoader.setActionListener(this);
    }

    private Activity getSlotActivity() {
        return adSlot.getActivityRef() == null ? null : adSlot.getActivityRef().get();
    }

    /**
     * The Activity is used when available, otherwise the application context.
     */
    private Context getSlotContext() {
        return getSlotActivity() != null ? getSlotActivity() : EngineContext.getApplicationContext();
    }

    /**
     * When the slot has a level map for this adn and placement, the price comes only from that
     * map, keyed by the ad's ECPM level. A level mapped to 150 gives 150.0. A level missing from
     * the map gives -1, without falling back to the configured price.
     */
    private double resolvePrice(SplashAD splashAd) {
        if (adSlot.getEcpmLevelManager() != null) {
            HashMap<String, Integer> ecpmLevelMap = adSlot.getEcpmLevelManager().getEcpmLevelMap(adnConfig.getAdnId(), adnConfig.getPlacementId());
            if (ecpmLevelMap != null) {
                String ecpmLevel = splashAd.getECPMLevel();
                Object object = ecpmLevelMap.get(ecpmLevel);
                return object != null ? ((Number) object).doubleValue() : -1;
            }
        }

        return getPrice() > 0 ? getPrice() : getRealTimePrice(splashAd);
    }

    /**
     * The ECPM level string is parsed as a double. Any parse failure, or any object that is not a
     * SplashAD, gives -1.
     */
    @Override
    protected double getOriginPrice(Object adObject) {
        if (adObject instanceof SplashAD) {
            return StringUtils2.parseDouble(((SplashAD) adObject).getECPMLevel(), -1);
        }
        return -1;
    }

    @Override
    public boolean canFillAdAtOnce() {
        return businessLoader != null && businessLoader.isAdReady();
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        super.fetchPriceFromAdBody();
        if (TencentHelper.waitForInit() && businessLoader != null) {
            Activity activity = getSlotActivity();
            // The splash SDK needs an Activity. Without one, a price error is reported and no
            // request is sent. Like the other path, this still returns true.
            if (activity == null) {
                onPriceError();
                return true;
            }
            businessLoader.fetchSplashPrice(activity, adnConfig.getAppKey(), adnConfig.getPlacementId(),
                    new TencentBusinessLoader.IBusinessLoaderPriceCallBack<SplashAD>() {
                        @Override
                        public void onRequestAd() {
                            reportAdSend();
                        }

                        @Override
                        public void onPriceCallBack(SplashAD ad, int code, String message) {
                            // A price of 0 or below, including -1 from a missing map entry,
                            // creates no PriceInfo. The ad is still stored. priceInfo is not reset
                            // here.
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
            LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"splash load splash ad."});
            Activity activity = getSlotActivity();
            if (activity != null && businessLoader != null) {
                // fetchPriceFromServer() is passed straight to the loader as its boolean argument.
                businessLoader.fetchSplashAd(activity, adnConfig.getAppKey(), adnConfig.getPlacementId(), fetchPriceFromServer(),
                        new TencentBusinessLoader.IBusinessLoaderAdCallBack<SplashAD>() {
                            @Override
                            public void onRequestAd() {
                                reportAdSend();
                            }

                            @Override
                            public void onAdLoaded(SplashAD ad) {
                                // The adapter must exist before verifyAd. If no adapter is
                                // present, an empty asset id is verified.
                                handleAdLoaded(ad);
                                onAdReceived(false);
                                verifyAd(adAdapter != null ? adAdapter.getAdnProduct().getAssetId() : "");
                            }

                            @Override
                            public void onError(com.qq.e.comm.util.AdError error) {
                                String errorMsg = "splash ad error: code = " + (error != null ? error.getErrorCode() : -1) + " msg = " + (error != null ? error.getErrorMsg() : "");
                                onLoadError2(new AdError(errorMsg));
                                LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"splash onError code = " + (error != null ? error.getErrorCode() : -1) + " message = " + (error != null ? error.getErrorMsg() : "")});
                            }
                        });
            } else {
                AdError error = new AdError("splash ad activity is null");
                onLoadError2(error);
                LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"splash activity is null"});
            }
        } else {
            AdError error = new AdError("splash ad no init");
            onLoadError2(error);
            LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"splash is not initialized"});
        }
    }

    @Override
    public void show(ViewGroup container) {
        if (splashAd != null && getSlotActivity() != null && adAdapter != null) {
            container.removeAllViews();
            // 配置了落地页跳转延迟时使用 AdendaSplashView
            if (adSlot.getRequestInfo().forwardLandPageDelay > 0) {
                // The delay comes from the request info. The callback marks the show when the view
                // attaches and reports clicks directly, setting clicked so that a later SDK
                // onADClick is not counted twice.
                AdendaSplashView splashView = new AdendaSplashView(getSlotActivity(), adSlot.getRequestInfo().forwardLandPageDelay, new AdendaSplashView.Callback() {
                    @Override
                    public void onAttachShow() {
                        if (adAdapter != null) {
                            adAdapter.onShowFromSdk();
                        }
                    }

                    @Override
                    public View getSkipView(ViewGroup parent) {
                        if (parent.getChildCount() > 0) {
                            ViewGroup group = (ViewGroup) parent.getChildAt(0);
                            if (group != null && group.getChildCount() >= 2) {
                                return group.getChildAt(1);
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onClick() {
                        clicked = true;
                        onAdClicked2(adAdapter);
                    }
                });
                container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                splashAd.showAd(splashView);
            } else {
                // Without a delay, a plain container view only marks the show when it attaches.
                // Clicks then come through onADClick.
                SplashContainerView splashView = new SplashContainerView(getSlotActivity(), new SplashContainerView.AttachCallback() {
                    @Override
                    public void onAttachShow() {
                        if (adAdapter != null) {
                            adAdapter.onShowFromSdk();
                        }
                    }
                });
                container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                splashAd.showAd(splashView);
            }
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    protected void initAdn() {
        // 仅引用监听类，无其他逻辑
        Class<?> c = SplashADListener.class;
        String name = c.getName();
    }

    /**
     * The ad counts as ready only before the expiry time given by onADExpireTimestamp, compared
     * with elapsedRealtime.
     */
    @Override
    public boolean isReadyForShowImpl() {
        return adAdapter != null && SystemClock.elapsedRealtime() < expireTimestamp;
    }

    @Override
    public void onADExpireTimestamp(long expireTimestamp) {
        this.expireTimestamp = expireTimestamp;
    }

    @Override
    public void onADDismissed() {
        LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"splash dismissed"});
        if (dismissed) {
            return;
        }
        dismissed = true;

        if (clicked) {
            return;
        }
        if (remainingTime < 1000) {
            onAdEvent(adAdapter, 11, null);
        } else {
            onAdEvent(adAdapter, 10, null);
        }
    }

    @Override
    public void onADExpose() {
        LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"splash onADExposure"});
    }

    @Override
    public void onADPresent() {
        LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"splash show"});
        onAdShown(adAdapter);
    }

    @Override
    public void onADClick() {
        LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"splash clicked"});
        if (!clicked) {
            clicked = true;
            onAdClicked2(adAdapter);
        }
    }

    @Override
    public void onADTick(long l) {
        remainingTime = l;
        LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"splash onADTick"});
    }

    @Override
    public void setDownloadConfirmListener(final IDownloadConfirmListener mConfirmListener) {
        if (splashAd != null && needDownloadConfirm()) {
            if (apkDownloader == null) {
                apkDownloader = new TencentApkInfoLoader(TencentHelper.buildApkInfoUrl(splashAd.getApkInfoUrl()), null);
                apkDownloader.fetchIfNeeded();
            }
            splashAd.setDownloadConfirmListener(new DownloadConfirmListener() {
                @Override
                public void onDownloadConfirm(Activity activity, int securityType, String downloadUrl, final DownloadConfirmCallBack downloadConfirmCallBack) {
                    // The SDK's security type and URL are dropped. Both queries answer false, and
                    // confirm or cancel reach the SDK only if it gave a callback.
                    mConfirmListener.onDownloadConfirm(activity, new IDownloadConfirmCallBack() {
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

    /**
     * Keeps only the first ad. A missing template leaves the creative id empty. The adapter is
     * built together with the logo bitmap decoded from the "tencent_ad_logo" drawable.
     */
    private void handleAdLoaded(SplashAD splashAD) {
        if (adAdapter != null) {
            return;
        }
        LogUtil.logAd("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), LOG_TAG, new String[]{"splash loaded"});
        splashAd = splashAD;

        JSONObject templateObj = TencentHelper.findJsonObject(splashAD, TencentHelper.placeholders5);
        String creativeId = templateObj != null ? TencentHelper.getStringField(templateObj) : "";

        final JSONObject response = TencentHelper.buildAdJson(7, null, null, templateObj);

        Bitmap adLogo = BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(context, "tencent_ad_logo"));
        createAdapterWithBitmap(creativeId, resolvePrice(splashAD), 7, adLogo, response, templateObj, false, -1);
    }

    @Override
    public void notifyBid(boolean isWin, double price) {
        super.notifyBid(isWin, price);

        if (splashAd != null) {
            if (isWin) {
                LogUtil.logTag("Noah-Core", LOG_TAG, "tencent bidding win, price: " + price);
                splashAd.sendWinNotification((int) price);
            } else {
                LogUtil.logTag("Noah-Core", LOG_TAG, "tencent bidding loss");
                splashAd.sendLossNotification(-1, 1, "");
            }
        }
    }
}

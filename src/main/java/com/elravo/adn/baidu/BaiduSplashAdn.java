/*
 * Adapts a Baidu splash ad to the SplashAdnBase flow. The constructor starts the Baidu SDK and
 * makes this instance the SplashBusinessLoader's action listener, so presentation, click, dismiss
 * and skip events arrive in the callbacks at the end. Both fetchPriceFromAdBody and loadAd pass
 * the returned SplashAd to handleAdLoaded, which stores it and builds adAdapter with a Baidu logo
 * bitmap just once. The price is the configured getPrice when it is positive, and otherwise a
 * real-time price taken from the ad. show mounts a full-size AttachShowView in the caller's
 * container and has Baidu render the splash into it.
 */
package com.elravo.adn.baidu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashAdListener;
import com.elravo.api.AdError;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.SplashAdnBase;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.ui.AttachShowView;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.ParseUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BaiduSplashAdn extends SplashAdnBase
        implements BaiduBusinessLoader.SplashBusinessLoader.ISplashActionListener {

    private static final String TAG = "BaiduSplashAdn";
    /**
     * Set on the first click and never cleared, so only one click per instance reaches
     * notifyAdClicked.
     */
    private  boolean clicked;

    private SplashAd splashAd;
    private BaiduBusinessLoader.SplashBusinessLoader splashLoader;

    public BaiduSplashAdn(AdnInfo adnInfo, AdRequestTask adLoaderManager) {
        super(adnInfo, adLoaderManager);
        BaiduHelper.initSdk(adLoaderManager.getActivityRef(), adnConfig.getAdnAppKey(), adnConfig.getAppName());

        splashLoader = new BaiduBusinessLoader.SplashBusinessLoader(adSlot, adnConfig);
        splashLoader.setActionListener(this);
    }

    @Override
    public void destroy() {
        // Unlike the rewarded adapter, this destroys the Baidu ad itself rather than only dropping
        // the reference; the local copy means destroy is called on the same object the null check
        // saw.
        SplashAd ad = splashAd;
        if (ad != null) {
            ad.destroy();
            splashAd = null;
        }
        splashLoader = null;
    }

    @Override
    public void show(ViewGroup adContainer) {
        if (splashAd != null && adAdapter != null) {
            // The adapter's show notice waits for the wrapper view's onAttachShow callback instead
            // of firing at once, and it rechecks adAdapter because the callback runs later.
            AttachShowView splashView = new AttachShowView(context, new AttachShowView.AttachShowListener() {
                @Override
                public void onAttachShow() {
                    if (adAdapter != null) {
                        adAdapter.onShowFromSdk();
                    }
                }
            });
            // MATCH_PARENT on both axes makes the wrapper fill the container before Baidu draws
            // the splash into it.
            adContainer.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            splashAd.show(splashView);
        }
    }

    @Override
    protected void initAdn() {

        // 加载BaiduAdnLoader时，预加载百度的Adapter类
        SplashAdListener.class.getName();
    }

    @Override
    public boolean isReadyForShowImpl() {
        // Only the adapter is checked here; show still does nothing if splashAd is null.
        return adAdapter != null;
    }

    @Override
    public boolean canFillAdAtOnce() {
        BaiduBusinessLoader.SplashBusinessLoader loader = splashLoader;
        return loader != null && loader.isAdReady();
    }

    private Activity findActivity() {
        WeakReference<Activity> adInfoActivityWeakReference = adSlot.getActivityRef();
        if (adInfoActivityWeakReference != null) {
            Activity activity = adInfoActivityWeakReference.get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    /**
     * A positive configured price wins; for example, with getPrice at 0 the value comes from
     * getRealTimePrice for this ad instead.
     */
    private double resolvePrice(SplashAd splashAd) {
        if (getPrice() > 0) {
            return getPrice();
        }

        return getRealTimePrice(splashAd);
    }

    @Override
    protected double getOriginPrice(Object ad) {
        // The value -1 is returned for any object that is not a SplashAd and is the default passed
        // to ParseUtil.parseDouble for the ECPM level string; a level of "1500" gives 1500.0.
        double ecpmLevel = -1d;
        if (ad instanceof SplashAd) {
            ecpmLevel = ParseUtil.parseDouble(((SplashAd) ad).getECPMLevel(), -1d);
        }

        return ecpmLevel;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        super.fetchPriceFromAdBody();
        // Without a loader or an activity, nothing is requested and no price callback fires from
        // here, yet true is still returned.
        if (splashLoader != null && findActivity() != null) {
            splashLoader.fetchSplashPrice(findActivity(), adnConfig.getPlacementId(), new BaiduBusinessLoader.IBusinessLoaderPriceCallBack<SplashAd>() {
                @Override
                public void onRequestAd() {
                    // 百度 IBusinessLoaderPriceCallBack 上报 SendAd
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(SplashAd splashAd, int errorCode, String errorMsg) {
                    if (splashAd != null) {
                        double price = resolvePrice(splashAd);
                        // priceInfo is set only for a positive price. With 0 or -1 it keeps any
                        // earlier value, and if that value is null the callback ends in
                        // onPriceError even though the ad was stored.
                        if (price > 0) {
                            priceInfo = new PriceInfo(price, "RMB", "", "");
                        }

                        handleAdLoaded(splashAd);
                    } else {
                        // Sent only when no ad came back, with whatever code and message came
                        // back.
                        reportAdError(new AdError(errorCode, errorMsg));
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
            verifyAd("");
            return;
        }
        if (splashLoader != null && findActivity() != null) {
            splashLoader.fetchSplashAd(findActivity(), adnConfig.getPlacementId(), new BaiduBusinessLoader.IBusinessLoaderAdCallBack<SplashAd>() {
                @Override
                public void onRequestAd() {
                    // 百度 IBusinessLoaderAdCallBack 上报 SendAd
                    reportAdSend();
                }

                @Override
                public void onAdLoaded(SplashAd splashAd) {
                    // handleAdLoaded ignores this ad if pricing already built an adapter;
                    // onAdReceived and verifyAd still run.
                    handleAdLoaded(splashAd);
                    onAdReceived(false);
                    verifyAd("");
                }

                @Override
                public void onError(String s) {
                    onAdLoadError(new AdError("splash ad error: " + s));
                    LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onAdError", s);
                }
            });
        } else {
            // A missing loader or activity is reported as a load error at once, so the load path
            // always ends in a callback.
            onAdLoadError(new AdError("splash ad error: loader or activity unavailable"));
        }
    }

    /**
     * The first ad from either path wins and later calls return early. The logo is decoded from
     * the drawable named noah_sdk_baidu_ad_logo, and the ad id comes from the JSON at
     * BaiduHelper.AD_PROD_PATH_COPY, staying empty if none is found. The constant 7, a null
     * argument, false and -1L are handed to createAdapterWithBitmap unchanged.
     */
    private void handleAdLoaded(SplashAd splashAd) {
        if (adAdapter != null) {
            return;
        }
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onAdLoaded");
        this.splashAd = splashAd;

        Bitmap logo;
        logo = BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(context, "noah_sdk_baidu_ad_logo"));

        JSONObject adData = BaiduHelper.getJsonObject(splashAd, BaiduHelper.AD_PROD_PATH_COPY);
        String adId = "";
        if (adData != null) {
            adId = BaiduHelper.getJsonId(adData);
        }

        createAdapterWithBitmap(adId, getPrice(), 7, logo, null, adData, false, -1L);
    }

    @Override
    public void onAdPresent() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(),TAG, "onAdPresent");
        // Presentation marks the ad as shown, while dismiss and skip below are forwarded as event
        // codes 11 and 10.
        onAdShown(adAdapter);
    }

    @Override
    public void onAdClick() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(),TAG, "onAdClicked");

        if (!clicked){
            clicked = true;
            notifyAdClicked(adAdapter);
        }

    }

    @Override
    public void onAdDismissed() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(),TAG, "onAdDismissed");
        onAdEvent(adAdapter, 11, null);
    }


    @Override
    public void onAdSkip() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(),TAG, "onAdSkip");
        onAdEvent(adAdapter, 10, null);
    }

}

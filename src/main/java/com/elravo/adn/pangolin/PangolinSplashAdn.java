/*
 * Wraps a Pangolin SDK splash ad in SplashAdnBase. The constructor initializes PangolinHelper and
 * a splash loader. Then fetchPriceFromAdBody or loadAd requests a TTSplashAd, with the render mode
 * read from the slot config. Both paths pass the ad to handleLoadedAd, which stores it, attaches
 * this object as its interaction listener and builds adAdapter once, with a bundled logo bitmap.
 * show(ViewGroup) later wraps the SDK's splash view in a container that reports the show when
 * attached. The clickHandled flag is shared between that container and onAdClicked.
 */
package com.elravo.adn.pangolin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.SplashAdnBase;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.ui.AttachShowView;
import com.elravo.sdk.ui.DelayLandPageView;
import com.elravo.sdk.util.DisplayUtil;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;

import java.util.Map;

import org.json.JSONObject;

public class PangolinSplashAdn extends SplashAdnBase implements TTSplashAd.AdInteractionListener {

    private static final String TAG = "PangolinSplashAdn";
    private PangolinBusinessLoader.SplashBusinessLoader splashLoader;
    private TTSplashAd splashAd;
    /**
     * Set by whichever click path runs first, DelayLandPageView.onClick or onAdClicked. Once it is
     * true, onAdClicked stops forwarding, and nothing resets it.
     */
    private boolean clickHandled;

    public PangolinSplashAdn(AdnInfo adnInfo, AdRequestTask adRequestTask) {
        super(adnInfo, adRequestTask);
        // Location and extra-data settings come from the engine's SDK config, so
        // PangolinHelper.init receives them with the app key and name before the loader is built.
        boolean userLocation = adSlot.getAdEngine().getSdkConfig().useLocation();
        String extraData = adSlot.getAdEngine().getSdkConfig().getExtraDataString();
        PangolinHelper.init(adnConfig.getAdnAppKey(), adnConfig.getAppName(), userLocation, extraData);
        splashLoader = new PangolinBusinessLoader.SplashBusinessLoader(adSlot, adnConfig);
    }

    @Override
    public void destroy() {
        // Only the loader is dropped; splashAd and adAdapter are kept for a pending show.
        splashLoader = null;
    }

    @Override
    public void show(ViewGroup viewGroup) {
        // Does nothing unless handleLoadedAd has stored both the ad and the adapter.
        if (splashAd != null && adAdapter != null) {
            DisplayUtil.prepareShow();
            // The host is cleared so the splash wrapper becomes its only child.
            viewGroup.removeAllViews();
            // A positive forwardLandPageDelay selects DelayLandPageView; zero or a negative value
            // uses a plain AttachShowView.
            if (adSlot.getRequestInfo().forwardLandPageDelay > 0) {
                DelayLandPageView view = new DelayLandPageView(getSlotContext(), adSlot.getRequestInfo().forwardLandPageDelay, new DelayLandPageView.ViewCallback() {
                    @Override
                    public void onAttachShow() {
                        if (adAdapter != null) {
                            // The show is reported when the wrapper is attached, not when show()
                            // is called.
                            adAdapter.onShowFromSdk();
                        }
                    }

                    @Override
                    public View getSkipView(ViewGroup view) {
                        // The skip button is looked up inside the given view by the SDK layout's
                        // resource name.
                        return view.findViewById(ResUtil.getId(context, "tt_splash_skip_btn"));
                    }

                    @Override
                    public void onClick() {
                        // Setting the flag here keeps onAdClicked from forwarding the same tap
                        // again.
                        clickHandled = true;
                        onAdClicked2(adAdapter);
                    }
                });

                // The SDK view fills the wrapper, and the wrapper fills the host.
                view.addView(splashAd.getSplashView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                viewGroup.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                AttachShowView container = new AttachShowView(getSlotContext(), new AttachShowView.AttachListener() {
                    @Override
                    public void onAttachShow() {
                        if (adAdapter != null) {
                            adAdapter.onShowFromSdk();
                        }
                    }
                });
                container.addView(splashAd.getSplashView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                viewGroup.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    protected void initAdn() {
        // Referencing the class literal makes the JVM resolve the SDK listener class; if that
        // class cannot be loaded, a NoClassDefFoundError is raised here.
        TTAdNative.SplashAdListener.class.getName();
    }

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
     * Reads the per-slot, per-ADN integer hcsdk_splash_render_type. Only 1 means express
     * rendering; the default of -1 and every other value mean not express.
     */
    private boolean isExpressRender() {
        int splashRenderType = adSlot.getAdEngine().getConfig().getIntConfig(adSlot.getSlotKey(), adnConfig.getAdnId(), "hcsdk_splash_render_type", -1);
        return splashRenderType == 1;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        // The base result is ignored, and this method returns true whether or not a request is
        // made.
        super.fetchPriceFromAdBody();
        if (PangolinHelper.checkInit() && splashLoader != null) {
            splashLoader.fetchSplashPrice(getSlotContext(), isExpressRender(), adnConfig.getPlacementId(), new PangolinBusinessLoader.IBusinessLoaderPriceCallBack<TTSplashAd>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(TTSplashAd ad, int code, String msg) {
                    // A returned ad is priced and also stored, so a later loadAd reuses it. A null
                    // ad reports the SDK's code and message as an ad error.
                    if (ad != null) {
                        double resolvePrice = resolvePrice(ad);
                        // Only a positive price replaces priceInfo; 0 or -1 leaves the field as it
                        // was.
                        if (resolvePrice > 0) {
                            priceInfo = new PriceInfo(resolvePrice, "RMB", "", "");
                        }
                        handleLoadedAd(ad);
                    } else {
                        onAdError2(new AdError(code, msg));
                    }
                    // priceInfo is a base-class field, so its value from before this callback also
                    // decides which signal is sent.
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
        // An ad already cached by the bidding path is verified without a new request.
        if (adAdapter != null) {
            verifyAd(adAdapter.getAdnProduct().getCreativeType());
            return;
        }

        if (PangolinHelper.checkInit() && splashLoader != null) {
            // Unlike the price path, this request also passes fetchPriceFromServer().
            splashLoader.fetchSplashAd(getSlotContext(), isExpressRender(), adnConfig.getPlacementId(), fetchPriceFromServer(), new PangolinBusinessLoader.IBusinessLoaderAdCallBack<TTSplashAd>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onAdLoaded(TTSplashAd ad) {
                    // handleLoadedAd must build adAdapter before verifyAd can read its creative
                    // type; if no adapter exists, verifyAd gets an empty string.
                    handleLoadedAd(ad);
                    onAdReceived(false);
                    verifyAd(adAdapter != null ? adAdapter.getAdnProduct().getCreativeType() : "");
                }

                @Override
                public void onError(int code, String msg) {
                    LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin splash onError code = " + code + " message = " + msg);
                    onLoadError2(new AdError("splash ad error : code = " + code + " msg = " + msg));
                }
            });
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin load splash ad.");
        } else {
            // The error text is the same whether the SDK is uninitialized or the loader was
            // destroyed.
            onLoadError2(new AdError("splash ad no support"));
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin splash is not initialized");
        }
    }

    @Override
    public boolean isReadyForShowImpl() {
        return (adAdapter != null);
    }

    @Override
    public boolean canFillAdAtOnce() {
        return splashLoader != null && splashLoader.isAdReady();
    }

    /**
     * A positive getPrice() wins without reading the ad; for example, 8 returns 8, while 0 or a
     * negative value defers to getRealTimePrice.
     */
    private double resolvePrice(TTSplashAd splashAd) {
        if (getPrice() > 0) {
            return getPrice();
        }
        return getRealTimePrice(splashAd);
    }

    @Override
    protected double getOriginPrice(Object creativeObject) {
        // Only an Integer under "price" counts; any other type, a null map or an object that is
        // not a splash ad gives -1.
        if (creativeObject instanceof TTSplashAd) {
            Map<String, Object> map = ((TTSplashAd) creativeObject).getMediaExtraInfo();
            if (map != null) {
                Object price = map.get("price");
                if (price instanceof Integer) {
                    return (Integer) price;
                }
            }
        }
        return -1;
    }

    /**
     * Once adAdapter exists, later ads are ignored, so the first ad handled is the one shown.
     */
    private void handleLoadedAd(TTSplashAd ad) {
        if (adAdapter != null) {
            return;
        }

        // A null ad becomes a load error and no adapter is created.
        if (ad == null) {
            onLoadError2(new AdError("splash ad response is empty"));
            return;
        }

        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin splash loaded");
        this.splashAd = ad;
        splashAd.setSplashInteractionListener(this);
        // With custom rendering requested, the SDK countdown is turned off, and the same flag is
        // passed to the adapter.
        final boolean isCustomRenderSplashAd = adSlot.getRequestInfo().useCustomRenderSplashAd;
        if (isCustomRenderSplashAd) {
            splashAd.setNotAllowSdkCountdown();
        }
        JSONObject creativeObj = PangolinHelper.getResponseContent(splashAd, PangolinHelper.creativeInfoPath);
        String adId = creativeObj != null ? PangolinHelper.getAdId(creativeObj) : "";
        JSONObject extraObj = PangolinHelper.getAdSimpleJson(7, ad.getInteractionType(), null, null, null, creativeObj);
        // The logo is decoded from the bundled drawable noah_pangolin_logo using the base-class
        // context.
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(context, "noah_pangolin_logo"));
        createAdapterWithBitmap(adId, resolvePrice(ad), 7, logo, extraObj, creativeObj, isCustomRenderSplashAd, -1);
    }

    @Override
    public void onAdClicked(View view, int type) {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin splash clicked");
        // Forwards only the first click that reaches either path, so a tap already handled by
        // DelayLandPageView is not reported again.
        if (!clickHandled) {
            clickHandled = true;
            onAdClicked2(adAdapter);
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin splash show");
        // The show is reported to the base class here, apart from the adapter notice sent when the
        // wrapper attaches.
        onAdShown(adAdapter);
    }

    @Override
    public void onAdSkip() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin splash skip");
        // A skip is reported as event code 10 and not through a close callback.
        onAdEvent(adAdapter, 10, null);
    }

    @Override
    public void onAdTimeOver() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "pangolin splash time over");
        // The countdown running out is reported as event code 11.
        onAdEvent(adAdapter, 11, null);
    }
}

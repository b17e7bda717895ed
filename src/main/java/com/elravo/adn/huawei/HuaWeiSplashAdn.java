/*
 * Adapts Huawei splash ads to the engine's SplashAdnBase lifecycle and also serves as the splash
 * loader's action listener. The constructor initialises the SDK, creates the SplashBusinessLoader
 * and registers itself for show, click and dismiss callbacks. fetchPriceFromAdBody or loadAd
 * request a SplashView through the loader; onSplashLoaded keeps the first non-null one and creates
 * adAdapter with a logo bitmap. show(container) wraps that view in an AttachShowContainer whose
 * onAttachShow callback reports the impression. destroy() releases the loader and the view.
 */
package com.elravo.adn.huawei;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.huawei.hms.ads.splash.SplashView;
import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.SplashAdnBase;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.ui.AttachShowContainer;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;

import org.json.JSONObject;

public class HuaWeiSplashAdn extends SplashAdnBase
        implements HuaWeiBusinessLoader.SplashBusinessLoader.IActionListener {

    private static final String TAG = "HuaWeiSplashAdn";
    private HuaWeiBusinessLoader.SplashBusinessLoader splashLoader;
    /**
     * Loaded view kept for show(); destroyed and cleared in destroy().
     */
    private SplashView splashView;

    /**
     * Limits onAdClicked to one report per instance; it is never reset.
     */
    private boolean clicked;

    public HuaWeiSplashAdn(AdnInfo adnConfig, AdRequestTask task) {
        super(adnConfig, task);
        HuaWeiHelper.init(EngineContext.getApplicationContext());
        splashLoader = new HuaWeiBusinessLoader.SplashBusinessLoader(adSlot, this.adnConfig);
        // Registering this object routes the loader's show, click and dismiss callbacks to
        // onAdShowed, onAdClick and onAdDismissed below.
        splashLoader.setActionListener(this);
    }

    @Override
    public void destroy() {
        if (splashLoader != null) {
            splashLoader.destroy();
            splashLoader = null;
        }
        // destroyView releases the SDK view; once the field is null, show() returns without doing
        // anything.
        if (splashView != null) {
            splashView.destroyView();
            splashView = null;
        }
    }

    @Override
    public void show(ViewGroup container) {
        // Without both a loaded view and an adapter the call does nothing and the container is
        // left as it was.
        if (splashView == null || adAdapter == null) {
            return;
        }
        // Existing children are removed so the wrapper is the container's only child; both the
        // wrapper and the splash view fill their parents.
        container.removeAllViews();
        AttachShowContainer attachContainer = new AttachShowContainer(getSlotContext(),
                new AttachShowContainer.OnAttachShowListener() {
                    @Override
                    public void onAttachShow() {
                        // The impression is counted from the attach callback, not when show()
                        // runs; onAdShown is called before the adapter's own onShowFromSdk.
                        onAdShown(adAdapter);
                        if (adAdapter != null) {
                            adAdapter.onShowFromSdk();
                        }
                    }
                });
        attachContainer.addView(splashView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(attachContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initAdn() {
        // Resolving the class literal makes a missing SDK class fail here with a linkage error;
        // the returned name is not used.
        SplashView.SplashAdLoadListener.class.getName();
    }

    private Context getSlotContext() {
        Activity activity = adSlot.getActivityRef() == null ? null : adSlot.getActivityRef().get();
        return activity == null ? EngineContext.getApplicationContext() : activity;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        super.fetchPriceFromAdBody();
        if (HuaWeiHelper.checkInit() && splashLoader != null) {
            splashLoader.fetchSplashPrice(getSlotContext(), adnConfig.getPlacementId(),
                    new HuaWeiBusinessLoader.IBusinessLoaderPriceCallBack<SplashView>() {
                        @Override
                        public void onRequestAd() {
                            reportAdSend();
                        }

                        @Override
                        public void onPriceCallBack(SplashView result, int errorCode, String message) {
                            // A non-null view sets priceInfo only for a positive price and goes to
                            // onSplashLoaded; a null view reports the SDK's error code and
                            // message.
                            if (null != result) {
                                double price = getSplashPrice(result);
                                if (price > 0) {
                                    priceInfo = new PriceInfo(price, "RMB", "", "");
                                }
                                onSplashLoaded(result);
                            } else {
                                onAdError(new AdError(errorCode, message));
                            }

                            // The field is checked, not the local price, so a view priced at -1
                            // with no earlier priceInfo ends in onPriceError even though the
                            // adapter was created.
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
        // An adapter already built, for example by the price path, is reused: only verifyAd runs
        // and no new request is made.
        if (adAdapter != null) {
            verifyAd(adAdapter.getAdnProduct().getAdId());
            return;
        }
        // A failed SDK init and a destroyed loader both end the load with an error.
        if (!HuaWeiHelper.checkInit() || splashLoader == null) {
            onLoadError(new AdError("splash ad no init"));
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                    new String[]{"huawei splash is not initialized"});
            return;
        }

        splashLoader.fetchSplashAd(getSlotContext(), adnConfig.getPlacementId(),
                new HuaWeiBusinessLoader.IBusinessLoaderAdCallBack<SplashView>() {
                    @Override
                    public void onRequestAd() {
                        reportAdSend();
                    }

                    @Override
                    public void onAdLoaded(SplashView result) {
                        // onSplashLoaded builds the adapter unless one exists or the view is null,
                        // then onAdReceived and verifyAd follow; verifyAd gets an empty id when no
                        // adapter exists.
                        onSplashLoaded(result);
                        onAdReceived(false);
                        verifyAd(adAdapter != null ? adAdapter.getAdnProduct().getAdId() : "");
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                                new String[]{"huawei splash onError code = " + errorCode + " message = " + s});
                        onLoadError(new AdError("splash ad error: code = " + errorCode + " msg = " + s));
                    }
                });
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                new String[]{"huawei load splash ad."});
    }

    @Override
    public boolean isReadyForShowImpl() {
        // Readiness rests only on an adapter having been created.
        return adAdapter != null;
    }

    @Override
    public boolean canFillAdAtOnce() {
        // Delegates to the loader's isAdReady; false after destroy().
        return splashLoader != null && splashLoader.isAdReady();
    }

    private double getSplashPrice(SplashView ad) {
        // The price comes from getPrice(), not from the view; zero or below becomes -1, so 0.0
        // gives -1 and 8.0 stays 8.0.
        double price = getPrice();
        return price > 0 ? price : -1;
    }

    private void onSplashLoaded(SplashView ad) {
        // Only the first loaded view is kept; a later one from either path is ignored while
        // adAdapter exists.
        if (adAdapter != null) {
            return;
        }

        // A null view becomes a load error; only the loadAd path can reach this, because the price
        // path passes non-null views only.
        if (ad == null) {
            onLoadError(new AdError("splash ad response is empty"));
            return;
        }
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                new String[]{"huawei splash loaded"});
        splashView = ad;
        JSONObject extraInfo = new JSONObject();
        // A bitmap is decoded from a drawable looked up by name in the context's resources and
        // passed with the price, the value 7 and empty extras.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(context, "noah_pangolin_logo"));
        double price = getSplashPrice(ad);
        createAdapterWithBitmap("", price, 7, bitmap, extraInfo, null, false, -1L);
    }

    @Override
    public void onAdShowed() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                new String[]{"huawei splash show"});
    }

    @Override
    public void onAdClick() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG,
                new String[]{"huawei splash clicked"});
        // Every click is logged, but only the first reaches onAdClicked.
        if (!clicked) {
            clicked = true;
            onAdClicked(adAdapter);
        }
    }

    @Override
    public void onAdDismissed() {
        // Dismissal is forwarded as event code 11; no onAdClosed call is made here.
        onAdEvent(adAdapter, 11, null);
    }
}

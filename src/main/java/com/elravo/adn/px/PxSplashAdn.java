/*
 * Wraps a pexin PxSplash ad in the host SDK's SplashAdnBase lifecycle. The constructor starts SDK
 * init and builds a SplashBusinessLoader whose action events come back to this object. An ad can
 * arrive through the price path (fetchPriceFromAdBody) or the load path (loadAd), and
 * handleSplashLoaded keeps only the first one, building an adapter with a logo bitmap. show() adds
 * a full-size SplashAdView to the caller's container and plays the ad in it. The dismissed,
 * clicked and tickMillis fields are shared by the click, tick and dismiss callbacks, which decide
 * the closing event once per instance.
 */
package com.elravo.adn.px;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.elravo.api.AdError;
import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.SplashAdnBase;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.ui.SplashAdView;
import com.elravo.sdk.util.ActivityUtil;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.pexin.family.client.PxDLConfirmCallback;
import com.pexin.family.client.PxDLInfoListener;
import com.pexin.family.client.PxError;
import com.pexin.family.client.PxSplash;
import com.pexin.family.client.PxSplashListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PxSplashAdn extends SplashAdnBase implements
        PxBusinessLoader.SplashBusinessLoader.ISplashActionListener {

    private static final String splashLogTag = "PxSplashAdn";
    /**
     * Loaded ad, set in handleSplashLoaded and released in destroy; show and the download listener
     * need it non-null.
     */
    private PxSplash splashAd;
    /**
     * Set on the first dismiss, before any other check, so the closing decision runs at most once.
     */
    private boolean dismissed;
    /**
     * Set on the first click; later clicks are not reported again, and a click changes the dismiss
     * event and its activity check.
     */
    private boolean clicked;
    /**
     * Last remaining time from onTick; starting at Long.MAX_VALUE means that without any tick the
     * under-1000 test in onDismiss is false.
     */
    private long tickMillis = Long.MAX_VALUE;
    private PxBusinessLoader.SplashBusinessLoader businessLoader;

    public PxSplashAdn(AdnInfo pAdnInfo, AdRequestTask requestTask) {
        super(pAdnInfo, requestTask);

        String mToken = requestTask.getAdContext().getConfig().getConfigValue(adnConfig.getSlotKey(), adnConfig.getAdnId(), "sdk_px_token", "YOUR_PX_TOKEN");
        // Called on every construction; the load and price paths go on only when
        // PxHelper.awaitInit() returns true.
        PxHelper.initSdk(requestTask.getAppContext(), requestTask.getAdContext().getSdkConfig().getOaid(), mToken);

        businessLoader = new PxBusinessLoader.SplashBusinessLoader(adSlot, adnConfig);
        businessLoader.setActionListener(this);
    }

    @Override
    protected void initAdn() {
        // Evaluating the class literal makes the JVM resolve PxSplashListener, so a missing pexin
        // library fails here with NoClassDefFoundError.
        PxSplashListener.class.getName();
    }


    @Override
    public void destroy() {
        if (splashAd != null) {
            splashAd.onDestroy();
            splashAd = null;
        }
        businessLoader = null;
    }

    @Override
    public boolean isReadyForShowImpl() {
        return adAdapter != null && splashAd != null;
    }

    @Override
    public boolean canFillAdAtOnce() {
        // Delegates to the loader's cached state; false once destroy has cleared the loader.
        return businessLoader != null && businessLoader.isAdReady();
    }

    private Activity getSlotActivity() {

        Activity activity = null;
        WeakReference<Activity> activityWeakReference = adSlot.getActivityReference();
        if (null != activityWeakReference) {
            activity = activityWeakReference.get();
        }
        return activity;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        // Parent logic runs first; every path returns true, and without init or an activity the
        // config price is used instead.
        super.fetchPriceFromAdBody();
        if (businessLoader != null) {
            if (!PxHelper.awaitInit()) {
                fetchPriceFromConfig();
                return true;
            }
            Activity activity = getSlotActivity();
            if (null == activity) {
                fetchPriceFromConfig();
                return true;
            }
            businessLoader.fetchSplashPrice(activity, adnConfig.getPlacementId(), new PxBusinessLoader.IBusinessLoaderPriceCallBack<PxSplash>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(PxSplash pxSplash, int errorCode, String msg) {
                    if (pxSplash != null) {
                        // The recorded price comes from getPrice(); errorCode and msg reach
                        // only onAdError2. A null ad keeps any earlier priceInfo, and the config
                        // price is used only if none was set.
                        priceInfo = new PriceInfo(getPrice(), "RMB", "", "");
                        // The priced ad is kept as the display ad, so a later loadAd finds
                        // adAdapter set and skips the network.
                        handleSplashLoaded(pxSplash);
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
        if (adAdapter != null) {
            verifyAd(adAdapter.getAdnProduct().getAdId());
            return;
        }

        // Unlike the reward adapter, init is checked before the activity, so a missing init is
        // reported even when there is no activity.
        if (!PxHelper.awaitInit()) {
            onLoadError2(new AdError("splash ad no init"));
            return;
        }

        Activity activity = getSlotActivity();
        if (activity == null || businessLoader == null) {
            onLoadError2(new AdError("splash ad activity is null"));
            return;
        }

        businessLoader.fetchSplashAd(activity, adnConfig.getPlacementId(), new PxBusinessLoader.IBusinessLoaderAdCallBack<PxSplash>() {
            @Override
            public void onRequestAd() {
                reportAdSend();
            }

            @Override
            public void onAdLoaded(PxSplash ad) {
                handleSplashLoaded(ad);
                onAdReceived(false);
                // If no adapter came from the load, for example because the ad was null,
                // verification runs with an empty id.
                verifyAd(adAdapter != null ? adAdapter.getAdnProduct().getAdId() : "");
            }

            @Override
            public void onError(PxError pxError) {
                // A null pxError is reported as code -1 with an empty message.
                onLoadError2(new AdError("splash ad error: code = " + (pxError != null ? pxError.getErrorCode() : -1) + " msg = " + (pxError != null ? pxError.getErrorMessage() : "")));
                LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), splashLogTag, "onAdError", "error msg:" + (pxError != null ? pxError.getErrorMessage() : ""));
            }
        });

    }


    @Override
    public void show(ViewGroup viewGroup) {
        if (splashAd != null && adAdapter != null) {
            // The adapter's show notice waits until the view is attached rather than firing when
            // show() is called.
            SplashAdView splashAdView = new SplashAdView(context, new SplashAdView.OnAttachShowListener() {
                @Override
                public void onAttachShow() {
                    if (adAdapter != null) {
                        adAdapter.onShowFromSdk();
                    }
                }
            });
            // The wrapper view fills the caller's container and is added before the ad is told to
            // draw into it.
            viewGroup.addView(splashAdView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            splashAd.showAd(splashAdView);
        }
    }

    @Override
    public void onDismiss() {
        LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), splashLogTag, "onAdDismissed");
        // Only the first dismiss is handled; a dismiss skipped by the activity check below is not
        // reported by a later call either.
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (adSlot.getAdContainer() != null && clicked) {
            // after a click, a dismiss reported while another activity is in front is ignored
            if (!adSlot.getAdContainer().getContext().getClass().getName().equals(ActivityUtil.getActivityName(context))) {
                return;
            }
        }
        // Example: last tick 800 ms gives event 11; a tick of 3000 ms with no click gives event
        // 10; any click gives event 11.
        if (tickMillis < 1000) {
            onAdEvent(adAdapter, 11, null);
        } else if (clicked) {
            onAdEvent(adAdapter, 11, null);
        } else {
            onAdEvent(adAdapter, 10, null);
        }
    }

    @Override
    public void onExposed() {
        LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), splashLogTag, "onAdExposure");
        // Only the exposure callback counts as shown; onPresented below just logs.
        onAdShown(adAdapter);
    }

    @Override
    public void onPresented() {
        LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), splashLogTag, "onPresented");
    }

    @Override
    public void onClicked() {
        LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), splashLogTag, "onAdClicked");
        // A repeated click is logged but not reported, and it does not change the dismiss
        // handling.
        if (!clicked) {
            clicked = true;
            onAdClicked2(adAdapter);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Keeps the latest countdown value for onDismiss; only the last tick before dismiss
        // matters.
        tickMillis = millisUntilFinished;
        LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), splashLogTag, "onAdTick: " + millisUntilFinished);

    }

    @Override
    public void setDownloadConfirmListener(final IDownloadConfirmListener listener) {
        // No bridging happens until an ad is loaded and needDownloadConfirm() is true; the APK
        // info fetcher is created and started at most once per instance.
        if (splashAd != null && needDownloadConfirm()) {
            if (apkDownloader == null) {
                apkDownloader = new PxDownloadApkInfoFetcher(splashAd);
                apkDownloader.fetchIfNeeded();
            }
            splashAd.setDLInfoListener(new PxDLInfoListener() {
                @Override
                public void onDownloadConfirm(Context context, final PxDLConfirmCallback callback) {
                    // Forwards the pexin confirm request to the host listener; confirm and cancel
                    // do nothing on a null callback, and both flags are fixed at false.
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

    private void handleSplashLoaded(PxSplash pxSplash) {
        // Only the first non-null ad is taken; later ones from either path leave the existing
        // adapter alone.
        if (adAdapter == null && pxSplash != null) {

            LogUtil.log("Noah-Core", adSlot.getSlotKey(), adSlot.getRequestId(), splashLogTag, "onAdLoaded");
            JSONObject creativeInfo = PxHelper.findCreativeInfo(pxSplash, PxHelper.splashAdField, PxHelper.splashInfoField);
            String adClass = creativeInfo != null ? PxHelper.getAdClass(creativeInfo) : "";
            splashAd = pxSplash;
            // The logo is decoded on each handled load from a drawable found by resource name,
            // then handed to the adapter with the ad.
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(context, "noah_sdk_px_ad_logo"));
            createAdapterWithBitmap(adClass, getPrice(), 7, bitmap, null, creativeInfo, false, -1L);
        }
    }
}

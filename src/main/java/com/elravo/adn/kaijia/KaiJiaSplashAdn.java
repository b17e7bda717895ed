/*
 * Connects a KaiJia splash ad to the host ad engine. The constructor starts the shared KaiJia init
 * and registers this object with a splash business loader, whose dismiss, exposure and click
 * callbacks land here. An ad arrives either through the bidding path in fetchPriceFromAdBody or
 * through loadAd, and both hand it to handleAdLoaded, which builds the adapter only once. loadAd
 * skips its request when bidding already produced an adapter. show then attaches a full-size host
 * view and asks the SDK to render into it.
 */
package com.elravo.adn.kaijia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.kaijia.adsdk.Interface.KJDownloadConfirmCallBack;
import com.kaijia.adsdk.Interface.KJDownloadConfirmListener;
import com.kaijia.adsdk.Interface.KjSplashAdListener;
import com.kaijia.adsdk.Tools.KjSplashAd;
import com.elravo.api.AdError;
import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.SplashAdnBase;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.ui.ShowCallbackView;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ActivityUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.lang.ref.WeakReference;

public class KaiJiaSplashAdn extends SplashAdnBase implements KaiJiaBusinessLoader.SplashBusinessLoader.ISplashActionListener {

    private static final String TAG = "KjSplashAdn";

    private KjSplashAd splashAd;
    /***
     * 广告是否已点击
     */
    private boolean clicked;

    /***
     * 广告曝光时间
     */
    private long exposureTime;
    private KaiJiaBusinessLoader.SplashBusinessLoader businessLoader;
    private boolean dismissed;

    public KaiJiaSplashAdn(AdnInfo adnInfo, AdRequestTask adRequestTask) {
        super(adnInfo, adRequestTask);
        // Init runs asynchronously here, so both fetch paths call KaiJiaHelper.waitForInit before
        // using the SDK.
        KaiJiaHelper.init(adRequestTask.getActivityRef(),
                adRequestTask.getAdEngine().getSdkConfig().getOaid(),
                adnConfig.getAppKey());
        businessLoader = new KaiJiaBusinessLoader.SplashBusinessLoader(adSlot, adnConfig);
        businessLoader.setActionListener(this);
    }

    @Override
    public void destroy() {
        // After this, isReadyForShowImpl and canFillAdAtOnce return false and show returns early,
        // since each checks one of these fields.
        splashAd = null;
        businessLoader = null;
    }

    @Override
    public void show(final ViewGroup viewGroup) {
        if (splashAd == null || adAdapter == null) {
            return;
        }

        // The adapter is told the ad is showing once this host view is attached, separately from
        // the SDK's own exposure callback.
        final ShowCallbackView splashView = new ShowCallbackView(context, new ShowCallbackView.OnAttachShowListener() {
            @Override
            public void onAttachShow() {
                if (adAdapter != null) {
                    adAdapter.onShowFromSdk();
                }
            }
        });
        viewGroup.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Rendering is posted to another thread, so show returns right after the view is added.
        ThreadUtil.postToThread(2, new Runnable() {
            @Override
            public void run() {
                splashAd.showAD(splashView);
            }
        });
    }

    @Override
    protected void initAdn() {
        // Touches the SDK class so that a missing KaiJia SDK fails here
        final String className = KjSplashAdListener.class.getName();
    }

    @Override
    public boolean isReadyForShowImpl() {
        return adAdapter != null && splashAd != null;
    }

    @Override
    public boolean canFillAdAtOnce() {
        return businessLoader != null && businessLoader.isAdReady();
    }

    private Activity getSlotActivity() {
        WeakReference<Activity> activityRef = adSlot.getActivityRef();
        if (activityRef != null) {
            Activity activity = activityRef.get();

            return activity != null ? activity : null;
        }

        return null;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        super.fetchPriceFromAdBody();
        if (businessLoader != null) {
            if (!KaiJiaHelper.waitForInit()) {
                onPriceError();

                return true;
            }

            Activity activity = getSlotActivity();
            if (activity == null) {
                onPriceError();

                return true;
            }

            businessLoader.fetchSplashPrice(activity, adnConfig.getPlacementId(), new KaiJiaBusinessLoader.IBusinessLoaderPriceCallBack<KjSplashAd>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(KjSplashAd materialBean, int errorCode, String errorMsg) {
                    if (materialBean != null) {
                        // The price comes from getPrice() in RMB. handleAdLoaded keeps the ad, so
                        // loadAd can reuse it later without a second request.
                        priceInfo = new PriceInfo(getPrice(), "RMB", "", "");
                        handleAdLoaded(materialBean);
                    } else {
                        // onAdError2 runs only when no ad arrived. The price outcome depends only
                        // on whether priceInfo is set.
                        onAdError2(new AdError(errorCode, errorMsg));
                    }

                    // priceInfo is checked rather than materialBean, so a price already held in
                    // the field is reported even when no ad arrived.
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
    public void loadAd(FetchAdListener loadAdListener) {
        super.loadAd(loadAdListener);
        // An adapter already built by the bidding path means the ad is in hand, so only
        // verification runs.
        if (adAdapter != null) {
            verifyAd("");
            return;
        }
        Activity activity;
        // Waits for the shared init on the calling thread, up to ten seconds, and fails the load
        // if init has not finished.
        if (!KaiJiaHelper.waitForInit()) {
            onLoadError2(new AdError("splash ad no init"));
            return;
        }
        activity = getSlotActivity();
        if (activity == null || businessLoader == null) {
            onLoadError2(new AdError("splash ad activity is null"));
            return;
        }
        businessLoader.fetchSplashAd(activity, adnConfig.getPlacementId(), new KaiJiaBusinessLoader.IBusinessLoaderAdCallBack<KjSplashAd>() {
            @Override
            public void onRequestAd() {
                reportAdSend();
            }

            @Override
            public void onAdLoaded(KjSplashAd materialBean) {
                // handleAdLoaded runs first so that the adapter exists before onAdReceived and
                // verifyAd are called.
                handleAdLoaded(materialBean);
                onAdReceived(false);
                verifyAd("");
            }

            @Override
            public void onError(String errorCode) {

                onLoadError2(new AdError("splash ad error: " + errorCode));
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onAdError", "error code:" + errorCode);
            }
        });
    }

    /**
     * Returns early when an adapter exists, so a second ad from either path never replaces the
     * first. The logo comes from the drawable resource named noah_sdk_kj_ad_logo.
     */
    private void handleAdLoaded(KjSplashAd materialBean) {
        if (adAdapter != null) {
            return;
        }

        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onAdLoaded");

        splashAd = materialBean;
        Bitmap adLogo = BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(context, "noah_sdk_kj_ad_logo"));

        createAdapterWithBitmap("", getPrice(), 7, adLogo, null, null, false, -1);
    }

    @Override
    public void onDismiss() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "splash dismissed");
        // The dismissed flag makes only the first dismissal count.
        if (dismissed) {
            return;
        }

        dismissed = true;
        // When the ad was clicked and the container's context class differs from the activity
        // class that ActivityUtil reports for context, no event is sent.
        if (adSlot.getContainer() != null
                && clicked && !adSlot.getContainer().getContext().getClass().getName().equals(ActivityUtil.getActivityClassName(context))) {
            return;
        }
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "showtime = " + (System.currentTimeMillis() - exposureTime));
        // Event 11 goes out when more than four seconds have passed since exposure or the ad was
        // clicked; otherwise event 10 goes out. For example, a dismissal 3000 ms after exposure
        // with no click sends 10, and one at 5000 ms sends 11. If onExposed never ran,
        // exposureTime is 0, the gap exceeds four seconds, and 11 is sent.
        if (System.currentTimeMillis() - exposureTime > 4 * 1000) {
            onAdEvent(adAdapter, 11, null);
        } else {
            if (clicked) {
                onAdEvent(adAdapter, 11, null);
            } else {
                onAdEvent(adAdapter, 10, null);
            }
        }
    }

    @Override
    public void onExposed() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onAdExposure");

        exposureTime = System.currentTimeMillis();
        onAdShown(adAdapter);
    }

    @Override
    public void onClicked() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onAdClicked");

        // Only the first click is reported.
        if (!clicked) {
            clicked = true;
            onAdClicked2(adAdapter);
        }
    }

    @Override
    public void setDownloadConfirmListener(final IDownloadConfirmListener listener) {
        // Does nothing until an ad is loaded and needDownloadConfirm allows it. The listener is
        // attached to that specific SDK ad object.
        if (splashAd != null && needDownloadConfirm()) {
            splashAd.setKJDownloadConfirmListener(new KJDownloadConfirmListener() {
                @Override
                public void onDownloadConfirm(Activity activity, int type, String apkInfoUrl, final KJDownloadConfirmCallBack callBack) {
                    // The details loader is created and started on the first confirmation only.
                    // Later confirmations reuse apkDownloader with the url it was first built
                    // with.
                    if (apkDownloader == null) {
                        apkDownloader = new KaiJiaApkInfoLoader(apkInfoUrl);
                        apkDownloader.fetchIfNeeded();
                    }

                    listener.onDownloadConfirm(activity, new IDownloadConfirmCallBack() {
                        @Override
                        public void onConfirm() {
                            // A null SDK callback is ignored for both confirm and cancel.
                            if (callBack != null) {
                                callBack.onConfirm();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (callBack != null) {
                                callBack.onCancel();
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
}

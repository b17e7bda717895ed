/*
 * Loaders that wrap Huawei ads kit requests for native, rewarded and splash ads on behalf of one
 * AdRequestTask. Each loader has a price fetch and an ad fetch. Both return the cached ad at once
 * when it is ready, and otherwise start a request whose outcome reaches the caller through
 * IBusinessLoaderPriceCallBack or IBusinessLoaderAdCallBack. On a load failure the loader sends
 * "adError" to the task and reports "no fill". The hasLoaded and hasError flags drop repeated SDK
 * callbacks. The native and splash loaders keep the current callbacks in fields and receive SDK
 * events through listener objects built around themselves, while the reward loader uses an
 * anonymous listener bound to each request's callbacks.
 */
package com.elravo.adn.huawei;

import android.content.Context;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.VideoConfiguration;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.splash.SplashView;
import com.elravo.api.TaskEvent;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class HuaWeiBusinessLoader {

    private final static String TAG = "HuaWeiBusinessLoader";

    /**
     * Receives the native SDK events through the two listener objects it creates, caches the
     * loaded ad, and forwards user actions to an optional IActionListener.
     */
    public static class NativeBusinessLoader implements IHuaWeiNativeLoadedCallback {
        /**
         * Holds the single loaded ad in a one-element list; non-null means ready.
         */
        private List<NativeAd> mNativeAdList;
        private HuaWeiNativeAdLoadedListener mHuaWeiNativeAdLoadedListener;
        private HuaWeiAdListener mHuaWeiAdListener;
        /**
         * Callbacks of the latest request; requestNative replaces both, and at most one of them is
         * non-null per request.
         */
        private IBusinessLoaderPriceCallBack<List<NativeAd>> priceCallBack;
        private IBusinessLoaderAdCallBack<List<NativeAd>> adCallBack;

        private IActionListener actionListener;

        private AdRequestTask businessContext;
        private AdnInfo businessConfig;
        /**
         * Never reset in this class, so only the first onLoaded call is acted on for the life of
         * the loader.
         */
        private boolean hasLoaded;
        /**
         * Set on failure and cleared by the next requestNative, which also rebuilds the listeners
         * that onAdFailed destroyed.
         */
        private boolean hasError;

        public interface IActionListener {
            void onAdClosed();

            void onAdLeave();

            void onAdOpened();

            void onAdClicked();

            void onAdImpression();
        }

        /**
         * Both listeners are created with this loader, so they exist from construction and can be
         * passed to the SDK on the first request.
         */
        public NativeBusinessLoader(AdRequestTask businessContext, AdnInfo businessConfig) {
            this.businessContext = businessContext;
            this.businessConfig = businessConfig;

            mHuaWeiNativeAdLoadedListener = new HuaWeiNativeAdLoadedListener(this);
            mHuaWeiAdListener = new HuaWeiAdListener(this);
        }

        /**
         * When an ad is already cached, the price callback gets it at once with code -1 and no
         * reason, and no new request is made.
         */
        public void fetchNativePrice(Context context, String adSlotId, IBusinessLoaderPriceCallBack<List<NativeAd>> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(mNativeAdList, -1, null);
            } else {
                requestNative(context, adSlotId, priceCallBack, null);
            }
        }

        /**
         * When an ad is already cached, it is delivered at once; otherwise a request starts with
         * only the ad callback set.
         */
        public void fetchNativeAd(Context context, String adSlotId, IBusinessLoaderAdCallBack<List<NativeAd>> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(mNativeAdList);
            } else {
                requestNative(context, adSlotId, null, adCallBack);
            }
        }

        public boolean isAdReady() {
            return mNativeAdList != null;
        }

        /**
         * Wraps the single native ad in a new list, so repeated fetches get the same cached list
         * until destroy clears it.
         */
        @Override
        public void onLoaded(NativeAd nativeAd) {
            if (hasLoaded) {
                return;
            }
            hasLoaded = true;
            mNativeAdList = new ArrayList<>();
            mNativeAdList.add(nativeAd);
            if (priceCallBack != null) {
                priceCallBack.onPriceCallBack(mNativeAdList, -1, null);
            }
            if (adCallBack != null) {
                adCallBack.onAdLoaded(mNativeAdList);
            }
        }

        /**
         * User-action events are forwarded only while an action listener is set; destroy clears
         * it, so events after destroy are dropped.
         */
        @Override
        public void onAdClosed() {
            if (actionListener != null) {
                actionListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailed(int errorCode) {
            // An error is reported at most once per request. The task receives "adError" before the
            // callbacks run, and both listeners are destroyed afterwards.
            if (hasError) {
                return;
            }
            hasError = true;
            LogUtil.logDetail("Noah-Core", businessContext.getSessionId(), businessContext.getSlotKey(), "HuaWeiBusinessLoader", "onAdError",
                    "error code:" + errorCode);
            businessContext.dispatchEvent("adError", TaskEvent.generateExtraInfo(businessConfig, null, errorCode, null));
            if (priceCallBack != null) {
                priceCallBack.onPriceCallBack(null, errorCode, "no fill");
            }
            if (adCallBack != null) {
                adCallBack.onError(errorCode, "no fill");
            }
            mHuaWeiNativeAdLoadedListener.destroy();
            mHuaWeiAdListener.destroy();
        }

        @Override
        public void onAdLeave() {
            if (actionListener != null) {
                actionListener.onAdLeave();
            }
        }

        @Override
        public void onAdOpened() {
            if (actionListener != null) {
                actionListener.onAdOpened();
            }
        }

        @Override
        public void onAdClicked() {
            if (actionListener != null) {
                actionListener.onAdClicked();
            }
        }

        @Override
        public void onAdImpression() {
            if (actionListener != null) {
                actionListener.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {

        }

        /**
         * Clears the cached ad and the action listener and destroys both SDK listeners, so
         * isAdReady becomes false.
         */
        public void destroy() {
            mNativeAdList = null;
            actionListener = null;
            mHuaWeiNativeAdLoadedListener.destroy();
            mHuaWeiAdListener.destroy();
        }

        public void setActionListener(IActionListener actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * Stores the new callbacks in place of the old ones, so a callback from an earlier request
         * is no longer reached.
         */
        private void requestNative(Context context, String adSlotId, IBusinessLoaderPriceCallBack<List<NativeAd>> priceCallBack, IBusinessLoaderAdCallBack<List<NativeAd>> adCallBack) {
            this.priceCallBack = null;
            this.adCallBack = null;
            this.priceCallBack = priceCallBack;
            this.adCallBack = adCallBack;
            // Rebuilds the listeners only after a failure, because onAdFailed destroyed the
            // previous pair.
            if (hasError) {
                hasError = false;
                mHuaWeiNativeAdLoadedListener = new HuaWeiNativeAdLoadedListener(this);
                mHuaWeiAdListener = new HuaWeiAdListener(this);
            }
            // Without Huawei support, no request is made: the price callback gets a null ad with
            // -1, and the ad callback gets error 1007.
            if (!HuaWeiHelper.supportHuaWei()) {
                if (this.priceCallBack != null) {
                    this.priceCallBack.onPriceCallBack(null, -1, null);
                }
                if (this.adCallBack != null) {
                    this.adCallBack.onError(1007, "huawei no support api-lavel");
                }
                return;
            }
            // onRequestAd is signalled before the loader is built, so callers see the request
            // start before any load or error event.
            if (this.priceCallBack != null) {
                this.priceCallBack.onRequestAd();
            }
            if (this.adCallBack != null) {
                this.adCallBack.onRequestAd();
            }
            // Configures video to start muted, asks for multiple images, and attaches this
            // loader's two listeners before loading with default ad parameters.
            NativeAdLoader.Builder builder = new NativeAdLoader.Builder(context, adSlotId);
            VideoConfiguration videoConfiguration = new VideoConfiguration.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdConfiguration adConfiguration = new NativeAdConfiguration.Builder()
                    .setVideoConfiguration(videoConfiguration)
                    .setRequestMultiImages(true)
                    .build();
            builder
                    .setNativeAdOptions(adConfiguration)
                    .setNativeAdLoadedListener(mHuaWeiNativeAdLoadedListener)
                    .setAdListener(mHuaWeiAdListener);
            NativeAdLoader nativeAdLoader = builder.build();
            nativeAdLoader.loadAd(new AdParam.Builder().build());
        }
    }

    /**
     * Loads a rewarded ad directly through RewardAd; it has no action listener and no listener
     * objects to rebuild.
     */
    public static class RewardBusinessLoader {
        /**
         * Assigned before loading finishes, so isAdReady also requires hasLoaded.
         */
        private RewardAd rewardAd;
        private AdRequestTask businessContext;
        private AdnInfo businessConfig;
        private boolean hasLoaded;
        private boolean hasError;

        public RewardBusinessLoader(AdRequestTask businessContext, AdnInfo businessConfig) {
            this.businessContext = businessContext;
            this.businessConfig = businessConfig;
        }

        /**
         * Returns the cached rewarded ad with code -1 when ready; otherwise it starts a request
         * with only the price callback.
         */
        public void fetchRewardPrice(Context context, String adSlotId, IBusinessLoaderPriceCallBack<RewardAd> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(rewardAd, -1, null);
            } else {
                requestReward(context, adSlotId, priceCallBack, null);
            }
        }

        public void fetchRewardAd(Context context, String adSlotId, IBusinessLoaderAdCallBack<RewardAd> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(rewardAd);
            } else {
                requestReward(context, adSlotId, null, adCallBack);
            }
        }

        public boolean isAdReady() {
            return rewardAd != null && hasLoaded;
        }

        /**
         * Clears only the ad reference; the flags keep their values.
         */
        public void destroy() {
            rewardAd = null;
        }

        /**
         * Each call creates a new RewardAd, and its listener captures this call's callbacks, not
         * fields shared across requests.
         */
        private void requestReward(Context context, String adSlotId, IBusinessLoaderPriceCallBack<RewardAd> priceCallBack, IBusinessLoaderAdCallBack<RewardAd> adCallBack) {
            // Cleared at the start of every request so this request can report its own failure.
            hasError = false;
            // Without Huawei support, the price callback gets a null ad with -1 and a reason text,
            // and the ad callback gets error 1007.
            if (!HuaWeiHelper.supportHuaWei()) {
                if (priceCallBack != null) {
                    priceCallBack.onPriceCallBack(null, -1, "huawei no support api-lavel");
                }
                if (adCallBack != null) {
                    adCallBack.onError(1007, "huawei no support api-lavel");
                }
                return;
            }
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }
            rewardAd = new RewardAd(context, adSlotId);
            rewardAd.loadAd(new AdParam.Builder().build(), new RewardAdLoadListener() {
                @Override
                public void onRewardAdFailedToLoad(int errorCode) {
                    // hasError is cleared per request and hasLoaded never, so an error is acted
                    // on at most once per request and a load at most once per loader.
                    if (hasError) {
                        return;
                    }
                    hasError = true;
                    LogUtil.logDetail("Noah-Core", businessContext.getSessionId(), businessContext.getSlotKey(), "HuaWeiBusinessLoader", "onAdError",
                            "error code:" + errorCode);
                    businessContext.dispatchEvent("adError", TaskEvent.generateExtraInfo(businessConfig, null, errorCode, null));
                    if (priceCallBack != null) {
                        priceCallBack.onPriceCallBack(null, errorCode, "no fill");
                    }
                    if (adCallBack != null) {
                        adCallBack.onError(errorCode, "no fill");
                    }
                }

                @Override
                public void onRewardedLoaded() {
                    if (hasLoaded) {
                        return;
                    }
                    hasLoaded = true;
                    if (priceCallBack != null) {
                        priceCallBack.onPriceCallBack(rewardAd, -1, null);
                    }
                    if (adCallBack != null) {
                        adCallBack.onAdLoaded(rewardAd);
                    }
                }
            });
        }
    }

    /**
     * Loads a splash view on a worker thread and receives the load and display events through two
     * listener objects built around itself; it follows the same request, cache and failure flow as
     * the native loader.
     */
    public static class SplashBusinessLoader implements IHuaWeiSplashAdDisplayCallback, IHuaWeiSplashAdLoadCallback {
        /**
         * Created inside the worker task, so it stays null until that task has run.
         */
        private SplashView splashView;
        private HuaWeiSplashAdLoadLisenter loadListener;
        private HuaWeiSplashAdDisplayListener displayListener;

        private IBusinessLoaderPriceCallBack<SplashView> priceCallBack;
        private IBusinessLoaderAdCallBack<SplashView> adCallBack;

        private IActionListener actionListener;

        private AdRequestTask businessContext;
        private AdnInfo businessConfig;
        /**
         * Never reset in this class, so only the first onAdLoaded call is acted on for the life of
         * the loader.
         */
        private boolean hasLoaded;
        private boolean hasError;

        public interface IActionListener {
            void onAdDismissed();

            void onAdShowed();

            void onAdClick();
        }

        /**
         * The load and display listeners are created here with this loader and handed to each new
         * SplashView.
         */
        public SplashBusinessLoader(AdRequestTask businessContext, AdnInfo businessConfig) {
            this.businessContext = businessContext;
            this.businessConfig = businessConfig;

            loadListener = new HuaWeiSplashAdLoadLisenter(this);
            displayListener = new HuaWeiSplashAdDisplayListener(this);
        }

        /**
         * Returns the cached view with code -1 when ready; otherwise it starts a request with only
         * the price callback.
         */
        public void fetchSplashPrice(Context context, String adSlotId, IBusinessLoaderPriceCallBack<SplashView> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(splashView, -1, null);
            } else {
                requestSplash(context, adSlotId, priceCallBack, null);
            }
        }

        public void fetchSplashAd(Context context, String adSlotId, IBusinessLoaderAdCallBack<SplashView> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(splashView);
            } else {
                requestSplash(context, adSlotId, null, adCallBack);
            }
        }

        /**
         * Requires both a created view and a finished load, since the view exists as soon as the
         * worker task has run.
         */
        public boolean isAdReady() {
            return splashView != null && hasLoaded;
        }

        @Override
        public void onAdLoaded() {
            if (hasLoaded) {
                return;
            }
            hasLoaded = true;
            if (priceCallBack != null) {
                priceCallBack.onPriceCallBack(splashView, -1, null);
            }
            if (adCallBack != null) {
                adCallBack.onAdLoaded(splashView);
            }
        }

        /**
         * A failure is acted on at most once per request: the task receives "adError", both
         * callbacks hear "no fill", and both listeners are destroyed.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (hasError) {
                return;
            }
            hasError = true;
            LogUtil.logDetail("Noah-Core", businessContext.getSessionId(), businessContext.getSlotKey(), "HuaWeiBusinessLoader", "onAdError",
                    "error code:" + errorCode);
            businessContext.dispatchEvent("adError", TaskEvent.generateExtraInfo(businessConfig, null, errorCode, null));
            if (priceCallBack != null) {
                priceCallBack.onPriceCallBack(null, errorCode, "no fill");
            }
            if (adCallBack != null) {
                adCallBack.onError(errorCode, "no fill");
            }
            // Destroying the listeners here is why requestSplash rebuilds them when hasError is
            // set.
            loadListener.destroy();
            displayListener.destroy();
        }

        @Override
        public void onAdShowed() {
            if (actionListener != null) {
                actionListener.onAdShowed();
            }
        }

        @Override
        public void onAdClick() {

            if (actionListener != null) {
                actionListener.onAdClick();
            }
        }

        @Override
        public void onAdDismissed() {
            if (actionListener != null) {
                actionListener.onAdDismissed();
            }
        }

        /**
         * Clears the action listener and destroys both listeners; the view and the cached-ready
         * state are left as they are.
         */
        public void destroy() {
            actionListener = null;
            loadListener.destroy();
            displayListener.destroy();
        }

        public void setActionListener(IActionListener actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * context and adSlotId are final because the worker Runnable below captures them.
         */
        private void requestSplash(final Context context, final String adSlotId, IBusinessLoaderPriceCallBack<SplashView> priceCallBack,
                                   IBusinessLoaderAdCallBack<SplashView> adCallBack) {
            this.priceCallBack = null;
            this.adCallBack = null;
            this.priceCallBack = priceCallBack;
            this.adCallBack = adCallBack;
            // A new listener pair replaces the one that onAdFailedToLoad destroyed.
            if (hasError) {
                hasError = false;
                loadListener = new HuaWeiSplashAdLoadLisenter(this);
                displayListener = new HuaWeiSplashAdDisplayListener(this);
            }
            // Unlike the native loader, the price callback here also receives a reason text when
            // Huawei is not supported.
            if (!HuaWeiHelper.supportHuaWei()) {
                if (this.priceCallBack != null) {
                    this.priceCallBack.onPriceCallBack(null, -1, "huawei no support api-lavel");
                }
                if (this.adCallBack != null) {
                    this.adCallBack.onError(1007, "huawei no support api-lavel");
                }
                return;
            }
            if (this.priceCallBack != null) {
                this.priceCallBack.onRequestAd();
            }
            if (this.adCallBack != null) {
                this.adCallBack.onRequestAd();
            }
            // The view is created and loaded off the calling thread; splashView is assigned there,
            // so isAdReady stays false until that task runs.
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    AdParam param = new AdParam.Builder().build();
                    splashView = new SplashView(context);
                    splashView.setAdDisplayListener(displayListener);
                    splashView.setAudioFocusType(1);
                    splashView.load(adSlotId, 1, param, loadListener);
                }
            });
        }
    }

    /**
     * Price-stage callback: onRequestAd fires before an SDK request is made; onPriceCallBack
     * carries either the ad with code -1 or null with an error code and a reason.
     */
    public interface IBusinessLoaderPriceCallBack<T> {
        void onRequestAd();

        void onPriceCallBack(T t, int code, String notFillReason);
    }

    /**
     * Delivery-stage callback: onRequestAd fires before an SDK request is made, and then either
     * onAdLoaded with the ad or onError follows.
     */
    public interface IBusinessLoaderAdCallBack<T> {
        void onRequestAd();

        void onAdLoaded(T t);

        /**
         * Receives the SDK error code with "no fill", or 1007 when Huawei is not supported.
         */
        void onError(int code, String notFillReason);
    }
}

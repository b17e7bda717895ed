/*
 * Wraps a third-party ad SDK's native, splash and reward video loading behind one pattern per ad
 * type. Each loader offers a price fetch and an ad fetch. When an ad is already cached they answer
 * at once; otherwise they call onRequestAd, build the SDK request in a ThreadUtil task and report
 * the SDK result through the given callback. Every price reported here is -1. Errors are logged,
 * sent as an "adError" event through the AdRequestTask and passed on at most once per request, and
 * show-time events go to a separate action listener.
 */
package com.elravo.adn.kaijia;

import android.app.Activity;

import com.kaijia.adsdk.Interface.KjSplashAdListener;
import com.kaijia.adsdk.Interface.NativeAdListener2;
import com.kaijia.adsdk.Interface.RewardVideoADListener;
import com.kaijia.adsdk.Tools.KaijiaNativeAd;
import com.kaijia.adsdk.Tools.KjRewardVideoAD;
import com.kaijia.adsdk.Tools.KjSplashAd;
import com.kaijia.adsdk.bean.DrawSlot;
import com.kaijia.adsdk.bean.NativeAdResponse2;
import com.elravo.api.TaskEvent;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.List;

public class KaiJiaBusinessLoader {
    private static final String TAG = "KaiJiaBusinessLoader";

    /**
     * Price fetch callback: onRequestAd fires only when a new SDK request starts, then
     * onPriceCallBack gives either the ad with a null message or a null ad with the error
     * description.
     */
    public interface IBusinessLoaderPriceCallBack<T> {
        void onRequestAd();

        void onPriceCallBack(T t, int ecpm, String errorMsg);
    }

    /**
     * Ad fetch callback: onAdLoaded on success, onError with the SDK description on failure;
     * onRequestAd fires only when a request is actually sent, not on a cache hit.
     */
    public interface IBusinessLoaderAdCallBack<T> {
        void onRequestAd();

        void onAdLoaded(T t);

        void onError(String errorMsg);
    }

    /**
     * 模块1：Native业务loader
     */
    public static class NativeBusinessLoader {

        /**
         * Volatile because it is reset on the caller's thread and then read and set inside SDK
         * listener callbacks.
         */
        private volatile boolean failed;

        private AdRequestTask engine;
        private AdnInfo serverConfig;

        /**
         * Cached native response list; nothing in this class sets it back to null, so once set
         * every later fetch answers from it.
         */
        private volatile List<NativeAdResponse2> nativeAds;
        private INativeActionListener actionListener;

        public NativeBusinessLoader(AdRequestTask engine, AdnInfo serverConfig) {
            this.engine = engine;
            this.serverConfig = serverConfig;
        }


        public void setActionListener(INativeActionListener actionListener) {
            this.actionListener = actionListener;
        }


        /**
         * A cache hit answers synchronously on the caller's thread with price -1 and no error, and
         * onRequestAd is not called.
         */
        public void fetchNativePrice(Activity activity, String placementId, IBusinessLoaderPriceCallBack<List<NativeAdResponse2>> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(nativeAds, -1, null);
            } else {
                requestNative(activity, placementId, priceCallBack, null);
            }
        }


        /**
         * Same cache-or-request choice as the price fetch, but results arrive through onAdLoaded
         * or onError.
         */
        public void fetchNativeAd(Activity activity, String placementId, IBusinessLoaderAdCallBack<List<NativeAdResponse2>> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(nativeAds);
            } else {
                requestNative(activity, placementId, null, adCallBack);
            }
        }


        public boolean isAdReady() {
            return nativeAds != null;
        }

        /**
         * Exactly one of the two callbacks is non-null, since each fetch method passes null for
         * the other; the listener checks both before use.
         */
        private void requestNative(final Activity activity, final String placementId, IBusinessLoaderPriceCallBack<List<NativeAdResponse2>> priceCallBack
                , IBusinessLoaderAdCallBack<List<NativeAdResponse2>> adCallBack) {
            // Cleared before the new request so that this request's error is reported even if an
            // earlier request already failed.
            failed = false;
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }
            // The SDK object is built and the request sent inside the ThreadUtil task, so fetch
            // returns before any result and results come only through the listener.
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    // Asks for one ad, using the placement id as the ad zone id.
                    DrawSlot drawSlot = new DrawSlot.Builder()
                            .setAdZoneId(placementId)
                            .setAdNum(1)
                            .build();

                    KaijiaNativeAd nativeAd = new KaijiaNativeAd(activity, drawSlot, new NativeAdListener2() {
                        @Override
                        public void reqSuccess(List<NativeAdResponse2> ads) {
                            // Only the first successful response is kept; later responses report
                            // it. Since nativeAds becomes non-null here, it also makes isAdReady
                            // true, so later fetches are served from the cache.
                            if (nativeAds != null) {
                                // ad already get, report the kept result to this request
                                if (priceCallBack != null) {
                                    priceCallBack.onPriceCallBack(nativeAds, -1, null);
                                }
                                if (adCallBack != null) {
                                    adCallBack.onAdLoaded(nativeAds);
                                }
                                return;
                            }
                            nativeAds = ads;
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(ads, -1, null);
                            }
                            if (adCallBack != null) {
                                adCallBack.onAdLoaded(ads);
                            }
                        }

                        @Override
                        public void reqError(String description) {
                            // Logging comes before the duplicate check, so repeated errors are
                            // still logged even though they are reported only once.
                            LogUtil.log("Noah-Core", engine.getRequestId(), engine.getSlotId(), TAG, new String[]{"onAdError", " error message: " + description});
                            // failed is reset when a request starts, so the error event and
                            // callbacks fire at most once per request. This flag is independent
                            // of success, so an error after a success is still reported once.
                            if (failed) {
                                return;
                            }
                            failed = true;
                            // The event carries the server config and the SDK description, with no
                            // ad and a price of -1.
                            engine.sendEvent("adError", TaskEvent.generateExtraInfo(serverConfig, null, -1, description));
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(null, -1, description);
                            }
                            if (adCallBack != null) {
                                adCallBack.onError(description);
                            }
                        }

                        @Override
                        public void onADExposed() {
                            // actionListener is read when the event fires, so a listener set after
                            // the fetch still receives exposure and click events.
                            if (actionListener != null) {
                                actionListener.onExposed();
                            }
                        }

                        @Override
                        public void onADClicked() {
                            if (actionListener != null) {
                                actionListener.onClicked();
                            }
                        }
                    });
                    nativeAd.requestAd();
                }
            });
        }

        public void destroy() {

        }

        /**
         * Receives show-time events of a loaded native ad, separate from the load callbacks.
         */
        public interface INativeActionListener {
            void onExposed();

            void onClicked();
        }
    }

    /**
     * 模块2：Splash业务loader
     */
    public static class SplashBusinessLoader {

        private volatile boolean failed;
        /**
         * Set by the first onADLoaded and never cleared here. splashAd alone cannot act as the
         * ready flag, because it is assigned as soon as the request is built, before loading
         * finishes.
         */
        private volatile boolean adReady;

        private AdRequestTask engine;
        private AdnInfo serverConfig;

        private KjSplashAd splashAd;
        private ISplashActionListener actionListener;

        public SplashBusinessLoader(AdRequestTask engine, AdnInfo serverConfig) {
            this.engine = engine;
            this.serverConfig = serverConfig;
        }


        public void setActionListener(ISplashActionListener actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * On a cache hit, getSplashAd returns the loaded ad at once with price -1 and no
         * onRequestAd call.
         */
        public void fetchSplashPrice(Activity activity, String placementId, IBusinessLoaderPriceCallBack<KjSplashAd> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(getSplashAd(), -1, null);
            } else {
                requestSplash(activity, placementId, priceCallBack, null);
            }
        }

        public void fetchSplashAd(Activity activity, String placementId, IBusinessLoaderAdCallBack<KjSplashAd> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(getSplashAd());
            } else {
                requestSplash(activity, placementId, null, adCallBack);
            }
        }


        /**
         * True from the first successful load on, so later fetches never send another request.
         */
        public boolean isAdReady() {
            return adReady;
        }

        private void requestSplash(final Activity activity, final String placementId, IBusinessLoaderPriceCallBack<KjSplashAd> priceCallBack
                , IBusinessLoaderAdCallBack<KjSplashAd> adCallBack) {
            failed = false;
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    // The field is reassigned on every request; the listener reaches it through
                    // getSplashAd, which returns it only after adReady is true.
                    splashAd = new KjSplashAd(activity, placementId, null, new KjSplashAdListener() {
                        // Display is reported through onADExposure instead, so this signal is not
                        // forwarded.
                        @Override
                        public void onAdShow() {
                            // do nothing
                        }

                        @Override
                        public void onADLoaded() {
                            // Only the first load is reported; later loaded signals return without
                            // calling back.
                            if (adReady) {
                                return;
                            }
                            adReady = true;
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(getSplashAd(), -1, null);
                            }
                            if (adCallBack != null) {
                                adCallBack.onAdLoaded(getSplashAd());
                            }
                        }

                        // Exposure, dismiss and click are forwarded to the action listener as read
                        // at event time; with no listener set they are dropped.
                        @Override
                        public void onADExposure() {
                            if (actionListener != null) {
                                actionListener.onExposed();
                            }
                        }

                        @Override
                        public void onAdReWard(int i) {

                        }

                        @Override
                        public void onAdDismiss() {
                            if (actionListener != null) {
                                actionListener.onDismiss();
                            }
                        }

                        @Override
                        public void onAdClick() {
                            if (actionListener != null) {
                                actionListener.onClicked();
                            }
                        }

                        @Override
                        public void onFailed(String description) {
                            // Same log-then-deduplicate order as the native loader: every failure
                            // is logged, and only the first per request reaches the event and
                            // callbacks.
                            LogUtil.log("Noah-Core", engine.getRequestId(), engine.getSlotId(), TAG, new String[]{"onAdError", " error message: " + description});
                            if (failed) {
                                return;
                            }
                            failed = true;
                            engine.sendEvent("adError", TaskEvent.generateExtraInfo(serverConfig, null, -1, description));
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(null, -1, description);
                            }
                            if (adCallBack != null) {
                                adCallBack.onError(description);
                            }
                        }
                    });
                    // Starts the SDK load; success arrives in onADLoaded and failure in onFailed.
                    splashAd.loadSplash();
                }
            });
        }

        /**
         * Returns null until adReady is set. For example, while a request is still loading it
         * returns null even though splashAd already holds the SDK object.
         */
        private KjSplashAd getSplashAd() {
            return adReady && splashAd != null ? splashAd : null;
        }

        /**
         * Display callbacks of a loaded splash ad, kept apart from the load and price callbacks.
         */
        public interface ISplashActionListener {
            //开屏需要在requestSplash中将sdk提供的listener 通过actionlistener分发出去
            void onExposed();

            void onDismiss();

            void onClicked();
        }
    }

    /**
     * 模块3：Reward业务loader
     */
    public static class RewardBusinessLoader {

        private volatile boolean failed;
        /**
         * Set by the first videoCached and never cleared here, so every later fetch is answered
         * from rewardAd.
         */
        private volatile boolean adReady;

        private AdRequestTask engine;
        private AdnInfo serverConfig;

        private KjRewardVideoAD rewardAd;
        private IRewardActionListener actionListener;

        public RewardBusinessLoader(AdRequestTask engine, AdnInfo serverConfig) {
            this.engine = engine;
            this.serverConfig = serverConfig;
        }


        public void setActionListener(IRewardActionListener actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * On a cache hit the stored rewardAd is passed on directly with price -1, and onRequestAd
         * is not called.
         */
        public void fetchRewardPrice(Activity activity, String placementId, IBusinessLoaderPriceCallBack<KjRewardVideoAD> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(rewardAd, -1, null);
            } else {
                requestReward(activity, placementId, priceCallBack, null);
            }
        }

        public void fetchRewardAd(Activity activity, String placementId, IBusinessLoaderAdCallBack<KjRewardVideoAD> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(rewardAd);
            } else {
                requestReward(activity, placementId, null, adCallBack);
            }
        }


        /**
         * Readiness follows caching of the video, not the load success signal.
         */
        public boolean isAdReady() {
            return adReady;
        }


        private void requestReward(final Activity activity, final String placementId, IBusinessLoaderPriceCallBack<KjRewardVideoAD> priceCallBack
                , IBusinessLoaderAdCallBack<KjRewardVideoAD> adCallBack) {
            // Reset per request so each request can report its own first failure.
            failed = false;
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    // Built and assigned in the ThreadUtil task; the listener's ready callbacks
                    // hand out this same field.
                    rewardAd = new KjRewardVideoAD(activity, placementId, new RewardVideoADListener() {
                        // Readiness waits for videoCached rather than this signal, so an ad is
                        // reported only once its video is cached.
                        @Override
                        public void videoLoadSuccess() {
                            //do nothing
                        }

                        // Only the first cached signal marks the ad ready and calls back; repeats
                        // return early.
                        @Override
                        public void videoCached() {
                            if (adReady) {
                                return;
                            }
                            adReady = true;
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(rewardAd, -1, null);
                            }
                            if (adCallBack != null) {
                                adCallBack.onAdLoaded(rewardAd);
                            }
                        }

                        @Override
                        public void videoAdFailed(String s) {
                            // Logged before the duplicate check, so every failure is logged while
                            // only the first per request is reported.
                            LogUtil.log("Noah-Core", engine.getRequestId(), engine.getSlotId(), TAG, new String[]{"onAdError", " error message: " + s});
                            // Only the first failure of each request is reported; failed is
                            // cleared when a request starts.
                            if (failed) {
                                return;
                            }
                            failed = true;
                            // The error event carries the server config and the SDK message, with
                            // no ad and price -1.
                            engine.sendEvent("adError", TaskEvent.generateExtraInfo(serverConfig, null, -1, s));
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(null, -1, s);
                            }
                            if (adCallBack != null) {
                                adCallBack.onError(s);
                            }
                        }

                        // SDK events map as show to onAdExposed, click to onAdClicked, reward
                        // verify to onRewards, play complete to onVideoEnd and close to
                        // onAdClosed; each is dropped when no listener is set.
                        @Override
                        public void videoADShow() {
                            if (actionListener != null) {
                                actionListener.onAdExposed();
                            }
                        }

                        @Override
                        public void videoADClick() {
                            if (actionListener != null) {
                                actionListener.onAdClicked();
                            }
                        }

                        @Override
                        public void videoRewardVerify() {
                            if (actionListener != null) {
                                actionListener.onRewards();
                            }
                        }

                        @Override
                        public void videoPlayComplete() {
                            if (actionListener != null) {
                                actionListener.onVideoEnd();
                            }

                        }

                        @Override
                        public void videoAdClose() {
                            if (actionListener != null) {
                                actionListener.onAdClosed();
                            }
                        }
                    });
                    // Starts the SDK load; readiness comes through videoCached and failure through
                    // videoAdFailed.
                    rewardAd.load();
                }
            });
        }

        /**
         * Show-time events of a loaded reward video, kept apart from the load and price callbacks.
         */
        public interface IRewardActionListener {
            //激励视频需要在requestReward中将sdk提供的listener 通过actionlistener分发出去
            void onAdExposed();

            void onRewards();

            void onVideoEnd();

            void onAdClosed();

            void onAdClicked();
        }
    }
}

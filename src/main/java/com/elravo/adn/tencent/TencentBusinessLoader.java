/*
 * Wraps the com.qq.e ad SDK's interstitial, banner, splash, rewarded-video and native loaders so
 * that an AdRequestTask can ask either for a price-stage result or for a ready ad, through the two
 * generic callback interfaces declared first. Each nested loader keeps its latest SDK object and a
 * readiness marker. Its fetch methods answer at once from that cached object when it is ready, and
 * otherwise call a private loadAd. loadAd announces the request, builds the SDK object with an
 * anonymous listener and starts the load. That listener turns SDK success into onPriceCallBack or
 * onAdLoaded. It turns the first failure of each load into a log line, an "adError" engine event
 * and an error callback, and it forwards display events such as click, exposure and close to an
 * optional action listener.
 */
package com.elravo.adn.tencent;

import android.app.Activity;
import android.content.Context;

import com.elravo.api.TaskEvent;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.LogUtil;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Map;

public class TencentBusinessLoader {
    /**
     * Passed as the tag argument to every LogUtil.log call in the nested loaders.
     */
    private static final String TAG = "TencentBusinessLoader";

    /**
     * On success t is the loaded SDK object, code is -1 and msg is null. On failure t is null, code is
     * the SDK error code and msg is its message. When the SDK gave no AdError, code is -1 and msg is
     * "", so callers must test t, not code, to tell the two cases apart.
     */
    public interface IBusinessLoaderPriceCallBack<T> {
        void onPriceCallBack(T t, int code, String msg);

        /**
         * Each loadAd calls this at its start, before the SDK object is built, so it precedes any
         * result for that load; a fetch answered from the cached ad never calls it.
         */
        void onRequestAd();
    }

    /**
     * Ad-stage counterpart of the price callback: onAdLoaded gets the SDK object, while onError
     * gets the SDK's AdError unchanged, which can be null, so implementations cannot assume a code
     * is available.
     */
    public interface IBusinessLoaderAdCallBack<T> {
        void onAdLoaded(T t);

        void onError(AdError adError);

        void onRequestAd();
    }

    /**
     * Loads a full-screen interstitial and also acts as its video media listener; it registers
     * itself on the ad only inside onADReceive, so onVideoStart and onVideoComplete reach the
     * action listener only for an ad that was received.
     */
    public static class FullScreenBusinessLoader implements UnifiedInterstitialMediaListener {

        /**
         * Replaced by each loadAd and cleared by destroy(); the SDK listener reads this field
         * rather than a captured copy, so it sees whichever object is current when a callback
         * fires.
         */
        private UnifiedInterstitialAD interstitialAD;

        private IFullScreenActionListener actionListener;

        private AdRequestTask engine;

        private AdnInfo config;

        /**
         * Set in onADReceive and not cleared anywhere in this class, so once true every fetch
         * returns interstitialAD without loading again.
         */
        private boolean adReady;

        /**
         * Cleared at the start of each loadAd and set by the first onNoAD, which limits error
         * delivery to one per load.
         */
        private boolean errorReported;

        public interface IFullScreenActionListener {
            void onADClick();

            void onADClose();

            void onADExpose();

            void onVideoCached();

            void onVideoStart();

            void onVideoComplete();
        }

        public FullScreenBusinessLoader(AdRequestTask engine, AdnInfo config, IFullScreenActionListener actionListener) {
            this.engine = engine;
            this.config = config;
            this.actionListener = actionListener;
        }

        /**
         * When an ad was already received this answers synchronously with (interstitialAD, -1,
         * null); otherwise the answer arrives later from the listener built in loadAd.
         * priceCallBack is called without a null check on the ready path, so it must be non-null.
         */
        public void fetchFullScreenPrice(Activity activity, String posId, final IBusinessLoaderPriceCallBack<UnifiedInterstitialAD> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(interstitialAD, -1, null);
            } else {
                loadAd(activity, posId, priceCallBack, null);
            }
        }

        /**
         * Same cache-or-load choice as the price path, but success goes to onAdLoaded and failure
         * to onError.
         */
        public void fetchFullScreenAd(Activity activity, String posId, IBusinessLoaderAdCallBack<UnifiedInterstitialAD> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(interstitialAD);
            } else {
                loadAd(activity, posId, null, adCallBack);
            }
        }

        public boolean isAdReady() {
            return adReady;
        }

        /**
         * Closes, then destroys, the SDK object and drops the reference; a second call does
         * nothing because the field is already null.
         */
        public void destroy() {
            if (interstitialAD != null) {
                interstitialAD.close();
                interstitialAD.destroy();
                interstitialAD = null;
            }
        }

        /**
         * One of the two callbacks is null, depending on which fetch method called in. Steps run
         * in a fixed order: reset the error flag, announce the request, build the SDK object,
         * apply the video option, then start the load, so the option is in place before
         * loadFullScreenAD runs.
         */
        private void loadAd(Activity activity,
                            String posId,
                            final IBusinessLoaderPriceCallBack<UnifiedInterstitialAD> priceCallBack,
                            final IBusinessLoaderAdCallBack<UnifiedInterstitialAD> adCallBack) {

            // Reset before the new load begins, so an error already reported by an earlier load
            // does not suppress this load's error.
            errorReported = false;
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }
            interstitialAD = new UnifiedInterstitialAD(activity, posId, new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    // Guards against the field having been set to null, for example by destroy()
                    // running before the SDK delivered this callback.
                    if (interstitialAD != null) {
                        interstitialAD.setMediaListener(FullScreenBusinessLoader.this);
                    }
                    // Set before the callbacks run, so a fetch made from inside a callback is
                    // answered from the cache. No earlier check of adReady exists here, so every
                    // onADReceive the SDK delivers reaches the callbacks.
                    adReady = true;
                    if (priceCallBack != null) {
                        priceCallBack.onPriceCallBack(interstitialAD, -1, null);
                    }
                    if (adCallBack != null) {
                        adCallBack.onAdLoaded(interstitialAD);
                    }
                }

                @Override
                public void onVideoCached() {
                    // This video event comes through the ad listener, not the media listener, so
                    // it can fire before setMediaListener has been called.
                    if (actionListener != null) {
                        actionListener.onVideoCached();
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    // Builds text for the log only; a null AdError logs as code "-1" with an empty
                    // message, and an error with code 7 and message "m" logs "error code:7, error
                    // message: m".
                    String code = adError == null ? "-1" : adError.getErrorCode() + "";
                    String message = adError == null ? "" : adError.getErrorMsg();
                    LogUtil.log("Noah-Core",
                            engine.getSessionId(),
                            engine.getSlotKey(),
                            TAG,
                            "onAdError", "error code:" + code + ", error message: " + message);

                    //? 只通知一次 adError
                    if (!errorReported) {
                        // loadAd clears this flag, so only the first error of each load is
                        // dispatched; later ones are only logged.
                        errorReported = true;
                        // Recomputed as an int for dispatch, with the same -1 and empty-message
                        // fallback that the price callback contract describes.
                        int errcode = adError == null ? -1 : adError.getErrorCode();
                        String errmsg = adError == null ? "" : adError.getErrorMsg();
                        // The engine event goes out before the caller's callback, so engine
                        // listeners see the failure first.
                        engine.dispatchEvent("adError", TaskEvent.generateExtraInfo(config, null, errcode, errmsg));
                        if (priceCallBack != null) {
                            priceCallBack.onPriceCallBack(null, errcode, errmsg);
                        }
                        if (adCallBack != null) {
                            // The ad callback receives the raw AdError, possibly null, while the
                            // price callback above receives the normalized code and message.
                            adCallBack.onError(adError);
                        }
                    }
                }

                @Override
                public void onADOpened() {

                }

                @Override
                public void onADExposure() {
                    if (actionListener != null) {
                        actionListener.onADExpose();
                    }
                }

                @Override
                public void onADClicked() {
                    if (actionListener != null) {
                        actionListener.onADClick();
                    }
                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADClosed() {
                    if (actionListener != null) {
                        actionListener.onADClose();
                    }
                }

                @Override
                public void onRenderSuccess() {

                }

                @Override
                public void onRenderFail() {

                }
            });

            applyVideoOption();
            // The load starts only after interstitialAD is assigned and configured, so listener
            // callbacks that read the field find this object.
            interstitialAD.loadFullScreenAD();
        }

        @Override
        public void onVideoInit() {

        }

        @Override
        public void onVideoLoading() {

        }

        @Override
        public void onVideoReady(long duration) {

        }

        /**
         * Reaches here only through the setMediaListener call in onADReceive.
         */
        @Override
        public void onVideoStart() {
            if (actionListener != null) {
                actionListener.onVideoStart();
            }
        }

        @Override
        public void onVideoPause() {

        }

        @Override
        public void onVideoComplete() {
            if (actionListener != null) {
                actionListener.onVideoComplete();
            }
        }

        @Override
        public void onVideoError(AdError adError) {

        }

        @Override
        public void onVideoPageOpen() {

        }

        @Override
        public void onVideoPageClose() {
        }

        /**
         * Builds a video option that autoplays muted; when no SDK object exists yet, it returns
         * without doing anything.
         */
        private void applyVideoOption() {
            if (interstitialAD == null) {
                return;
            }
            VideoOption videoOption = new VideoOption.Builder().setAutoPlayMuted(true).build();
            interstitialAD.setVideoOption(videoOption);
        }
    }

    /**
     * Loads a unified banner view. Unlike the full-screen loader, its action listener is set after
     * construction and may be left null, in which case exposure, click and close events are
     * dropped.
     */
    public static class BannnerBusinessLoader {

        /**
         * Replaced by each loadAd; the success callbacks pass this field, so they hand out the
         * view built by the most recent load.
         */
        private UnifiedBannerView bannerView;

        private IBannerActionListener actionListener;

        private AdRequestTask engine;

        private AdnInfo config;

        /**
         * Set only by the first onADReceive and never cleared here, so repeated onADReceive
         * callbacks are ignored and every later fetch returns bannerView.
         */
        private boolean adReady;

        private boolean errorReported;

        public void setActionListener(IBannerActionListener actionListener) {
            this.actionListener = actionListener;
        }

        public interface IBannerActionListener {
            void onADClick();

            void onADShow();

            void onADClose();
        }

        public BannnerBusinessLoader(AdRequestTask engine, AdnInfo config) {
            this.engine = engine;
            this.config = config;
        }

        /**
         * appId and posId both go to the UnifiedBannerView constructor; the ready path ignores
         * them and returns the cached view.
         */
        public void fetchBannerPrice(Activity activity, String appId, String posId,
                                     final TencentBusinessLoader.IBusinessLoaderPriceCallBack<UnifiedBannerView> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(bannerView, -1, null);
            } else {
                loadAd(activity, appId, posId, priceCallBack, null);
            }
        }

        public void fetchBannerAd(Activity activity, String appId, String posId,
                                  final TencentBusinessLoader.IBusinessLoaderAdCallBack<UnifiedBannerView> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(bannerView);
            } else {
                loadAd(activity, appId, posId, null, adCallBack);
            }
        }

        public boolean isAdReady() {
            return adReady;
        }

        private void loadAd(Activity activity,
                            String appId, String posId,
                            final TencentBusinessLoader.IBusinessLoaderPriceCallBack<UnifiedBannerView> priceCallBack,
                            final TencentBusinessLoader.IBusinessLoaderAdCallBack<UnifiedBannerView> adCallBack) {

            // Reset per load, so each load can report one error of its own.
            errorReported = false;
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }
            bannerView = new UnifiedBannerView(activity, appId, posId, new UnifiedBannerADListener() {

                @Override
                public void onNoAD(AdError adError) {
                    // Each branch is concatenated into the string, so the int code and the "-1"
                    // fallback print the same way.
                    LogUtil.log("Noah-Core",
                            engine.getSessionId(),
                            engine.getSlotKey(),
                            TAG,
                            "onAdError", "error code:" + (adError == null ? "-1" : adError.getErrorCode()) + " error message: " + (adError == null ? "" : adError.getErrorMsg()));

                    //? 只通知一次 adError
                    if (!errorReported) {
                        // Set before anything is dispatched, so an onNoAD triggered from inside
                        // one of the callbacks below is only logged.
                        errorReported = true;

                        int errcode = adError == null ? -1 : adError.getErrorCode();
                        String errmsg = adError == null ? "" : adError.getErrorMsg();

                        engine.dispatchEvent("adError", TaskEvent.generateExtraInfo(config, null, errcode, errmsg));

                        if (priceCallBack != null) {
                            priceCallBack.onPriceCallBack(null, errcode, errmsg);
                        }
                        if (adCallBack != null) {
                            // As in the full-screen loader, the ad callback gets the possibly null
                            // AdError itself, not the -1 and empty-string fallback.
                            adCallBack.onError(adError);
                        }
                    }

                }

                @Override
                public void onADReceive() {
                    if (adReady) {//? 只处理第一次回调
                        return;
                    }
                    // Marked ready before the callbacks run, so a fetch issued from inside them is
                    // answered from the cache.
                    adReady = true;
                    if (priceCallBack != null) {
                        priceCallBack.onPriceCallBack(bannerView, -1, null);
                    }
                    if (adCallBack != null) {
                        adCallBack.onAdLoaded(bannerView);
                    }
                }

                @Override
                public void onADExposure() {
                    if (actionListener != null) {
                        actionListener.onADShow();
                    }
                }

                @Override
                public void onADClosed() {
                    if (actionListener != null) {
                        actionListener.onADClose();
                    }
                }

                @Override
                public void onADClicked() {
                    if (actionListener != null) {
                        actionListener.onADClick();
                    }
                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADOpenOverlay() {

                }

                @Override
                public void onADCloseOverlay() {

                }
            });

            // Called after bannerView is assigned, so the listener's references to the field see
            // this view.
            bannerView.loadAD();
        }

    }

    /**
     * Fetches a splash ad without showing it. Its flags are volatile, so a value written on the
     * SDK's callback thread is visible to isAdReady on other threads.
     */
    public static class SplashBusinessLoader {

        private SplashAD splashAD;

        private ISplashActionListener actionListener;

        private AdRequestTask engine;

        private AdnInfo config;

        private volatile boolean adReady;

        /**
         * Reset at each loadAd and set by the first onNoAD of that load.
         */
        private volatile boolean errorReported;

        public interface ISplashActionListener {
            void onADExpose();

            void onADTick(long millisUntilFinished);

            void onADDismissed();

            void onADPresent();

            void onADClick();

            /**
             * Receives the value from onADLoaded, and runs before the price or ad callback for
             * that load.
             */
            void onADExpireTimestamp(long expireTimestamp);
        }

        public void setActionListener(ISplashActionListener actionListener) {
            this.actionListener = actionListener;
        }

        public SplashBusinessLoader(AdRequestTask engine, AdnInfo config) {
            this.engine = engine;
            this.config = config;
        }

        /**
         * Passes -1 as fetchDelay, so the price path always builds the SplashAD with the
         * four-argument constructor.
         */
        public void fetchSplashPrice(Activity activity, String appId, String posId, final TencentBusinessLoader.IBusinessLoaderPriceCallBack<SplashAD> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(splashAD, -1, null);
            } else {
                loadAd(activity, appId, posId, -1, priceCallBack, null);
            }
        }

        /**
         * fetchDelay is forwarded to loadAd, where only a positive value changes which constructor
         * is used.
         */
        public void fetchSplashAd(Activity activity, String appId, String posId, int fetchDelay, final TencentBusinessLoader.IBusinessLoaderAdCallBack<SplashAD> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(splashAD);
            } else {
                loadAd(activity, appId, posId, fetchDelay, null, adCallBack);
            }
        }

        public boolean isAdReady() {
            return adReady;
        }

        /**
         * Exactly one callback is non-null. A success is reported at most once per loader
         * instance, and an error at most once per load.
         */
        private void loadAd(Activity activity,
                            String appId, String posId, int fetchDelay,
                            final TencentBusinessLoader.IBusinessLoaderPriceCallBack<SplashAD> priceCallBack,
                            final TencentBusinessLoader.IBusinessLoaderAdCallBack<SplashAD> adCallBack) {

            errorReported = false;
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }

            // Built as a local first because both constructor branches below need the same
            // listener.
            SplashADListener tencentSplashListener = new SplashADListener() {

                @Override
                public void onNoAD(AdError adError) {
                    LogUtil.log("Noah-Core",
                            engine.getSessionId(),
                            engine.getSlotKey(),
                            TAG,
                            "onAdError", "error code:" + (adError == null ? "-1" : adError.getErrorCode()) + " error message: " + (adError == null ? "" : adError.getErrorMsg()));

                    //? 只通知一次 adError
                    if (!errorReported) {
                        errorReported = true;

                        int errcode = adError == null ? -1 : adError.getErrorCode();
                        String errmsg = adError == null ? "" : adError.getErrorMsg();

                        // Dispatch order matches the other loaders: engine event first, then the
                        // one non-null caller callback.
                        engine.dispatchEvent("adError", TaskEvent.generateExtraInfo(config, null, errcode, errmsg));

                        if (priceCallBack != null) {
                            priceCallBack.onPriceCallBack(null, errcode, errmsg);
                        }
                        if (adCallBack != null) {
                            adCallBack.onError(adError);
                        }
                    }
                }

                @Override
                public void onADLoaded(long expireTimestamp) {
                    if (adReady) {//? 只处理第一次回调
                        return;
                    }
                    adReady = true;
                    // The expiry reaches the action listener before the ad is handed out; if no
                    // action listener is set yet, the timestamp is not stored anywhere.
                    if (actionListener != null) {
                        actionListener.onADExpireTimestamp(expireTimestamp);
                    }

                    if (priceCallBack != null) {
                        // splashAD is read from the field, which was assigned before fetchAdOnly
                        // started the load.
                        priceCallBack.onPriceCallBack(splashAD, -1, null);
                    }
                    if (adCallBack != null) {
                        adCallBack.onAdLoaded(splashAD);
                    }
                }

                @Override
                public void onADExposure() {
                    if (actionListener != null) {
                        actionListener.onADExpose();
                    }
                }

                @Override
                public void onADClicked() {
                    if (actionListener != null) {
                        actionListener.onADClick();
                    }
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                    if (actionListener != null) {
                        actionListener.onADTick(millisUntilFinished);
                    }
                }

                @Override
                public void onADDismissed() {
                    if (actionListener != null) {
                        actionListener.onADDismissed();
                    }
                }

                @Override
                public void onADPresent() {
                    if (actionListener != null) {
                        actionListener.onADPresent();
                    }
                }
            };

            // Only a positive delay selects the five-argument constructor: 3000 uses it, while 0
            // or the -1 sent by the price path selects the four-argument one.
            if (fetchDelay > 0) {
                splashAD = new SplashAD(activity, appId, posId, tencentSplashListener, fetchDelay);
            } else {
                splashAD = new SplashAD(activity, appId, posId, tencentSplashListener);
            }

            // fetchAdOnly is the only SDK call made on the object here; no show call appears in
            // this class.
            splashAD.fetchAdOnly();
        }
    }

    /**
     * Loads a rewarded video from a Context rather than an Activity; the server-side verification
     * flag goes straight to the RewardVideoAD constructor.
     */
    public static class RewardBusinessLoader {

        private RewardVideoAD rewardVideoAD;

        private IRewardActionListener actionListener;

        private AdRequestTask engine;

        private AdnInfo config;

        /**
         * Volatile for the same reason as in the splash loader: it is written on SDK callbacks and
         * read by isAdReady.
         */
        private volatile boolean adReady;

        private volatile boolean errorReported;

        public interface IRewardActionListener {
            void onADShow();

            void onADExpose();

            void onReward();

            void onADClick();

            void onVideoComplete();

            void onADClose();

            void onVideoCached();
        }

        public RewardBusinessLoader(AdRequestTask engine, AdnInfo config) {
            this.engine = engine;
            this.config = config;
        }

        public void setActionListener(IRewardActionListener actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * Once an ad is cached, this returns it directly, so an isServerSideVerification value
         * passed on a later call has no effect.
         */
        public void fetchRewardPrice(Context context, String appId, String posId, boolean isServerSideVerification, final TencentBusinessLoader.IBusinessLoaderPriceCallBack<RewardVideoAD> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(rewardVideoAD, -1, null);
            } else {
                loadAd(context, appId, posId, isServerSideVerification, priceCallBack, null);
            }
        }

        /**
         * Same cache-or-load choice as the price path, with success going to onAdLoaded.
         */
        public void fetchRewardAd(Context context, String appId, String posId, boolean isServerSideVerification, final TencentBusinessLoader.IBusinessLoaderAdCallBack<RewardVideoAD> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(rewardVideoAD);
            } else {
                loadAd(context, appId, posId, isServerSideVerification, null, adCallBack);
            }
        }

        public boolean isAdReady() {
            return adReady;
        }

        private void loadAd(Context context,
                            String appId, String posId, boolean isServerSideVerification,
                            final TencentBusinessLoader.IBusinessLoaderPriceCallBack<RewardVideoAD> priceCallBack,
                            final TencentBusinessLoader.IBusinessLoaderAdCallBack<RewardVideoAD> adCallBack) {

            errorReported = false;
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }

            // The listener reads rewardVideoAD from the field, so the success callbacks hand out
            // whichever object the latest load assigned.
            rewardVideoAD = new RewardVideoAD(context, appId, posId, new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    // Same first-success rule as the banner and splash loaders: checked and set
                    // here, never cleared.
                    if (adReady) {
                        return;
                    }
                    adReady = true;
                    if (priceCallBack != null) {
                        priceCallBack.onPriceCallBack(rewardVideoAD, -1, null);
                    }
                    if (adCallBack != null) {
                        adCallBack.onAdLoaded(rewardVideoAD);
                    }
                }

                @Override
                public void onVideoCached() {
                    if (actionListener != null) {
                        actionListener.onVideoCached();
                    }
                }

                @Override
                public void onADShow() {
                    if (actionListener != null) {
                        actionListener.onADShow();
                    }
                }

                @Override
                public void onADExpose() {
                    if (actionListener != null) {
                        actionListener.onADExpose();
                    }

                }

                // The SDK's reward map is dropped; the action listener only learns that a reward
                // happened.
                @Override
                public void onReward(Map<String, Object> map) {
                    if (actionListener != null) {
                        actionListener.onReward();
                    }
                }

                @Override
                public void onADClick() {
                    if (actionListener != null) {
                        actionListener.onADClick();
                    }
                }

                @Override
                public void onVideoComplete() {
                    if (actionListener != null) {
                        actionListener.onVideoComplete();
                    }
                }

                @Override
                public void onADClose() {
                    if (actionListener != null) {
                        actionListener.onADClose();
                    }
                }

                // The reward SDK reports failure through onError rather than onNoAD, but logging,
                // the once-per-load flag and dispatch follow the same steps as the other loaders.
                @Override
                public void onError(AdError adError) {
                    LogUtil.log("Noah-Core",
                            engine.getSessionId(),
                            engine.getSlotKey(),
                            TAG,
                            "onAdError", "error code:" + (adError == null ? "-1" : adError.getErrorCode()) + " error message: " + (adError == null ? "" : adError.getErrorMsg()));

                    //? 只通知一次 adError
                    if (!errorReported) {
                        errorReported = true;

                        int errcode = adError == null ? -1 : adError.getErrorCode();
                        String errmsg = adError == null ? "" : adError.getErrorMsg();

                        engine.dispatchEvent("adError", TaskEvent.generateExtraInfo(config, null, errcode, errmsg));

                        if (priceCallBack != null) {
                            priceCallBack.onPriceCallBack(null, errcode, errmsg);
                        }
                        if (adCallBack != null) {
                            adCallBack.onError(adError);
                        }
                    }
                }
            }, isServerSideVerification);

            // Started after assignment, so callbacks that read rewardVideoAD find this object.
            rewardVideoAD.loadAD();
        }
    }

    /**
     * Loads a list of native ad data. Readiness is the stored list itself rather than a separate
     * flag, and this loader has no action listener.
     */
    public static class NativeBusinessLoader {

        /**
         * Null until the first onADLoaded and never cleared here; only null is tested, so even an
         * empty list from the SDK counts as ready and is returned by every later fetch.
         */
        private volatile List<NativeUnifiedADData> nativeAds;

        private AdRequestTask engine;

        private AdnInfo config;

        private volatile boolean errorReported;

        public NativeBusinessLoader(AdRequestTask engine, AdnInfo config) {
            this.engine = engine;
            this.config = config;
        }

        /**
         * The engine argument is forwarded to loadAd, but the listener there logs and dispatches
         * through NativeBusinessLoader.this.engine, the one given to the constructor.
         */
        public void fetchNativePrice(Context context,
                                     String appId, String posId,
                                     AdRequestTask engine,
                                     final TencentBusinessLoader.IBusinessLoaderPriceCallBack<List<NativeUnifiedADData>> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(nativeAds, -1, null);
            } else {
                loadAd(context, appId, posId, engine, priceCallBack, null);
            }
        }

        /**
         * Same cache-or-load choice as the price path, with success going to onAdLoaded.
         */
        public void fetchNativeAd(Context context,
                                  String appId, String posId,
                                  AdRequestTask engine,
                                  final TencentBusinessLoader.IBusinessLoaderAdCallBack<List<NativeUnifiedADData>> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(nativeAds);
            } else {
                loadAd(context, appId, posId, engine, null, adCallBack);
            }
        }

        public boolean isAdReady() {
            return nativeAds != null;
        }

        /**
         * The engine parameter shadows the field; the listener names the field explicitly, so the
         * argument itself is not read.
         */
        private void loadAd(Context context,
                            String appId, String posId,
                            AdRequestTask engine,
                            final TencentBusinessLoader.IBusinessLoaderPriceCallBack<List<NativeUnifiedADData>> priceCallBack,
                            final TencentBusinessLoader.IBusinessLoaderAdCallBack<List<NativeUnifiedADData>> adCallBack) {
            // Reset at the start of every load, so each load can report one error of its own.
            errorReported = false;
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }

            // The NativeUnifiedAD object is held only in this local; the class keeps no reference
            // to it after loadAd returns.
            NativeUnifiedAD nativeADManager = new NativeUnifiedAD(context, appId, posId, new NativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    //? 只处理第一次加载结果
                    if (nativeAds != null) {
                        return;
                    }
                    // Stored before the callbacks run, so a fetch made from inside a callback is
                    // served from the cache.
                    nativeAds = list;
                    if (priceCallBack != null) {
                        priceCallBack.onPriceCallBack(list, -1, null);
                    }
                    if (adCallBack != null) {
                        adCallBack.onAdLoaded(list);
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    LogUtil.log("Noah-Core",
                            NativeBusinessLoader.this.engine.getSessionId(),
                            NativeBusinessLoader.this.engine.getSlotKey(),
                            TAG,
                            "onAdError", "error code:" + (adError == null ? "-1" : adError.getErrorCode()) + " error message: " + (adError == null ? "" : adError.getErrorMsg()));

                    //? 只通知一次 adError
                    if (!errorReported) {
                        errorReported = true;

                        int errcode = adError == null ? -1 : adError.getErrorCode();
                        String errmsg = adError == null ? "" : adError.getErrorMsg();

                        // Uses the constructor's engine and config, matching the log call above.
                        NativeBusinessLoader.this.engine.dispatchEvent("adError", TaskEvent.generateExtraInfo(config, null, errcode, errmsg));

                        if (priceCallBack != null) {
                            priceCallBack.onPriceCallBack(null, errcode, errmsg);
                        }
                        if (adCallBack != null) {
                            adCallBack.onError(adError);
                        }
                    }
                }
            });
            // Both settings are applied before loadData, the call that starts the request.
            nativeADManager.setBrowserType(BrowserType.Inner);
            nativeADManager.setVideoADContainerRender(1);
            nativeADManager.loadData(1);
        }
    }
}

/*
 * Wraps native feed, rewarded video and splash requests of the Baidu ads SDK behind one generic
 * price callback and one generic ad callback. Each fetch method answers at once from the cached
 * result when its loader is ready. Otherwise it calls requestAd, which fires onRequestAd and then
 * hands a Runnable to ThreadUtil.execute that builds and loads the SDK object. The SDK listener
 * then updates the shared volatile flags and forwards the outcome to whichever callback is
 * non-null. Reward and splash loaders also relay display events to an optional action listener
 * that is read each time an event arrives.
 */
package com.elravo.adn.baidu;

import android.app.Activity;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.elravo.api.TaskEvent;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.ThreadUtil;

import java.util.List;

/**
 * Groups three loaders that share one pattern. Each caches its first successful result, reports
 * failure at most once per request, and serves either a price callback or an ad callback.
 */
public class BaiduBusinessLoader {

    /**
     * The first list that onNativeLoad delivers is cached here, and its being non-null is the
     * loader's only readiness signal.
     */
    public static class NativeBusinessLoader {
        /**
         * Gets an "adError" event from onNoAd only, while onNativeFail notifies the callbacks
         * without reporting here.
         */
        private AdRequestTask engine;
        private AdnInfo serverConfig;
        /**
         * The SDK listener writes this field and isAdReady reads it from the fetch methods, so
         * volatile makes the write visible across those threads.
         */
        private volatile List<NativeResponse> nativeResponses;
        private volatile boolean adFailed;

        public NativeBusinessLoader(AdRequestTask adRequestTask, AdnInfo adnInfo) {
            this.engine = adRequestTask;
            this.serverConfig = adnInfo;
        }

        /**
         * On a cache hit this passes code -1 and a null message, the same pair onNativeLoad sends
         * on success, and skips onRequestAd. The callback must be non-null because this path calls
         * it directly.
         */
        public void fetchNativePrice(final Activity activity, final String placementId, final IBusinessLoaderPriceCallBack<List<NativeResponse>> iBusinessLoaderPriceCallBack) {
            if (isAdReady()) {
                iBusinessLoaderPriceCallBack.onPriceCallBack(this.nativeResponses, -1, null);
            } else {
                requestAd(activity, placementId, iBusinessLoaderPriceCallBack, null);
            }
        }

        /**
         * Serves the same cached list as fetchNativePrice but through onAdLoaded. A cache miss
         * passes only the ad callback to requestAd.
         */
        public void fetchNativeAd(final Activity activity, final String placementId, final IBusinessLoaderAdCallBack<List<NativeResponse>> iBusinessLoaderAdCallBack) {
            if (isAdReady()) {
                iBusinessLoaderAdCallBack.onAdLoaded(this.nativeResponses);
            } else {
                requestAd(activity, placementId, null, iBusinessLoaderAdCallBack);
            }
        }

        /**
         * No code in this class sets the list back to null, and destroy is empty. Once a non-null
         * list is stored, this stays true for the life of the loader.
         */
        public boolean isAdReady() {
            return this.nativeResponses != null;
        }

        /**
         * Each fetch method passes exactly one non-null callback. onRequestAd runs synchronously
         * before the load is queued, so the caller sees it before any result or error.
         */
        private void requestAd(final Activity activity, final String placementId, final IBusinessLoaderPriceCallBack<List<NativeResponse>> iBusinessLoaderPriceCallBack, final IBusinessLoaderAdCallBack<List<NativeResponse>> iBusinessLoaderAdCallBack) {
            // Clearing the flag lets each new request report its own failure once, even when an
            // earlier request already failed.
            this.adFailed = false;
            if (iBusinessLoaderPriceCallBack != null) {
                iBusinessLoaderPriceCallBack.onRequestAd();
            }
            if (iBusinessLoaderAdCallBack != null) {
                iBusinessLoaderAdCallBack.onRequestAd();
            }
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    // Every request creates a new BaiduNativeManager for the given placement. The
                    // anonymous listener below keeps the callbacks captured for this request only.
                    new BaiduNativeManager(activity, placementId).loadFeedAd(new RequestParameters.Builder().downloadAppConfirmPolicy(1).build(), new BaiduNativeManager.FeedAdListener() {
                        public void onNoAd(int code, String msg) {
                            // onNoAd and onNativeFail share this flag, so only the first failure
                            // reaches the callbacks. requestAd clears it at the start of each
                            // request.
                            if (NativeBusinessLoader.this.adFailed) {
                                return;
                            }
                            NativeBusinessLoader.this.adFailed = true;
                            // Passes the SDK's own code and message, together with the server
                            // config, into the engine's error event.
                            NativeBusinessLoader.this.engine.reportEvent("adError", TaskEvent.generateExtraInfo(NativeBusinessLoader.this.serverConfig, null, code, msg));
                            if (iBusinessLoaderPriceCallBack != null) {
                                iBusinessLoaderPriceCallBack.onPriceCallBack(null, code, msg);
                            }
                            if (iBusinessLoaderAdCallBack != null) {
                                iBusinessLoaderAdCallBack.onError(msg);
                            }
                        }

                        public void onNativeLoad(List<NativeResponse> list) {
                            // If two requests were started before either loaded, the later
                            // onNativeLoad returns here, so the callbacks captured by that later
                            // request receive nothing.
                            if (NativeBusinessLoader.this.nativeResponses != null) {
                                return;
                            }
                            NativeBusinessLoader.this.nativeResponses = list;
                            if (iBusinessLoaderPriceCallBack != null) {
                                iBusinessLoaderPriceCallBack.onPriceCallBack(list, -1, null);
                            }
                            if (iBusinessLoaderAdCallBack != null) {
                                iBusinessLoaderAdCallBack.onAdLoaded(list);
                            }
                        }

                        // Shares the once-only guard with onNoAd but sends no "adError" event to
                        // the engine.
                        public void onNativeFail(int code, String msg) {
                            if (NativeBusinessLoader.this.adFailed) {
                                return;
                            }
                            NativeBusinessLoader.this.adFailed = true;
                            if (iBusinessLoaderPriceCallBack != null) {
                                iBusinessLoaderPriceCallBack.onPriceCallBack(null, code, msg);
                            }
                            if (iBusinessLoaderAdCallBack != null) {
                                iBusinessLoaderAdCallBack.onError(msg);
                            }
                        }

                        // These SDK notifications are not relayed to any listener.
                        public void onLpClosed() {
                        }

                        public void onVideoDownloadSuccess() {
                        }

                        public void onVideoDownloadFailed() {
                        }
                    });
                }
            });
        }

        /**
         * Releases nothing, so a cached list is still served by later fetches.
         */
        public void destroy() {
        }
    }

    /**
     * Becomes ready only when onVideoDownloadSuccess fires, not at the SDK's onAdLoaded, so a
     * ready ad already has its video downloaded.
     */
    public static class RewardBusinessLoader {
        /**
         * Replaced by a new RewardVideoAd on every request run. Callbacks and fetch methods then
         * hand out whichever instance was assigned last.
         */
        private RewardVideoAd rewardVideoAd;
        private volatile boolean adReady;
        private volatile boolean adFailed;
        /**
         * Read when each event arrives rather than captured per request. A listener set after the
         * request still receives later show, click, close and completion events.
         */
        private IRewardActionListener actionListener;
        private AdRequestTask engine;
        private AdnInfo serverConfig;

        public interface IRewardActionListener {
            void onRewards();

            void onVideoEnd();

            void onAdClicked();

            void onAdExposed();

            void onAdClosed();
        }

        public RewardBusinessLoader(AdRequestTask adRequestTask, AdnInfo adnInfo) {
            this.engine = adRequestTask;
            this.serverConfig = adnInfo;
        }

        /**
         * The listener can be set or replaced at any time, and a null value silences every relayed
         * event.
         */
        public void setActionListener(IRewardActionListener iRewardActionListener) {
            this.actionListener = iRewardActionListener;
        }

        /**
         * Uses the same -1 and null pattern as the native loader on a cache hit.
         */
        public void fetchRewardPrice(final Activity activity, final String placementId, final IBusinessLoaderPriceCallBack<RewardVideoAd> iBusinessLoaderPriceCallBack) {
            if (isAdReady()) {
                iBusinessLoaderPriceCallBack.onPriceCallBack(this.rewardVideoAd, -1, null);
            } else {
                requestAd(activity, placementId, iBusinessLoaderPriceCallBack, null);
            }
        }

        public void fetchRewardAd(final Activity activity, final String placementId, final IBusinessLoaderAdCallBack<RewardVideoAd> iBusinessLoaderAdCallBack) {
            if (isAdReady()) {
                iBusinessLoaderAdCallBack.onAdLoaded(this.rewardVideoAd);
            } else {
                requestAd(activity, placementId, null, iBusinessLoaderAdCallBack);
            }
        }

        /**
         * adReady is set only in onVideoDownloadSuccess and never cleared here.
         */
        public boolean isAdReady() {
            return this.adReady;
        }

        private void requestAd(final Activity activity, final String placementId, final IBusinessLoaderPriceCallBack<RewardVideoAd> iBusinessLoaderPriceCallBack, final IBusinessLoaderAdCallBack<RewardVideoAd> iBusinessLoaderAdCallBack) {
            this.adFailed = false;
            if (iBusinessLoaderPriceCallBack != null) {
                iBusinessLoaderPriceCallBack.onRequestAd();
            }
            if (iBusinessLoaderAdCallBack != null) {
                iBusinessLoaderAdCallBack.onRequestAd();
            }
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    // Unlike the splash loader, this passes the application context rather than
                    // the activity to the SDK.
                    RewardBusinessLoader.this.rewardVideoAd = new RewardVideoAd(activity.getApplicationContext(), placementId, new RewardVideoAd.RewardVideoAdListener() {
                        // Lives in the listener, so each request tracks its own verification
                        // result. It stays false until onRewardVerify reports otherwise.
                        private volatile boolean rewardVerified;
                        // Left empty on purpose: readiness waits for the video download instead.
                        public void onAdLoaded() {
                        }

                        public void onAdShow() {
                            if (RewardBusinessLoader.this.actionListener != null) {
                                RewardBusinessLoader.this.actionListener.onAdExposed();
                            }
                        }

                        public void onAdClick() {
                            if (RewardBusinessLoader.this.actionListener != null) {
                                RewardBusinessLoader.this.actionListener.onAdClicked();
                            }
                        }

                        // Closing always triggers onAdClosed, and then onRewards only if
                        // onRewardVerify reported success. Nothing fires if no listener is set at
                        // that moment.
                        public void onAdClose(float playScale) {
                            if (RewardBusinessLoader.this.actionListener != null) {
                                RewardBusinessLoader.this.actionListener.onAdClosed();
                                if (rewardVerified) {
                                    RewardBusinessLoader.this.actionListener.onRewards();
                                }
                            }
                        }

                        // The SDK gives only a reason string here, so -1 stands in for the code in
                        // both the engine event and the price callback.
                        public void onAdFailed(String reason) {
                            if (RewardBusinessLoader.this.adFailed) {
                                return;
                            }
                            RewardBusinessLoader.this.adFailed = true;
                            RewardBusinessLoader.this.engine.reportEvent("adError", TaskEvent.generateExtraInfo(RewardBusinessLoader.this.serverConfig, null, -1, reason));
                            if (iBusinessLoaderPriceCallBack != null) {
                                iBusinessLoaderPriceCallBack.onPriceCallBack(null, -1, reason);
                            }
                            if (iBusinessLoaderAdCallBack != null) {
                                iBusinessLoaderAdCallBack.onError(reason);
                            }
                        }

                        // The guard means a second success within the same loader never
                        // re-delivers. The field passed on was assigned before load() was called
                        // at the end of run.
                        public void onVideoDownloadSuccess() {
                            if (RewardBusinessLoader.this.adReady) {
                                return;
                            }
                            RewardBusinessLoader.this.adReady = true;
                            if (iBusinessLoaderPriceCallBack != null) {
                                iBusinessLoaderPriceCallBack.onPriceCallBack(RewardBusinessLoader.this.rewardVideoAd, -1, null);
                            }
                            if (iBusinessLoaderAdCallBack != null) {
                                iBusinessLoaderAdCallBack.onAdLoaded(RewardBusinessLoader.this.rewardVideoAd);
                            }
                        }

                        // Shares adFailed with onAdFailed, so per request at most one of the two
                        // reaches the callbacks. This one reports a fixed message and skips the
                        // engine event.
                        public void onVideoDownloadFailed() {
                            if (RewardBusinessLoader.this.adFailed) {
                                return;
                            }
                            RewardBusinessLoader.this.adFailed = true;
                            if (iBusinessLoaderPriceCallBack != null) {
                                iBusinessLoaderPriceCallBack.onPriceCallBack(null, -1, "video download failed.");
                            }
                            if (iBusinessLoaderAdCallBack != null) {
                                iBusinessLoaderAdCallBack.onError("video download failed.");
                            }
                        }

                        // Maps the SDK's play completion onto onVideoEnd.
                        public void playCompletion() {
                            if (RewardBusinessLoader.this.actionListener != null) {
                                RewardBusinessLoader.this.actionListener.onVideoEnd();
                            }
                        }

                        public void onAdSkip(float playScale) {
                        }

                        // Keeps the most recent result for onAdClose to check. If verify arrives
                        // as false after an earlier true, no reward fires on close.
                        public void onRewardVerify(boolean verify) {
                            rewardVerified = verify;
                        }
                    });
                    // load() runs only after the field holds the new instance, so listener
                    // callbacks that read it see this request's ad.
                    RewardBusinessLoader.this.rewardVideoAd.load();
                }
            });
        }
    }

    /**
     * Follows the reward loader's pattern, but readiness comes from onADLoaded and the SDK object
     * is built with the activity itself.
     */
    public static class SplashBusinessLoader {
        private SplashAd splashAd;
        /**
         * Set once in onADLoaded and never cleared, so later fetches reuse the same SplashAd.
         */
        private volatile boolean adReady;
        private volatile boolean adFailed;
        private ISplashActionListener actionListener;
        private AdRequestTask engine;
        private AdnInfo serverConfig;

        public interface ISplashActionListener {
            void onAdSkip();

            void onAdClick();

            void onAdPresent();

            void onAdDismissed();
        }

        public SplashBusinessLoader(AdRequestTask adRequestTask, AdnInfo adnInfo) {
            this.engine = adRequestTask;
            this.serverConfig = adnInfo;
        }

        /**
         * The listener is read on every splash event, so a value set after loading still receives
         * present, click and dismiss events.
         */
        public void setActionListener(ISplashActionListener iSplashActionListener) {
            this.actionListener = iSplashActionListener;
        }

        /**
         * Same cache-hit path as the other loaders: -1, a null message, and no onRequestAd.
         */
        public void fetchSplashPrice(final Activity activity, final String placementId, final IBusinessLoaderPriceCallBack<SplashAd> iBusinessLoaderPriceCallBack) {
            if (isAdReady()) {
                iBusinessLoaderPriceCallBack.onPriceCallBack(this.splashAd, -1, null);
            } else {
                requestAd(activity, placementId, iBusinessLoaderPriceCallBack, null);
            }
        }

        public void fetchSplashAd(final Activity activity, final String placementId, final IBusinessLoaderAdCallBack<SplashAd> iBusinessLoaderAdCallBack) {
            if (isAdReady()) {
                iBusinessLoaderAdCallBack.onAdLoaded(this.splashAd);
            } else {
                requestAd(activity, placementId, null, iBusinessLoaderAdCallBack);
            }
        }

        public boolean isAdReady() {
            return this.adReady;
        }

        private void requestAd(final Activity activity, final String placementId, final IBusinessLoaderPriceCallBack<SplashAd> iBusinessLoaderPriceCallBack, final IBusinessLoaderAdCallBack<SplashAd> iBusinessLoaderAdCallBack) {
            this.adFailed = false;
            if (iBusinessLoaderPriceCallBack != null) {
                iBusinessLoaderPriceCallBack.onRequestAd();
            }
            if (iBusinessLoaderAdCallBack != null) {
                iBusinessLoaderAdCallBack.onRequestAd();
            }
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    // Only splash requests add extra string options to their request parameters,
                    // and the values are passed as the text "true".
                    RequestParameters.Builder builder = new RequestParameters.Builder();
                    builder.addExtra("use_dialog_frame", "true");
                    builder.addExtra("region_click", "true");
                    SplashBusinessLoader.this.splashAd = new SplashAd(activity, placementId, builder.build(), new SplashInteractionListener() {
                        public void onAdDismissed() {
                            if (SplashBusinessLoader.this.actionListener != null) {
                                SplashBusinessLoader.this.actionListener.onAdDismissed();
                            }
                        }

                        public void onAdPresent() {
                            if (SplashBusinessLoader.this.actionListener != null) {
                                SplashBusinessLoader.this.actionListener.onAdPresent();
                            }
                        }

                        // The readiness flag is set before either callback runs, so a fetch made
                        // from inside a callback takes the cached path.
                        public void onADLoaded() {
                            if (SplashBusinessLoader.this.adReady) {
                                return;
                            }
                            SplashBusinessLoader.this.adReady = true;
                            if (iBusinessLoaderPriceCallBack != null) {
                                iBusinessLoaderPriceCallBack.onPriceCallBack(SplashBusinessLoader.this.splashAd, -1, null);
                            }
                            if (iBusinessLoaderAdCallBack != null) {
                                iBusinessLoaderAdCallBack.onAdLoaded(SplashBusinessLoader.this.splashAd);
                            }
                        }

                        // The only splash failure path. Like the reward loader it reports -1 and
                        // the reason to both the engine and the price callback.
                        public void onAdFailed(String reason) {
                            if (SplashBusinessLoader.this.adFailed) {
                                return;
                            }
                            SplashBusinessLoader.this.adFailed = true;
                            SplashBusinessLoader.this.engine.reportEvent("adError", TaskEvent.generateExtraInfo(SplashBusinessLoader.this.serverConfig, null, -1, reason));
                            if (iBusinessLoaderPriceCallBack != null) {
                                iBusinessLoaderPriceCallBack.onPriceCallBack(null, -1, reason);
                            }
                            if (iBusinessLoaderAdCallBack != null) {
                                iBusinessLoaderAdCallBack.onError(reason);
                            }
                        }

                        public void onAdClick() {
                            if (SplashBusinessLoader.this.actionListener != null) {
                                SplashBusinessLoader.this.actionListener.onAdClick();
                            }
                        }

                        // Not relayed, because ISplashActionListener has no matching method.
                        public void onLpClosed() {
                        }
                    });
                    // Loading starts only after the field is assigned, so onADLoaded hands the
                    // callbacks this request's SplashAd.
                    SplashBusinessLoader.this.splashAd.load();
                }
            });
        }
    }

    /**
     * One method carries both outcomes: success sends a non-null ad with code -1 and a null
     * message, and failure sends null with a message. For example, a reward onAdFailed("timeout")
     * yields (null, -1, "timeout"). Since -1 appears in both cases there, only the null ad tells
     * failure from success.
     */
    public interface IBusinessLoaderPriceCallBack<T> {
        void onPriceCallBack(T t, int code, String message);

        /**
         * Called only when a fetch misses the cache and a real request starts.
         */
        void onRequestAd();
    }

    /**
     * onError gets only the message, so the SDK's numeric code reaches the price callback but not
     * this one.
     */
    public interface IBusinessLoaderAdCallBack<T> {
        void onAdLoaded(T t);

        void onError(String message);

        void onRequestAd();
    }
}

/*
 * Loads Kuaishou SDK ads for the engine through two loaders, one for native ads and one for reward
 * videos, and reports results through the shared callback interfaces. Each loader answers a fetch
 * at once from the ad it has already stored. Otherwise it fires onRequestAd, then parses the
 * placement id and calls the SDK load manager on a ThreadUtil task, and the SDK listener forwards
 * the result to whichever callback was passed. SDK errors are also dispatched to the engine as
 * "adError" events built from the loader's config. The reward loader relays playback events to an
 * action listener that callers may set at any time.
 */
package com.elravo.adn.kuaishou;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.elravo.api.TaskEvent;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.ThreadUtil;

import java.util.List;

/**
 * Holds no state itself; each nested loader keeps its own engine, config and stored ad.
 */
public class KuaiShouBusinessLoader {

    /**
     * 快手广告加载 callback
     */
    public interface IBusinessLoaderPriceCallBack<T> {
        /**
         * Called on the caller's thread before the background load is queued, and skipped when a
         * stored ad answers the fetch directly.
         */
        void onRequestAd();

        /**
         * Success passes the ad with code -1 and a null message. Failure passes a null ad with the
         * SDK code, or -1 for local checks, plus a message. So code -1 alone does not mean
         * success; callers must check the ad or message.
         */
        void onPriceCallBack(T ad, int code, String msg);
    }

    /**
     * For callers that want the ad itself; failures arrive only as a message string, without the
     * SDK code.
     */
    public interface IBusinessLoaderAdCallBack<T> {
        void onRequestAd();

        void onAdLoaded(T ad);

        void onError(String msg);
    }

    /**
     * Stores the first list the SDK delivers and hands that same list to every later fetch.
     */
    public static class NativeBusinessLoader {

        private AdRequestTask engine;
        private AdnInfo config;

        /**
         * Volatile so that a list stored by the SDK listener is visible to isAdReady and the fetch
         * methods on other threads; null means no list has arrived yet.
         */
        private volatile List<KsNativeAd> nativeAds;

        public NativeBusinessLoader(AdRequestTask engine, final AdnInfo config) {
            this.engine = engine;
            this.config = config;
        }

        /**
         * A stored list is returned synchronously with code -1 and no onRequestAd. Until a list is
         * stored, each call starts its own SDK request, even if one is already in flight.
         */
        public void fetchNativePrice(String placementId, final IBusinessLoaderPriceCallBack<List<KsNativeAd>> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(nativeAds, -1, null);
            } else {
                loadAd(placementId, priceCallBack, null);
            }
        }

        public void fetchNativeAd(String placementId, final IBusinessLoaderAdCallBack<List<KsNativeAd>> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(nativeAds);
            } else {
                loadAd(placementId, null, adCallBack);
            }
        }

        public void destroy() {

        }

        public boolean isAdReady() {
            return nativeAds != null;
        }

        /**
         * The two fetch methods each pass exactly one non-null callback, but every step here
         * null-checks both, so either or both may be supplied.
         */
        private void loadAd(final String placementId, final IBusinessLoaderPriceCallBack<List<KsNativeAd>> priceCallBack, final IBusinessLoaderAdCallBack<List<KsNativeAd>> adCallBack) {
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }

            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }

            // Parsing and the SDK call run on a ThreadUtil task, so results and local errors reach
            // the callbacks off the caller's thread.
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    // A string that cannot be parsed falls back to -1. Zero and negative ids are
                    // rejected too, for example "abc" becomes -1 and "0" stays 0, while "12345"
                    // goes on. This path neither dispatches adError nor stores anything.
                    long ksPlacementId = StringUtils2.parseLong(placementId, -1L);
                    if (ksPlacementId <= 0) {
                        if (null != priceCallBack) {
                            priceCallBack.onPriceCallBack(null, -1, "placmentId error.");
                        }
                        if (null != adCallBack) {
                            adCallBack.onError("placmentId error.");
                        }
                        return;
                    }
                    // The scene carries only the numeric placement id.
                    KsScene scene = new KsScene.Builder(ksPlacementId).build();
                    KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
                        // One flag per listener, so duplicate suppression applies to a single load
                        // call, not across loads.
                        private volatile boolean errorReported;

                        @Override
                        public void onError(int code, String msg) {
                            // Once an error has been forwarded for this load, later SDK errors for
                            // it are dropped. Only the first one reaches adError and the callbacks.
                            if (errorReported) {
                                return;
                            }
                            errorReported = true;

                            // The engine is told before the callbacks run, carrying this loader's
                            // config and the SDK's code and message unchanged.
                            engine.dispatchEvent("adError", TaskEvent.generateExtraInfo(config, null, code, msg));

                            if (null != priceCallBack) {
                                priceCallBack.onPriceCallBack(null, code, msg);
                            }
                            if (null != adCallBack) {
                                adCallBack.onError(msg);
                            }
                        }

                        @Override
                        public void onNativeAdLoad(List<KsNativeAd> list) {
                            // Keeps only the first delivered list. Later deliveries still reach
                            // this call's callbacks but do not replace it. A null list is still
                            // passed on with code -1, but it leaves the loader not ready.
                            if (nativeAds == null) {
                                nativeAds = list;
                            }

                            if (null != priceCallBack) {
                                priceCallBack.onPriceCallBack(list, -1, null);
                            }
                            if (null != adCallBack) {
                                adCallBack.onAdLoaded(list);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Stores the first ad of the first non-empty list and wires its playback events to the action
     * listener.
     */
    public static class RewardBusinessLoader {

        private AdRequestTask engine;
        private AdnInfo config;
        private KsRewardVideoAd rewardVideoAd;

        /**
         * Read when each playback event fires rather than when the ad loads, so it can be set or
         * replaced after loading. While it is null, events are dropped.
         */
        private IRewardActionListener actionListener;

        /**
         * rewardVideoAd is written before this volatile flag is set to true. A thread that reads
         * true here therefore also sees the stored ad, which is why isAdReady checks the flag
         * rather than the ad.
         */
        private volatile boolean adLoaded;

        public RewardBusinessLoader(AdRequestTask engine, final AdnInfo config) {
            this.engine = engine;
            this.config = config;
        }

        public void setActionListener(IRewardActionListener actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * Same contract as the native fetch: a stored ad answers synchronously, otherwise a new
         * load starts.
         */
        public void fetchRewardPrice(String placementId, final IBusinessLoaderPriceCallBack<KsRewardVideoAd> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(rewardVideoAd, -1, null);
            } else {
                loadAd(placementId, priceCallBack, null);
            }
        }

        public void fetchRewardAd(String placementId, final IBusinessLoaderAdCallBack<KsRewardVideoAd> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(rewardVideoAd);
            } else {
                loadAd(placementId, null, adCallBack);
            }
        }

        public boolean isAdReady() {
            return adLoaded;
        }

        private void loadAd(final String placementId, final IBusinessLoaderPriceCallBack<KsRewardVideoAd> priceCallBack, final IBusinessLoaderAdCallBack<KsRewardVideoAd> adCallBack) {
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }

            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }

            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    // Same placement-id rule as the native loader: unparseable, zero or negative
                    // ids fail locally without an adError event.
                    long ksPlacementId = StringUtils2.parseLong(placementId, -1L);
                    if (ksPlacementId <= 0) {
                        if (null != priceCallBack) {
                            priceCallBack.onPriceCallBack(null, -1, "placmentId error.");
                        }
                        if (null != adCallBack) {
                            adCallBack.onError("placmentId error.");
                        }
                        return;
                    }

                    KsScene scene = new KsScene.Builder(ksPlacementId).build();
                    KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                        // Also set by an empty load result, so it suppresses any SDK error that
                        // follows that result.
                        private volatile boolean errorReported;

                        @Override
                        public void onError(int code, String msg) {
                            if (errorReported) {
                                return;
                            }
                            errorReported = true;

                            // Dispatched before the callbacks, as in the native loader.
                            engine.dispatchEvent("adError", TaskEvent.generateExtraInfo(config, null, code, msg));

                            if (null != priceCallBack) {
                                priceCallBack.onPriceCallBack(null, code, msg);
                            }
                            if (null != adCallBack) {
                                adCallBack.onError(msg);
                            }
                        }

                        @Override
                        public void onRequestResult(int count) {

                        }

                        @Override
                        public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                            // An empty or null result counts as a failure without dispatching
                            // adError. It also sets errorReported, so a later SDK onError for this
                            // load is ignored.
                            if (list == null || list.isEmpty()) {
                                errorReported = true;
                                if (null != priceCallBack) {
                                    priceCallBack.onPriceCallBack(null, -1, "loaded ad is null.");
                                }
                                if (null != adCallBack) {
                                    adCallBack.onError("loaded ad is null.");
                                }
                                return;
                            }

                            // If an ad is already stored, from this load or an earlier concurrent
                            // one, this delivery stops here and its own callbacks are never
                            // called.
                            if (adLoaded) {
                                return;
                            }
                            adLoaded = true;

                            // Only the first ad in the list is used; any others are discarded.
                            rewardVideoAd = list.get(0);
                            // Attached before the callbacks below, so a caller that shows the ad
                            // right away already has its events wired. Video start maps to
                            // onAdExposed, page dismiss to onAdClosed and reward verification to
                            // onRewards; play errors are not forwarded.
                            rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                                @Override
                                public void onPageDismiss() {
                                    if (actionListener != null) {
                                        actionListener.onAdClosed();
                                    }
                                }

                                @Override
                                public void onVideoPlayError(int errorCode, int extra) {
                                }

                                @Override
                                public void onVideoPlayStart() {
                                    if (actionListener != null) {
                                        actionListener.onAdExposed();
                                    }
                                }

                                @Override
                                public void onVideoPlayEnd() {
                                    if (actionListener != null) {
                                        actionListener.onVideoEnd();
                                    }
                                }

                                @Override
                                public void onRewardVerify() {
                                    if (actionListener != null) {
                                        actionListener.onRewards();
                                    }
                                }

                                @Override
                                public void onAdClicked() {
                                    if (actionListener != null) {
                                        actionListener.onAdClicked();
                                    }
                                }
                            });

                            // Success uses the same code -1 and null message as the cached path in
                            // fetchRewardPrice.
                            if (null != priceCallBack) {
                                priceCallBack.onPriceCallBack(rewardVideoAd, -1, null);
                            }
                            if (null != adCallBack) {
                                adCallBack.onAdLoaded(rewardVideoAd);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Receives playback events for the stored reward ad once one has loaded; exposure is
         * reported when the video starts playing.
         */
        public interface IRewardActionListener {
            void onAdExposed();

            void onAdClicked();

            void onRewards();

            void onAdClosed();

            void onVideoEnd();
        }
    }

}

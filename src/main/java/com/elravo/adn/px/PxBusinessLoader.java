/*
 * Loads splash, rewarded, banner and native ads through the ad SDK's client classes, and reports
 * the outcome through two shared generic callbacks. All four loaders follow the same path. A fetch
 * method either answers at once with the ad cached from an earlier load, or calls requestAd.
 * requestAd fires onRequestAd, builds the SDK object inside a ThreadUtil task and starts its load.
 * The SDK listener caches the first ad that loads, marks the loader ready and passes the ad to
 * whichever callback came with the request; only the first failure after each requestAd call goes
 * to the engine and the callbacks.
 */
package com.elravo.adn.px;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.api.TaskEvent;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ThreadUtil;
import com.pexin.family.client.PxBanner;
import com.pexin.family.client.PxBannerListener;
import com.pexin.family.client.PxError;
import com.pexin.family.client.PxLoadListener;
import com.pexin.family.client.PxNativeInfo;
import com.pexin.family.client.PxNativeLoader;
import com.pexin.family.client.PxReward;
import com.pexin.family.client.PxRewardListener;
import com.pexin.family.client.PxSplash;
import com.pexin.family.client.PxSplashListener;

import java.util.List;

/**
 * Holds no state of its own; it groups the four independent loaders and the two callback
 * interfaces they share.
 */
public class PxBusinessLoader {

    /**
     * Passed as the tag argument when any of the four loaders logs an SDK failure.
     */
    private static final String TAG = "PxBusinessLoader";

    /**
     * Wraps a splash ad that is fetched once and cached. Later fetches on the same instance reuse
     * the cached ad instead of loading again.
     */
    public static class SplashBusinessLoader {

        /**
         * Assigned only inside onAdLoaded, to the instance whose load succeeded. It stays null
         * until then and is what fetches return once adReady is true.
         */
        private PxSplash pxSplash;

        /**
         * Supplies the session id and slot key for failure logs and receives the adError event;
         * serverConfig is passed through to TaskEvent.generateExtraInfo for that event.
         */
        private AdRequestTask engine;
        private AdnInfo serverConfig;
        /**
         * Read each time the SDK fires a display event, so a listener set after a request has
         * started still receives that request's events. While it is null those events are dropped.
         */
        private ISplashActionListener splashActionListener;

        /**
         * Cleared at the start of every requestAd call and set by the first failure that follows,
         * which limits failure reports to one per request.
         */
        private volatile boolean errorReported;
        /**
         * Set by the first successful load and never cleared in this class. From then on, both
         * fetch methods skip the network.
         */
        private volatile boolean adReady;

        public SplashBusinessLoader(AdRequestTask engine, AdnInfo serverConfig) {
            this.engine = engine;
            this.serverConfig = serverConfig;
        }

        public void setActionListener(ISplashActionListener actionListener) {
            splashActionListener = actionListener;
        }


        /**
         * On the cached path, onPriceCallBack runs synchronously on the caller's thread with (ad,
         * -1, null) and onRequestAd is not called. Otherwise the result arrives later from the SDK
         * listener.
         */
        public void fetchSplashPrice(final Activity activity, final String slotId, IBusinessLoaderPriceCallBack<PxSplash> callBack) {
            if (isAdReady()) {
                callBack.onPriceCallBack(pxSplash, -1, null);
            } else {
                requestAd(activity, slotId, callBack, null);
            }
        }

        /**
         * Same choice as fetchSplashPrice: a cached ad goes straight to onAdLoaded without
         * onRequestAd, and anything else starts a new load.
         */
        public void fetchSplashAd(final Activity activity, final String slotId, IBusinessLoaderAdCallBack<PxSplash> callBack) {
            if (isAdReady()) {
                callBack.onAdLoaded(pxSplash);
            } else {
                requestAd(activity, slotId, null, callBack);
            }
        }

        public boolean isAdReady() {
            return adReady;
        }

        /**
         * Exactly one of priceCallBack and adCallBack is non-null, depending on which fetch method
         * called; every callback step below checks for null so that one body serves both.
         */
        private void requestAd(final Activity activity, final String slotId, final IBusinessLoaderPriceCallBack<PxSplash> priceCallBack, final IBusinessLoaderAdCallBack<PxSplash> adCallBack) {
            // Reset before the new load so that this request's first failure is reported even if
            // an earlier request already failed.
            errorReported = false;
            // onRequestAd runs on the caller's thread, before the SDK object exists.
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }
            // The SDK object is built and its load started inside the task handed to
            // ThreadUtil.execute, so this method returns right after the onRequestAd calls.
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    // A new instance is made on each request. The listener reads a local holder
                    // rather than the field, so it hands out the instance that actually loaded.
                    final PxSplash[] loadedSplash = new PxSplash[1];
                    loadedSplash[0] = new PxSplash(activity, slotId, new PxSplashListener() {
                        @Override
                        public void onAdLoaded() {
                            // If another request already loaded, this load is ignored. This
                            // request's callbacks are not called and pxSplash keeps the first
                            // instance.
                            if (adReady) {
                                return;
                            }
                            // pxSplash is written before the volatile adReady. A thread that reads
                            // adReady as true and then reads pxSplash is therefore guaranteed to
                            // see the loaded instance.
                            pxSplash = loadedSplash[0];
                            adReady = true;
                            if (priceCallBack != null) {
                                // On success the error code is -1 and the message is null. The
                                // non-null ad is what marks success, since a failure with no SDK
                                // error also carries -1.
                                priceCallBack.onPriceCallBack(loadedSplash[0], -1, null);
                            }
                            if (adCallBack != null) {
                                adCallBack.onAdLoaded(loadedSplash[0]);
                            }
                        }

                        @Override
                        public void onPresented() {
                            // Forwarded one to one, like every display event below. With no
                            // listener set, the event is dropped.
                            if (splashActionListener != null) {
                                splashActionListener.onPresented();
                            }
                        }

                        @Override
                        public void onExposed() {
                            if (splashActionListener != null) {
                                splashActionListener.onExposed();
                            }
                        }

                        @Override
                        public void onFailed(PxError pxError) {
                            // When pxError is null, the log reads "error code:-1 error message: ".
                            LogUtil.log("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG,
                                    "onAdError", "error code:" + (pxError != null ? pxError.getErrorCode() : "-1") + " error message: " + (pxError != null ? pxError.getErrorMessage() : ""));

                            // The failure is logged above on every call, but it is reported to the
                            // engine and callbacks only once per request. errorReported and
                            // adReady are independent, so a load after a failure is still
                            // delivered, and a failure after a load is still reported.
                            if (errorReported) {
                                return;
                            }
                            errorReported = true;

                            // Defaults for a null pxError. With one, for example, an error whose
                            // code is 5 and whose message is "x" yields errCode 5 and errMsg "x"
                            // in the event and in the price callback.
                            int errCode = -1;
                            String errMsg = "";
                            if (pxError != null) {
                                errCode = pxError.getErrorCode();
                                errMsg = pxError.getErrorMessage();
                            }

                            // The engine hears about the failure even when neither callback is
                            // set.
                            engine.onEvent("adError", TaskEvent.generateExtraInfo(serverConfig, null, errCode, errMsg));
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(null, errCode, errMsg);
                            }
                            if (adCallBack != null) {
                                // The ad callback gets the SDK error object unchanged, including
                                // null, whereas the price callback gets the code and message
                                // already unpacked.
                                adCallBack.onError(pxError);
                            }
                        }

                        @Override
                        public void onDismiss() {
                            if (splashActionListener != null) {
                                splashActionListener.onDismiss();
                            }
                        }

                        @Override
                        public void onClicked() {
                            if (splashActionListener != null) {
                                splashActionListener.onClicked();
                            }
                        }

                        @Override
                        public void onTick(long l) {
                            if (splashActionListener != null) {
                                splashActionListener.onTick(l);
                            }
                        }
                    });
                    // The fetch starts only after the holder has been assigned, so a load reported
                    // from it finds loadedSplash[0] set.
                    loadedSplash[0].fetchOnly();
                }
            });
        }

        /**
         * Receives the splash display events: presentation, exposure, dismissal, clicks and ticks.
         * Each is forwarded from the SDK listener without filtering.
         */
        public interface ISplashActionListener {
            void onPresented();

            void onExposed();

            void onDismiss();

            void onClicked();

            void onTick(long l);
        }
    }

    /**
     * Follows the same request and cache flow as the splash loader, but the load callbacks hand
     * out the pxReward field as it stands when they fire, not a per-request holder.
     */
    public static class RewardBusinessLoader {
        /**
         * Overwritten as soon as each request's task runs, before its load finishes, so it always
         * points at the most recently built instance.
         */
        private PxReward pxReward;

        private AdRequestTask engine;
        private AdnInfo serverConfig;
        private IRewardActionListener rewardActionListener;

        /**
         * Cleared at the start of every requestAd call; the first failure after that is reported
         * and later ones are only logged.
         */
        private volatile boolean errorReported;
        /**
         * Set on the first successful load and never cleared in this class, so every later fetch
         * returns the cached pxReward.
         */
        private volatile boolean adReady;

        public RewardBusinessLoader(AdRequestTask engine, AdnInfo serverConfig) {
            this.engine = engine;
            this.serverConfig = serverConfig;
        }

        public void setActionListener(IRewardActionListener actionListener) {
            rewardActionListener = actionListener;
        }


        /**
         * A cached ad is answered synchronously with (pxReward, -1, null) and without onRequestAd;
         * otherwise a new load starts.
         */
        public void fetchRewardPrice(final Activity activity, final String slotId, IBusinessLoaderPriceCallBack<PxReward> callBack) {
            if (isAdReady()) {
                callBack.onPriceCallBack(pxReward, -1, null);
            } else {
                requestAd(activity, slotId, callBack, null);
            }
        }

        /**
         * A cached ad goes straight to onAdLoaded; otherwise a new load starts with only the ad
         * callback set.
         */
        public void fetchRewardAd(final Activity activity, final String slotId, IBusinessLoaderAdCallBack<PxReward> callBack) {
            if (isAdReady()) {
                callBack.onAdLoaded(pxReward);
            } else {
                requestAd(activity, slotId, null, callBack);
            }
        }

        public boolean isAdReady() {
            return adReady;
        }

        private void requestAd(final Activity activity, final String slotId, final IBusinessLoaderPriceCallBack<PxReward> priceCallBack, final IBusinessLoaderAdCallBack<PxReward> adCallBack) {
            // Reset so that this request's first failure is reported.
            errorReported = false;
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    // The field is assigned here, before loadAd, so both the listener and later
                    // fetches can read it.
                    pxReward = new PxReward(activity, slotId, new PxRewardListener() {

                        @Override
                        public void onAdLoaded() {
                            // A load that arrives after an earlier one succeeded is dropped, and
                            // this request's callbacks are not called.
                            if (adReady) {
                                return;
                            }
                            adReady = true;
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(pxReward, -1, null);
                            }
                            if (adCallBack != null) {
                                adCallBack.onAdLoaded(pxReward);
                            }
                        }

                        @Override
                        public void onAdFailed(PxError pxError) {
                            // Logged on every call, before the once-per-request check.
                            LogUtil.log("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG,
                                    "onAdError", "error code:" + (pxError != null ? pxError.getErrorCode() : "-1") + " error message: " + (pxError != null ? pxError.getErrorMessage() : ""));

                            if (errorReported) {
                                return;
                            }
                            errorReported = true;

                            // A null pxError produces code -1 and an empty message for the event
                            // and the price callback.
                            int errCode = -1;
                            String errMsg = "";
                            if (pxError != null) {
                                errCode = pxError.getErrorCode();
                                errMsg = pxError.getErrorMessage();
                            }

                            // Sent whether or not a callback is attached.
                            engine.onEvent("adError", TaskEvent.generateExtraInfo(serverConfig, null, errCode, errMsg));
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(null, errCode, errMsg);
                            }
                            if (adCallBack != null) {
                                adCallBack.onError(pxError);
                            }
                        }

                        @Override
                        public void onAdError(PxError pxError) {

                        }

                        @Override
                        public void onAdExposed() {
                            // With no action listener set, exposure, click, close and reward
                            // events are dropped.
                            if (rewardActionListener != null) {
                                rewardActionListener.onAdExposed();
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            if (rewardActionListener != null) {
                                rewardActionListener.onAdClicked();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            if (rewardActionListener != null) {
                                rewardActionListener.onAdClosed();
                            }
                        }

                        @Override
                        public void onRewards() {
                            if (rewardActionListener != null) {
                                rewardActionListener.onRewards();
                            }
                        }
                    });
                    // Started only after the field and listener are in place.
                    pxReward.loadAd();
                }
            });
        }

        /**
         * Receives the rewarded ad's exposure, click, close and reward events, one to one from the
         * SDK listener.
         */
        public interface IRewardActionListener {
            void onAdExposed();

            void onAdClicked();

            void onAdClosed();

            void onRewards();
        }
    }

    /**
     * Hands out the FrameLayout the banner renders into, not the SDK object, so callers get a
     * ViewGroup they can add to their own layout.
     */
    public static class BannnerBusinessLoader {
        /**
         * Replaced by every request's task, so destroy and getPxBanner act on the most recently
         * built banner.
         */
        private PxBanner pxBanner;
        /**
         * Set only when a banner is first received. It is the view that fetches return once
         * adReady is true.
         */
        private ViewGroup containView;

        private AdRequestTask engine;
        private AdnInfo serverConfig;
        private IBannerActionListener bannerActionListener;

        private volatile boolean errorReported;
        /**
         * Set on the first received banner and not cleared by destroy or anywhere else in this
         * class.
         */
        private volatile boolean adReady;

        public BannnerBusinessLoader(AdRequestTask engine, AdnInfo serverConfig) {
            this.engine = engine;
            this.serverConfig = serverConfig;
        }

        public void setActionListener(IBannerActionListener actionListener) {
            this.bannerActionListener = actionListener;
        }

        /**
         * A cached banner is answered synchronously with (containView, -1, null) and without
         * onRequestAd.
         */
        public void fetchBannerPrice(final Activity activity, final String slotId, IBusinessLoaderPriceCallBack<ViewGroup> callBack) {
            if (isAdReady()) {
                callBack.onPriceCallBack(containView, -1, null);
            } else {
                requestAd(activity, slotId, callBack, null);
            }
        }

        /**
         * A cached banner goes straight to onAdLoaded; otherwise a new banner and container are
         * built.
         */
        public void fetchBannerAd(final Activity activity, final String slotId, IBusinessLoaderAdCallBack<ViewGroup> callBack) {
            if (isAdReady()) {
                callBack.onAdLoaded(containView);
            } else {
                requestAd(activity, slotId, null, callBack);
            }
        }

        public boolean isAdReady() {
            return adReady;
        }

        private void requestAd(final Activity activity, final String slotId, final IBusinessLoaderPriceCallBack<ViewGroup> priceCallBack, final IBusinessLoaderAdCallBack<ViewGroup> adCallBack) {
            // Reset so that this request's first failure is reported.
            errorReported = false;
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    // Each request makes a new container. The banner renders into it, and the
                    // container of the banner that loaded is what the callbacks and later fetches
                    // hand out as the ad.
                    final FrameLayout container = new FrameLayout(activity);
                    // pxBanner is assigned before load is called, so destroy can reach this banner
                    // while its load is still in progress.
                    pxBanner = new PxBanner(activity, slotId, 0, container, new PxBannerListener() {
                        @Override
                        public void onAdReceived() {
                            // As in the other loaders, these flags are volatile.
                            if (adReady) {
                                return;
                            }
                            // containView is written before the volatile adReady, so a fetch that
                            // sees adReady as true also sees this container.
                            containView = container;
                            adReady = true;
                            if (priceCallBack != null) {
                                // The same container is given to the callback and kept in
                                // containView.
                                priceCallBack.onPriceCallBack(container, -1, null);
                            }
                            if (adCallBack != null) {
                                adCallBack.onAdLoaded(container);
                            }
                        }

                        @Override
                        public void onAdPresented() {
                            if (bannerActionListener != null) {
                                bannerActionListener.onAdPresented();
                            }
                        }

                        @Override
                        public void onAdFailed(PxError pxError) {
                            // Logged on every call; a null pxError logs code -1 and an empty
                            // message.
                            LogUtil.log("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG,
                                    "onAdError", "error code:" + (pxError != null ? pxError.getErrorCode() : "-1") + " error message: " + (pxError != null ? pxError.getErrorMessage() : ""));

                            if (errorReported) {
                                return;
                            }
                            errorReported = true;

                            // A null pxError becomes code -1 and an empty message.
                            int errCode = -1;
                            String errMsg = "";
                            if (pxError != null) {
                                errCode = pxError.getErrorCode();
                                errMsg = pxError.getErrorMessage();
                            }

                            // The engine is told even when neither callback is set.
                            engine.onEvent("adError", TaskEvent.generateExtraInfo(serverConfig, null, errCode, errMsg));
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(null, errCode, errMsg);
                            }
                            if (adCallBack != null) {
                                adCallBack.onError(pxError);
                            }
                        }

                        @Override
                        public void onClicked() {
                            if (bannerActionListener != null) {
                                bannerActionListener.onClicked();
                            }
                        }
                    });

                    pxBanner.setDownloadConfirmStatus(1);
                    // The load starts only after the listener and the download setting are in
                    // place.
                    pxBanner.load();
                }
            });
        }

        /**
         * Calls onDestroy on the latest banner, but pxBanner, containView and adReady keep their
         * values. After this, isAdReady is still true and fetches still return containView.
         */
        public void destroy() {
            if (pxBanner != null) {
                pxBanner.onDestroy();
            }
        }

        /**
         * Returns null until the first request's task has run, and after that the latest banner
         * built.
         */
        public PxBanner getPxBanner() {
            return pxBanner;
        }

        /**
         * Receives the banner's presentation and click events, forwarded one to one.
         */
        public interface IBannerActionListener {
            void onAdPresented();

            void onClicked();
        }
    }

    /**
     * Loads native ads as a list through one reusable SDK loader. The stored list doubles as the
     * ready flag, and there is no action listener.
     */
    public static class NativeBusinessLoader {
        /**
         * Created on the first request and reused by later ones until destroy clears it.
         */
        private PxNativeLoader pxNativeLoader;
        /**
         * Non-null once a load has delivered a non-null list; isAdReady reads this directly.
         */
        private volatile List<PxNativeInfo> pxNativeInfoList;

        private AdRequestTask engine;
        private AdnInfo serverConfig;

        private volatile boolean errorReported;

        public NativeBusinessLoader(AdRequestTask engine, AdnInfo serverConfig) {
            this.engine = engine;
            this.serverConfig = serverConfig;
        }

        /**
         * Takes a Context rather than an Activity. A cached list is answered with (list, -1, null)
         * and without onRequestAd.
         */
        public void fetchNativePrice(final Context context, final String slotId, IBusinessLoaderPriceCallBack<List<PxNativeInfo>> callBack) {
            if (isAdReady()) {
                callBack.onPriceCallBack(pxNativeInfoList, -1, null);
            } else {
                requestAd(context, slotId, callBack, null);
            }
        }

        /**
         * A cached list goes straight to onAdLoaded; otherwise a load is requested.
         */
        public void fetchNativeAd(final Context context, final String slotId, IBusinessLoaderAdCallBack<List<PxNativeInfo>> callBack) {
            if (isAdReady()) {
                callBack.onAdLoaded(pxNativeInfoList);
            } else {
                requestAd(context, slotId, null, callBack);
            }
        }

        /**
         * An empty list counts as ready. A null list delivered by a load does not.
         */
        public boolean isAdReady() {
            return pxNativeInfoList != null;
        }

        private void requestAd(final Context activity, final String slotId, final IBusinessLoaderPriceCallBack<List<PxNativeInfo>> priceCallBack, final IBusinessLoaderAdCallBack<List<PxNativeInfo>> adCallBack) {
            // Reset so that this request's first failure is reported.
            errorReported = false;
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    // Reuses the loader from earlier requests and builds and configures one only
                    // when none exists.
                    PxNativeLoader loader = pxNativeLoader;
                    if (loader == null) {
                        loader = new PxNativeLoader(activity);
                        loader.setVideoPlayStatus(0);
                        loader.setDownloadConfirmStatus(1);
                        pxNativeLoader = loader;
                    }
                    // The request is made through a local copy of the shared loader, so a destroy
                    // on another thread cannot null it between the check and this call.
                    loader.load(slotId, 1, new PxLoadListener() {

                        @Override
                        public void adLoaded(List<PxNativeInfo> list) {
                            // Once a list has been stored, later loads are dropped and their
                            // callbacks are not called.
                            if (pxNativeInfoList != null) {
                                return;
                            }
                            // If list is null, the loader stays not ready while the callbacks
                            // still receive null, and a later adLoaded is still accepted.
                            pxNativeInfoList = list;
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(list, -1, null);
                            }
                            if (adCallBack != null) {
                                adCallBack.onAdLoaded(list);
                            }
                        }

                        @Override
                        public void loadFailed(PxError pxError) {
                            // Logged on every call, before the once-per-request check.
                            LogUtil.log("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG,
                                    "onAdError", "error code:" + (pxError != null ? pxError.getErrorCode() : "-1") + " error message: " + (pxError != null ? pxError.getErrorMessage() : ""));

                            if (errorReported) {
                                return;
                            }
                            errorReported = true;

                            // A null pxError gives code -1 and an empty message.
                            int errCode = -1;
                            String errMsg = "";
                            if (pxError != null) {
                                errCode = pxError.getErrorCode();
                                errMsg = pxError.getErrorMessage();
                            }

                            // The engine is told even when neither callback is set.
                            engine.onEvent("adError", TaskEvent.generateExtraInfo(serverConfig, null, errCode, errMsg));
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(null, errCode, errMsg);
                            }
                            if (adCallBack != null) {
                                adCallBack.onError(pxError);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Clearing the field makes the next request build a fresh loader. pxNativeInfoList is
         * kept, so isAdReady stays true and fetches keep returning the stored list.
         */
        public void destroy() {
            if (pxNativeLoader != null) {
                pxNativeLoader.onDestroy();
                pxNativeLoader = null;
            }
        }
    }

    /**
     * onRequestAd fires only when a fresh load starts. onPriceCallBack receives (ad, -1, null) on
     * success and (null, code, message) on failure, so check ad for null rather than the code.
     */
    public interface IBusinessLoaderPriceCallBack<T> {
        void onRequestAd();

        void onPriceCallBack(T ad, int errorCode, String msg);
    }

    /**
     * onRequestAd fires only when a fresh load starts. onAdLoaded can receive null for the native
     * loader, and onError receives the SDK error unchanged, including null.
     */
    public interface IBusinessLoaderAdCallBack<T> {
        void onRequestAd();

        void onAdLoaded(T ad);

        void onError(PxError pxError);
    }
}

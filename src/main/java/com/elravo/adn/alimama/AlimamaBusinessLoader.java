/*
 * Wraps the Alimama splash SDK so the ad engine can request one splash ad, either for a price bid
 * or for direct display, and receive it through small callback interfaces. A SplashBusinessLoader
 * posts each request to a background thread. There it builds a SplashAdController with the bid
 * timeout and wraps the first AdInfo the SDK returns in a SplashAdDisplayer, which later playback
 * events flow through. The displayer is cached behind adReady so later fetches return it at once,
 * while callbackDone limits failure reports to one per request. fetchTopViewAd only works after a
 * load has created the controller.
 */
package com.elravo.adn.alimama;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alimm.xadsdk.business.common.interfaces.Callback;
import com.alimm.xadsdk.business.common.model.AdInfo;
import com.alimm.xadsdk.business.splashad.FocusAdController;
import com.alimm.xadsdk.business.splashad.SplashAdConfig;
import com.alimm.xadsdk.business.splashad.SplashAdController;
import com.elravo.adn.alimama.sdk.splash.SplashAdDisplayer;
import com.elravo.adn.alimama.sdk.splash.SplashAdListener2;
import com.elravo.api.TaskEvent;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.Logger3;
import com.elravo.sdk.util.ThreadUtil;

import java.util.List;

/**
 * Groups the callback contracts and the splash loader; the outer class holds only a log tag.
 */
public class AlimamaBusinessLoader {

    private static final String LOG_TAG = "AlimamaBusinessLoader";

    /**
     * Display-path contract: onRequestAd fires on the caller's thread before the request is
     * posted, then either onAdLoaded with the displayer or onError with a message.
     */
    public interface IBusinessLoaderAdCallBack<T> {
        void onRequestAd();

        void onAdLoaded(T ad);

        void onError(String error);
    }

    /**
     * Bid-path contract. On success it receives the displayer with code -1 and a null error. On
     * failure the ad is null, and the code is the SDK error code or -1 for local rejections.
     */
    public interface IBusinessLoaderPriceCallBack<T> {
        void onRequestAd();

        void onPriceCallBack(T ad, int code, String error);
    }

    /**
     * Builds the name "android.support.v4.content.ContextCompat" from the prefix and tries to load
     * it; any Throwable, including a missing class, gives false. Decides whether ads carrying
     * interaction info can be accepted.
     */
    private static boolean isSupportLibraryAvailable(String packagePrefix) {
        try {
            Class.forName(packagePrefix + "4.content.ContextCompat");
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    public static class SplashBusinessLoader {

        public interface ISplashActionListener {
            void onExposed();

            void onTimeOver();

            void onClicked(Context context, AdInfo adInfo);

            void onDismiss();

            void onAdInteractionStart(AdInfo adInfo);

            void onAdInteractionClick(AdInfo adInfo);

            void onAdInteractionEnd(AdInfo adInfo);
        }

        /**
         * Receives playback events relayed by the SDK listener; when null, events reach only the
         * controller. It is read at event time, so it can be set after loading.
         */
        private ISplashActionListener actionListener;

        /**
         * Recreated by every load on the background thread and null until the first one runs,
         * which fetchTopViewAd checks.
         */
        private SplashAdController splashAdController;
        /**
         * Set when the first acceptable ad arrives and never cleared here, so both fetch methods
         * return the cached displayer from then on.
         */
        private volatile boolean adReady;
        /**
         * Receives the "adError" event when the SDK reports a failed request.
         */
        private AdRequestTask engine;
        /**
         * Attached to that event's extra info.
         */
        private AdnInfo serverConfig;
        /**
         * Built from the accepted AdInfo; callers only see it through getSplashAd, which hides it
         * until adReady is true.
         */
        private SplashAdDisplayer splashAd;
        /**
         * 保证一次bid请求，该回调只执行一次
         */
        private volatile boolean callbackDone;

        public SplashBusinessLoader(AdRequestTask engine, AdnInfo serverConfig) {
            this.engine = engine;
            this.serverConfig = serverConfig;
        }

        public void setActionListener(ISplashActionListener actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * When an ad is cached, the price callback fires synchronously with it, code -1 and no
         * error, and onRequestAd is skipped; otherwise a load starts with only the price callback.
         */
        public void fetchSplashPrice(final Activity activity, final String mChannelPid, final int bidTimeout,
                                     final boolean tempTopViewSupported, final boolean mTopview,
                                     final IBusinessLoaderPriceCallBack<SplashAdDisplayer> priceCallBack) {
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(getSplashAd(), -1, null);
            } else {
                loadSplashAd(activity, mChannelPid, bidTimeout, tempTopViewSupported, mTopview, priceCallBack, null);
            }
        }

        /**
         * Same as the bid path but with the display callback: a cached ad goes straight to
         * onAdLoaded, else a load starts with the price callback null.
         */
        public void fetchSplashAd(final Activity activity, final String mChannelPid, final int bidTimeout,
                                  final boolean tempTopViewSupported, final boolean mTopview, final IBusinessLoaderAdCallBack<SplashAdDisplayer> adCallBack) {
            if (isAdReady()) {
                adCallBack.onAdLoaded(getSplashAd());
            } else {
                loadSplashAd(activity, mChannelPid, bidTimeout, tempTopViewSupported, mTopview, null, adCallBack);
            }
        }

        public boolean isAdReady() {
            return adReady;
        }

        /**
         * Exactly one of the two callbacks is non-null, depending on which fetch method called.
         * The SDK setup and request run later on the posted thread.
         */
        private void loadSplashAd(final Activity activity, final String channelPid, final int bidTimeout,
                                  final boolean topViewSupported, final boolean mTopview,
                                  final IBusinessLoaderPriceCallBack<SplashAdDisplayer> priceCallBack,
                                  final IBusinessLoaderAdCallBack<SplashAdDisplayer> adCallBack) {
            // Reset so this request can report its own failure even if an earlier request already
            // did.
            callbackDone = false;
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }
            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }

            // The SDK work runs on the thread ThreadUtil picks for 2, so onRequestAd has always
            // run before it starts.
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    // Only the activity's application context reaches the controller; each run
                    // replaces the previous controller in the field.
                    splashAdController = new SplashAdController(activity.getApplicationContext());
                    // Settings go on the shared SplashAdConfig instance before each request, with
                    // bidTimeout as the real-time wait timeout.
                    SplashAdConfig.getInstance().setRequestMode(2);
                    SplashAdConfig.getInstance().setRtRequestWaitTimeout(bidTimeout);

                    // Each event is first reported to the controller by the ad's identifier,
                    // skipped when adInfo is null, then forwarded to actionListener if set. The
                    // field splashAdController is read at event time, so events reach the
                    // controller from the latest load.
                    SplashAdListener2 adListener = new SplashAdListener2() {
                        @Override
                        public void onAdStarted(View view, AdInfo adInfo) {
                            if (adInfo != null) {
                                splashAdController.onAdStart(adInfo.getIdentifier());
                            }
                            if (actionListener != null) {
                                actionListener.onExposed();
                            }
                        }

                        @Override
                        public void onAdFinished(AdInfo adInfo, long l) {
                            if (adInfo != null) {
                                splashAdController.onAdFinish(adInfo.getIdentifier());
                            }
                            if (actionListener != null) {
                                actionListener.onTimeOver();
                            }
                        }

                        @Override
                        public void onAdClicked(Context context, View view, AdInfo adInfo, long l) {
                            if (adInfo != null) {
                                splashAdController.onAdClick(adInfo.getIdentifier());
                            }
                            if (actionListener != null) {
                                actionListener.onClicked(context, adInfo);
                            }
                        }

                        @Override
                        public void onAdClosed(AdInfo adInfo, long l) {
                            if (adInfo != null) {
                                // Closing is reported to the controller as a skip.
                                splashAdController.onAdSkip(adInfo.getIdentifier());
                            }
                            if (actionListener != null) {
                                actionListener.onDismiss();
                            }
                        }

                        @Override
                        public void onAdDownload(AdInfo adInfo) {

                        }

                        @Override
                        public void onAdShowError(AdInfo adInfo, int error, String message) {
                            // Shares callbackDone with load failures, so a show error is dropped
                            // if a failure was already reported for this request; only the display
                            // callback hears of it.
                            if (callbackDone) {
                                return;
                            }
                            callbackDone = true;
                            if (adInfo != null) {
                                splashAdController.onAdError(adInfo.getIdentifier(), error, message);
                            }
                            if (adCallBack != null) {
                                adCallBack.onError("ad loaded,but show error.");
                            }
                        }

                        @Override
                        public void onAdInteractionStart(AdInfo adInfo) {
                            if (adInfo != null) {
                                splashAdController.onAdInteractionStart(adInfo.getIdentifier());
                            }
                            if (actionListener != null) {
                                actionListener.onAdInteractionStart(adInfo);
                            }
                        }

                        @Override
                        public void onAdInteractionClick(Context context, AdInfo adInfo) {
                            if (adInfo != null) {
                                splashAdController.onAdInteractionClick(adInfo.getIdentifier());
                            }
                            if (actionListener != null) {
                                actionListener.onAdInteractionClick(adInfo);
                            }
                        }

                        @Override
                        public void onAdInteractionEnd(AdInfo adInfo) {
                            if (adInfo != null) {
                                splashAdController.onAdInteractionEnd(adInfo.getIdentifier());
                            }
                            if (actionListener != null) {
                                actionListener.onAdInteractionEnd(adInfo);
                            }
                        }
                    };
                    //请求广告
                    splashAdController.getAdAsync(null, new Callback() {
                        @Override
                        public void onSuccess(List<AdInfo> list) {
                            // Only the first AdInfo of the returned list is considered.
                            final AdInfo adInfo = list.get(0);
                            if (adInfo != null) {
                                // Accept when the ad is not a top-view template or top-view was
                                // asked for, and when it has no interaction info or the support
                                // library loads. Example: a top-view template with mTopview false
                                // is rejected; a plain ad with interaction info passes only if
                                // ContextCompat is present.
                                if ((!adInfo.isTopViewTemplate() || mTopview) && (adInfo.getInteractionInfo() == null || isSupportLibraryAvailable("android.support.v"))) {
                                    // A later success after an ad is cached is ignored, so the
                                    // callbacks fire once with one displayer.
                                    if (adReady) {
                                        return;
                                    }
                                    adReady = true;
                                    Logger3.debug(LOG_TAG, "ad loaded.");
                                    // topViewSupported configures the displayer, separately from
                                    // mTopview, which only gated acceptance.
                                    splashAd = new SplashAdDisplayer(adInfo, adListener, topViewSupported);
                                    if (priceCallBack != null) {
                                        priceCallBack.onPriceCallBack(getSplashAd(), -1, null);
                                    }
                                    if (adCallBack != null) {
                                        adCallBack.onAdLoaded(getSplashAd());
                                    }
                                } else {
                                    // Rejections, null entries and SDK failures share this guard,
                                    // so whichever comes first is the only failure reported for
                                    // the request.
                                    if (callbackDone) {
                                        return;
                                    }
                                    callbackDone = true;
                                    Logger3.debug(LOG_TAG, "onFail: sub ad not support.");
                                    if (priceCallBack != null) {
                                        // Local rejections use code -1 with a message and are not
                                        // dispatched to the engine.
                                        priceCallBack.onPriceCallBack(null, -1, "ad loaded, but splash sub ad view is not support.");
                                    }
                                    if (adCallBack != null) {
                                        adCallBack.onError("ad loaded, but splash sub ad view is not support.");
                                    }
                                }
                            } else {
                                if (callbackDone) {
                                    return;
                                }
                                callbackDone = true;
                                Logger3.debug(LOG_TAG, "onFail: No AdInfo");
                                if (priceCallBack != null) {
                                    priceCallBack.onPriceCallBack(null, -1, "ad loaded, but adinfo is null.");
                                }
                                if (adCallBack != null) {
                                    adCallBack.onError("ad loaded, but adinfo is null.");
                                }
                            }
                        }

                        @Override
                        public void onFail(int error, String message) {
                            if (callbackDone) {
                                return;
                            }
                            callbackDone = true;
                            Logger3.debug(LOG_TAG, "onFail: sdk response error.");
                            // Only SDK failures go to the engine as "adError", carrying the server
                            // config, SDK code and message.
                            engine.dispatchEvent("adError", TaskEvent.generateExtraInfo(serverConfig, null, error, message));
                            if (priceCallBack != null) {
                                // The SDK's own code and message are passed to the bid caller
                                // unchanged.
                                priceCallBack.onPriceCallBack(null, error, message);
                            }
                            if (adCallBack != null) {
                                adCallBack.onError(message);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Returns null until a load has accepted an ad, even if splashAd was assigned.
         */
        private SplashAdDisplayer getSplashAd() {
            if (adReady && splashAd != null) {
                return splashAd;
            } else {
                return null;
            }
        }

        /**
         * Returns without calling the listener when no load has created the controller yet or it
         * has no focus controller. Otherwise it reads the focus ad synchronously and reports it
         * only when its asset URL is non-empty.
         */
        public void fetchTopViewAd(final ILoadSubAdListener listener) {
            if (splashAdController == null) {
                return;
            }
            FocusAdController focusAdController = splashAdController.getFocusAdController();
            if (focusAdController != null) {
                AdInfo adInfo = focusAdController.getAdSync();
                if (adInfo != null && !TextUtils.isEmpty(adInfo.getAssetUrl())) {
                    listener.onAdLoaded(adInfo, focusAdController);
                } else {
                    listener.onAdError();
                }
            }

        }



        /**
         * Receives the focus ad with the controller that produced it, or onAdError when the ad or
         * its asset URL is missing.
         */
        public interface ILoadSubAdListener {

            void onAdLoaded(AdInfo adInfo, FocusAdController controller);

            void onAdError();
        }
    }

}

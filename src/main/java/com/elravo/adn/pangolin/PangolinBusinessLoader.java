/*
 * Requests ads from the TTAdSdk through five independent loaders, one per format: native or feed,
 * splash, full-screen video, express banner and reward video. Each loader follows the same path. A
 * fetch method first checks the ad cached in its field and hands it back at once. Otherwise a
 * private loadAd calls onRequestAd, builds an AdSlot, starts the SDK request and routes the
 * listener result to whichever of the two callback kinds was supplied. Failures are also logged
 * and reported to the AdRequestTask as an "adError" task event. A successful load overwrites the
 * cache, so later fetches reuse that instance without a new request.
 */
package com.elravo.adn.pangolin;

import android.content.Context;
import android.os.Build;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elravo.api.TaskEvent;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.DisplayUtil;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 穿山甲业务 loader，封装了各种广告样式的申请、缓存等处理
 */
public class PangolinBusinessLoader {

    /**
     * Log tag passed to every LogUtil call in the nested loaders.
     */
    private static final String TAG = "PangolinBusinessLoader";

    /**
     * 穿山甲广告申请回调
     */
    public interface IBusinessLoaderAdCallBack<T> {

        /**
         * Called from each loadAd before the SDK request is issued; it is not called when a fetch
         * method answers from the cache.
         */
        void onRequestAd();

        /**
         * Receives either the cached instance or the freshly loaded one. On the feed path it can
         * be null if the SDK returns a null list before anything was cached.
         */
        void onAdLoaded(T ad);

        /**
         * Carries the SDK error code and message unchanged, except for the splash timeout (10008)
         * and the banner API-level check (-1).
         */
        void onError(int errorCode, String errorMsg);
    }

    /**
     * 穿山甲广告价格回调
     */
    public interface IBusinessLoaderPriceCallBack<T> {

        void onRequestAd();

        /**
         * On success, errorCode is -1 and errorMsg is null. On an SDK error, ad is null and the
         * SDK code is passed through. A splash timeout also yields null, -1, null, so callers must
         * test ad for null rather than relying on errorCode to spot failure.
         */
        void onPriceCallBack(T ad, int errorCode, String errorMsg);
    }

    /**
     * 穿山甲 信息流样式/bannder样式 loader，主要是穿山甲广告拉取的处理
     */
    public static class NativeBusinessLoader {

        /**
         * 申请的广告实例
         */
        private List<TTNativeAd> ads;

        /**
         * The engine supplies the session id and slot key for slot logs and receives adError
         * events. serverConfig is only packed into those events' extra info. The same pair appears
         * in every loader.
         */
        private AdRequestTask engine;
        private AdnInfo serverConfig;

        public NativeBusinessLoader(AdRequestTask engine, AdnInfo serverConfig) {
            this.engine = engine;
            this.serverConfig = serverConfig;
        }

        /**
         * 进行穿山甲广告的申请，请求结果通过价格回调返回给调用方
         *
         * @param context      Context 信息
         * @param isBanner     是否为 banner 样式的广告
         * @param priceCallBack 穿山甲广告回调
         */
        public void fetchNativePrice(Context context, boolean isBanner, String codeId, IBusinessLoaderPriceCallBack<List<TTNativeAd>> priceCallBack) {

            // The cached list is returned immediately, with no onRequestAd call and no network
            // request.
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(ads, -1, null);
            } else {
                loadAd(context, isBanner, codeId, priceCallBack, null);
            }
        }

        /**
         * 进行穿山甲广告的申请，请求结果通过广告回调返回给调用方
         *
         * @param context     Context 信息
         * @param isBanner    是否为 banner 样式的广告
         * @param adCallBack 穿山甲广告回调
         */
        public void fetchNativeAd(Context context, boolean isBanner, String codeId, IBusinessLoaderAdCallBack<List<TTNativeAd>> adCallBack) {

            if (isAdReady()) {
                adCallBack.onAdLoaded(ads);
            } else {
                loadAd(context, isBanner, codeId, null, adCallBack);
            }
        }

        /**
         * True once a load has stored a non-null list. Nothing in this class clears the field, so
         * after one successful load every fetch reuses the same list; an empty list also counts as
         * ready.
         */
        public boolean isAdReady() {
            return ads != null;
        }

        /**
         * 进行穿山甲信息流 / banner 广告的申请，主要是 request 代码块的处理
         */
        private void loadAd(Context context, boolean isBanner, String codeId, IBusinessLoaderPriceCallBack<List<TTNativeAd>> priceCallBack, IBusinessLoaderAdCallBack<List<TTNativeAd>> adCallBack) {

            // The fetch methods pass exactly one non-null callback, so only one of these two
            // notifications fires per request.
            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }

            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }

            // A new TTAdNative is created for every request rather than kept in a field.
            TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
            // isBanner chooses between loadNativeAd with native ad type 1 and loadFeedAd with no
            // type set. Both ask for a single ad and enable deep links.
            if (isBanner) {
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setNativeAdType(1)
                        .build();

                LogUtil.printSlotLog("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "request NativeAd with banner.");
                adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {

                    @Override
                    public void onError(int code, String message) {
                        LogUtil.printSlotLog("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "onAdError",
                                "error code:" + code + " error message: " + message);
                        engine.sendTaskEvent("adError",
                                TaskEvent.generateExtraInfo(serverConfig, null, code, message));
                        if (priceCallBack != null) {
                            priceCallBack.onPriceCallBack(null, code, message);
                        }
                        if (adCallBack != null) {
                            adCallBack.onError(code, message);
                        }
                    }

                    @Override
                    public void onNativeAdLoad(List<TTNativeAd> ads) {
                        // The loader name qualifies this because the parameter ads shadows the
                        // field. The list is stored as delivered: a null list keeps isAdReady
                        // false, while an empty list makes it true.
                        PangolinBusinessLoader.NativeBusinessLoader.this.ads = ads;
                        if (priceCallBack != null) {
                            priceCallBack.onPriceCallBack(ads, -1, null);
                        }
                        if (adCallBack != null) {
                            adCallBack.onAdLoaded(ads);
                        }
                    }
                });

            } else {
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .build();

                LogUtil.printSlotLog("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "request NativeAd with FeedAd.");
                adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

                    @Override
                    public void onError(int code, String message) {
                        LogUtil.printSlotLog("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "onAdError",
                                "error code:" + code + " error message: " + message);
                        engine.sendTaskEvent("adError",
                                TaskEvent.generateExtraInfo(serverConfig, null, code, message));
                        if (priceCallBack != null) {
                            priceCallBack.onPriceCallBack(null, code, message);
                        }
                        if (adCallBack != null) {
                            adCallBack.onError(code, message);
                        }
                    }

                    @Override
                    public void onFeedAdLoad(List<TTFeedAd> ads) {
                        // A List<TTFeedAd> cannot be assigned to List<TTNativeAd> because Java
                        // generics are invariant, so the elements are copied into a new list. If
                        // the SDK passes null, the field is left as it was, and the callbacks
                        // below receive its previous value, which is null on a first load.
                        if (ads != null) {
                            List<TTNativeAd> nativeAds = new ArrayList<>();
                            nativeAds.addAll(ads);
                            PangolinBusinessLoader.NativeBusinessLoader.this.ads = nativeAds;
                        }
                        if (priceCallBack != null) {
                            // Reads the field, not the parameter, so callers get the converted
                            // List<TTNativeAd>.
                            priceCallBack.onPriceCallBack(PangolinBusinessLoader.NativeBusinessLoader.this.ads, -1, null);
                        }
                        if (adCallBack != null) {
                            adCallBack.onAdLoaded(PangolinBusinessLoader.NativeBusinessLoader.this.ads);
                        }
                    }
                });
            }

        }
    }

    /**
     * 穿山甲 开屏广告 loader，主要是穿山甲开屏广告拉取的处理
     */
    public static class SplashBusinessLoader {

        /**
         * The last splash ad delivered by the SDK, reused by both fetch methods once set.
         */
        private TTSplashAd ad;

        private AdRequestTask engine;
        private AdnInfo serverConfig;

        public SplashBusinessLoader(AdRequestTask engine, AdnInfo serverConfig) {
            this.engine = engine;
            this.serverConfig = serverConfig;
        }

        /**
         * 进行穿山甲开屏广告的申请，请求结果通过价格回调返回给调用方
         *
         * @param context      Context 信息
         * @param isExpress    当前想要获取的样式
         * @param priceCallBack 穿山甲广告回调
         */
        public void fetchSplashPrice(Context context, boolean isExpress, String codeId, IBusinessLoaderPriceCallBack<TTSplashAd> priceCallBack) {

            // The cached splash ad is returned without a new request.
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(ad, -1, null);
            } else {
                // The price path passes a timeout of -1, so loadAd always uses the SDK's overload
                // without a timeout here.
                loadAd(context, isExpress, codeId, -1, priceCallBack, null);
            }
        }

        /**
         * 进行穿山甲开屏广告的申请，请求结果通过广告回调返回给调用方
         *
         * @param context     Context 信息
         * @param isExpress   当前想要获取的样式
         * @param timeout     超时时间
         * @param adCallBack 穿山甲广告回调
         */
        public void fetchSplashAd(Context context, boolean isExpress, String codeId, int timeout, IBusinessLoaderAdCallBack<TTSplashAd> adCallBack) {

            if (isAdReady()) {
                adCallBack.onAdLoaded(ad);
            } else {
                loadAd(context, isExpress, codeId, timeout, null, adCallBack);
            }
        }

        /**
         * Only onSplashAdLoad sets the field, and nothing in this class resets it.
         */
        public boolean isAdReady() {
            return ad != null;
        }

        /**
         * 进行穿山甲开屏广告的申请，主要是 request 代码块的处理
         */
        private void loadAd(final Context context, final boolean isExpress, final String codeId, final int timeout, final IBusinessLoaderPriceCallBack<TTSplashAd> priceCallBack, final IBusinessLoaderAdCallBack<TTSplashAd> adCallBack) {

            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }

            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }

            // The slot build and loadSplashAd call run inside a Runnable handed to
            // ThreadUtil.execute, so loadAd returns right after submitting. onRequestAd above has
            // already fired on the caller's thread, and the listener results arrive later.
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
                    AdSlot.Builder builder = new AdSlot.Builder();
                    builder.setCodeId(codeId)
                            .setSupportDeepLink(true);

                    // Express splash uses setExpressViewAcceptedSize, and image splash uses
                    // setImageAcceptedSize. Both take the full screen width and height from
                    // DisplayUtil.
                    if(isExpress) {
                        builder.setExpressViewAcceptedSize(DisplayUtil.getScreenWidth(context), DisplayUtil.getScreenHeight(context));
                    } else {
                        builder.setImageAcceptedSize(DisplayUtil.getScreenWidth(context), DisplayUtil.getScreenHeight(context));
                    }
                    AdSlot adSlot = builder.build();

                    TTAdNative.SplashAdListener listener = new TTAdNative.SplashAdListener() {

                        @Override
                        public void onError(int code, String message) {
                            LogUtil.printSlotLog("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "onAdError",
                                    "error code:" + code + " error message: " + message);
                            engine.sendTaskEvent("adError",
                                    TaskEvent.generateExtraInfo(serverConfig, null, code, message));
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(null, code, message);
                            }
                            if (adCallBack != null) {
                                adCallBack.onError(code, message);
                            }
                        }

                        @Override
                        public void onTimeout() {
                            // A timeout is reported to the engine as code -1 with message
                            // "timeout". The price callback gets null, -1, null, while the ad
                            // callback gets the fixed code 10008 instead.
                            LogUtil.printSlotLog("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "onTimeout");
                            engine.sendTaskEvent("adError",
                                    TaskEvent.generateExtraInfo(serverConfig, null, -1, "timeout"));
                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(null, -1, null);
                            }
                            if (adCallBack != null) {
                                adCallBack.onError(10008, "pangolin splash timeout from sdks");
                            }
                        }

                        @Override
                        public void onSplashAdLoad(TTSplashAd ad) {
                            // The loader name qualifies this because the listener parameter ad
                            // shadows the field.
                            PangolinBusinessLoader.SplashBusinessLoader.this.ad = ad;

                            if (priceCallBack != null) {
                                priceCallBack.onPriceCallBack(ad, -1, null);
                            }
                            if (adCallBack != null) {
                                adCallBack.onAdLoaded(ad);
                            }
                        }
                    };
                    // Only a positive timeout is forwarded. For example, fetchSplashAd with 3000
                    // uses the three-argument loadSplashAd, while 0 or the -1 from
                    // fetchSplashPrice falls back to the two-argument form.
                    if (timeout > 0) {
                        adNative.loadSplashAd(adSlot, listener, timeout);
                    } else {
                        adNative.loadSplashAd(adSlot, listener);
                    }
                }
            });
        }
    }

    /**
     * 穿山甲 插全屏广告 loader，主要是穿山甲插全屏广告拉取的处理
     */
    public static class FullScreenBusinessLoader {

        /**
         * 申请的广告实例
         */
        private TTFullScreenVideoAd ad;

        /**
         * The engine provides the logging ids, the adError sink and the slot config read in
         * loadAd; serverConfig goes only into event extra info.
         */
        private AdRequestTask engine;
        private AdnInfo serverConfig;

        public FullScreenBusinessLoader(AdRequestTask engine, AdnInfo serverConfig) {
            this.engine = engine;
            this.serverConfig = serverConfig;
        }

        /**
         * 进行穿山甲插屏 / 全屏 广告的申请，请求结果通过价格回调返回给调用方
         *
         * @param context      Context 信息
         * @param priceCallBack 穿山甲广告回调
         */
        public void fetchFullScreenPrice(Context context, String codeId, IBusinessLoaderPriceCallBack<TTFullScreenVideoAd> priceCallBack) {

            // The cached video ad is returned without a new request until destroy clears it.
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(ad, -1, null);
            } else {
                loadAd(context, codeId, priceCallBack, null);
            }
        }

        /**
         * 进行穿山甲插屏 / 全屏广告的申请，请求结果通过广告回调返回给调用方
         *
         * @param context     Context 信息
         * @param adCallBack 穿山甲广告回调
         */
        public void fetchFullScreenAd(Context context, String codeId, IBusinessLoaderAdCallBack<TTFullScreenVideoAd> adCallBack) {

            if (isAdReady()) {
                adCallBack.onAdLoaded(ad);
            } else {
                loadAd(context, codeId, null, adCallBack);
            }
        }

        /**
         * Set by onFullScreenVideoAdLoad and cleared only by destroy.
         */
        public boolean isAdReady() {
            return ad != null;
        }

        /**
         * 进行穿山甲插屏 / 全屏广告的申请，主要是 request 代码块的处理
         */
        private void loadAd(Context context, String codeId, IBusinessLoaderPriceCallBack<TTFullScreenVideoAd> priceCallBack, IBusinessLoaderAdCallBack<TTFullScreenVideoAd> adCallBack) {

            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }

            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }

            TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
            AdSlot adSlot;
            // Reads the slot-level config value "use_template_ad", defaulting to -1. Only exactly
            // 1 requests a template slot with a 500 by 500 express view size. Any other value,
            // including a missing key, builds the plain slot. Both variants request orientation 1.
            if (engine.getAdContext().getConfig().getLongValue(engine.getSlotKey(), "use_template_ad", -1L) == 1) {
                adSlot = new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setExpressViewAcceptedSize(500, 500)
                        .setSupportDeepLink(true)
                        .setOrientation(1) // 期望视频的播放方向
                        .build();
            } else {
                adSlot = new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setSupportDeepLink(true)
                        .setOrientation(1) // 期望视频的播放方向
                        .build();
            }

            LogUtil.printSlotLog("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "request full screen video ad.");
            adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

                @Override
                public void onError(int code, String message) {
                    // Unlike the other listeners, this error is logged through LogUtil.d without
                    // the session id and slot key.
                    LogUtil.d("Noah-Core", TAG, "onAdError", "error code:" + code + " error message: " + message);
                    engine.sendTaskEvent("adError",
                            TaskEvent.generateExtraInfo(serverConfig, null, code, message));
                    if (priceCallBack != null) {
                        priceCallBack.onPriceCallBack(null, code, message);
                    }
                    if (adCallBack != null) {
                        adCallBack.onError(code, message);
                    }
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    // The field is qualified because the listener parameter ad shadows it.
                    PangolinBusinessLoader.FullScreenBusinessLoader.this.ad = ad;
                    if (priceCallBack != null) {
                        priceCallBack.onPriceCallBack(ad, -1, null);
                    }
                    if (adCallBack != null) {
                        adCallBack.onAdLoaded(ad);
                    }
                }


                // The cached-with-ad variant does nothing, so neither callback depends on video
                // caching.
                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                }

                /**
                 * 视频缓存到本地的回调，本地是广告已经下载可以直接进行播放了
                 */
                @Override
                public void onFullScreenVideoCached() {
                    // Only logs: no field or callback changes here, so callers are told of success
                    // at load time, before the video is cached.
                    LogUtil.printSlotLog("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "onFullScreenVideoCached, can play video");
                }
            });
        }

        /**
         * Drops the cached reference so the next fetch issues a new request. Nothing is called on
         * the ad itself.
         */
        public void destroy() {
            if(ad != null) {
                ad = null;
            }
        }
    }

    /**
     * 穿山甲 banner 广告 loader，主要是穿山甲 banner 广告拉取的处理
     */
    public static class BannerBusinessLoader {

        /**
         * 申请的广告实例
         */
        private List<TTNativeExpressAd> ads;

        /**
         * Same roles as in the other loaders; this loader's request path never writes a request
         * log before loading.
         */
        private AdRequestTask engine;
        private AdnInfo serverConfig;

        public BannerBusinessLoader(AdRequestTask engine, AdnInfo serverConfig) {
            this.engine = engine;
            this.serverConfig = serverConfig;
        }

        /**
         * 进行穿山甲 banner 广告的申请，请求结果通过价格回调返回给调用方
         *
         * @param context      Context 信息
         * @param width        期望的 banner 广告宽
         * @param height       期望的 banner 广告高
         * @param priceCallBack 穿山甲广告回调
         */
        public void fetchBannerPrice(Context context, String codeId, int width, int height, IBusinessLoaderPriceCallBack<List<TTNativeExpressAd>> priceCallBack) {

            // The cached list is returned, whatever width and height are now passed.
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(ads, -1, null);
            } else {
                loadAd(context, codeId, width, height, priceCallBack, null);
            }
        }

        /**
         * 进行穿山甲 banner 广告的申请，请求结果通过广告回调返回给调用方
         *
         * @param context     Context 信息
         * @param width       期望的 banner 广告宽
         * @param height      期望的 banner 广告高
         * @param adCallBack 穿山甲广告回调
         */
        public void fetchBannerAd(Context context, String codeId, int width, int height, IBusinessLoaderAdCallBack<List<TTNativeExpressAd>> adCallBack) {

            if (isAdReady()) {
                adCallBack.onAdLoaded(ads);
            } else {
                loadAd(context, codeId, width, height, null, adCallBack);
            }
        }

        /**
         * Only onNativeExpressAdLoad sets the field, and nothing here resets it; a null list keeps
         * this false.
         */
        public boolean isAdReady() {
            return ads != null;
        }

        /**
         * 进行穿山甲 banner 广告的申请
         */
        private void loadAd(Context context, String codeId, int width, int height, IBusinessLoaderPriceCallBack<List<TTNativeExpressAd>> priceCallBack, final IBusinessLoaderAdCallBack<List<TTNativeExpressAd>> adCallBack) {

            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }

            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }

            // Below API 21 (LOLLIPOP), no SDK request is made. Both callbacks fail right away with
            // code -1 and a text message, and no adError event or log is produced. The price
            // callback therefore gets a non-null message on this path, unlike its success case.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (priceCallBack != null) {
                    priceCallBack.onPriceCallBack(null, -1, "pangolin banner not support below android 5.0");
                }
                if (adCallBack != null) {
                    adCallBack.onError(-1, "pangolin banner not support below android 5.0");
                }
            } else {
                TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
                // The caller's width and height become the express view accepted size, and a
                // single ad is requested.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(width, height) //期望模板广告view的size
                        .build();

                adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.printSlotLog("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "onAdError",
                                "error code:" + code + " error message: " + message);
                        engine.sendTaskEvent("adError",
                                TaskEvent.generateExtraInfo(serverConfig, null, code, message));
                        if (priceCallBack != null) {
                            priceCallBack.onPriceCallBack(null, code, message);
                        }
                        if (adCallBack != null) {
                            adCallBack.onError(code, message);
                        }
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // The list is stored as delivered, so a later fetch reuses it regardless
                        // of the size it was requested at.
                        PangolinBusinessLoader.BannerBusinessLoader.this.ads = ads;

                        if (priceCallBack != null) {
                            priceCallBack.onPriceCallBack(ads, -1, null);
                        }

                        if (adCallBack != null) {
                            adCallBack.onAdLoaded(ads);
                        }
                    }
                });
            }
        }
    }

    /**
     * 穿山甲 激励广告 loader，主要是穿山甲激励广告拉取的处理
     */
    public static class RewardBusinessLoader {

        /**
         * 申请的广告实例
         */
        private TTRewardVideoAd ad;

        /**
         * This engine field is used for logs and adError events. The fetch methods also take their
         * own AdRequestTask parameter, which loadAd uses only to read request info.
         */
        private AdRequestTask engine;
        private AdnInfo serverConfig;

        public RewardBusinessLoader(AdRequestTask engine, AdnInfo serverConfig) {
            this.engine = engine;
            this.serverConfig = serverConfig;
        }

        /**
         * 进行穿山甲激励广告的申请，请求结果通过价格回调返回给调用方
         *
         * @param context      Context 信息
         * @param userId       用户 id
         * @param priceCallBack 穿山甲广告回调
         */
        public void fetchRewardPrice(AdRequestTask engine, Context context, String codeId, String userId, IBusinessLoaderPriceCallBack<TTRewardVideoAd> priceCallBack) {

            // A cached ad is returned without looking at the engine, codeId or userId arguments.
            if (isAdReady()) {
                priceCallBack.onPriceCallBack(ad, -1, null);
            } else {
                loadAd(engine, context, codeId, userId, priceCallBack, null);
            }
        }

        /**
         * 进行穿山甲激励广告的申请，请求结果通过广告回调返回给调用方
         *
         * @param context     Context 信息
         * @param userId      用户 id
         * @param adCallBack 穿山甲广告回调
         */
        public void fetchRewardAd(AdRequestTask engine, Context context, String codeId, String userId, IBusinessLoaderAdCallBack<TTRewardVideoAd> adCallBack) {

            if (isAdReady()) {
                adCallBack.onAdLoaded(ad);
            } else {
                loadAd(engine, context, codeId, userId, null, adCallBack);
            }
        }

        /**
         * Only onRewardVideoAdLoad sets the field, and nothing in this class resets it.
         */
        public boolean isAdReady() {
            return ad != null;
        }

        /**
         * 进行穿山甲激励广告的申请
         */
        private void loadAd(AdRequestTask engine, Context context, final String codeId, String userId, IBusinessLoaderPriceCallBack<TTRewardVideoAd> priceCallBack, final IBusinessLoaderAdCallBack<TTRewardVideoAd> adCallBack) {

            if (priceCallBack != null) {
                priceCallBack.onRequestAd();
            }

            if (adCallBack != null) {
                adCallBack.onRequestAd();
            }

            // reward mediaExtra
            Map<String, String> rewardVideoMediaExtraData = null;
            // Request info is read from the engine parameter, not the field; without request info
            // or its map, mediaExtra stays the empty string.
            if (engine.getRequestInfo() != null) {
                rewardVideoMediaExtraData = engine.getRequestInfo().rewardVideoMediaExtraData;
            }
            String mediaExtra = "";
            if (rewardVideoMediaExtraData != null) {
                // The codeId replaces an existing "thirdAdCode" value but is never added as a new
                // key. The put writes into the map object held by the request info, so anything
                // else reading that same map afterwards sees the new value.
                if (rewardVideoMediaExtraData.containsKey("thirdAdCode")) {
                    rewardVideoMediaExtraData.put("thirdAdCode", codeId);
                }
                final Set<String> keySet = rewardVideoMediaExtraData.keySet();
                // Every map entry becomes a string field of the JSON. For example,
                // {"thirdAdCode":"a","scene":"home"} with codeId "945" becomes a JSON object with
                // thirdAdCode "945" and scene "home", with key order left to JSONObject.
                JSONObject json = new JSONObject();
                try {
                    for (String key : keySet) {
                        json.put(key, rewardVideoMediaExtraData.get(key));
                    }
                } catch (JSONException e) {
                    // A JSONException ends the loop early. The keys copied before it are still
                    // serialised below, and the request goes ahead.
                    e.printStackTrace();
                }
                mediaExtra = json.toString();
            }
            // Logs through this.engine, since the bare name engine here would refer to the
            // parameter.
            LogUtil.printSlotLog("Noah-Core", this.engine.getSessionId(), this.engine.getSlotKey(), TAG, "pangolin reward video media extra: " + mediaExtra);

            TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
            // userId goes to setUserID, the serialised map to setMediaExtra, and orientation 1 is
            // requested as in the full-screen loader.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setUserID(userId)        //用户id
                    .setOrientation(1)   //期望视频的播放方向
                    .setMediaExtra(mediaExtra)
                    .build();
            adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // The explicit outer this reaches the field, because inside the listener the
                    // bare name engine would resolve to loadAd's parameter.
                    LogUtil.printSlotLog("Noah-Core", PangolinBusinessLoader.RewardBusinessLoader.this.engine.getSessionId(),
                            PangolinBusinessLoader.RewardBusinessLoader.this.engine.getSlotKey(), TAG, "onAdError",
                            "error code:" + code + " error message: " + message);
                    PangolinBusinessLoader.RewardBusinessLoader.this.engine.sendTaskEvent("adError",
                            TaskEvent.generateExtraInfo(serverConfig, null, code, message));
                    if (priceCallBack != null) {
                        priceCallBack.onPriceCallBack(null, code, message);
                    }
                    if (adCallBack != null) {
                        adCallBack.onError(code, message);
                    }
                }

                // Both cached callbacks are empty, so success is reported at load time before the
                // video is cached.
                @Override
                public void onRewardVideoCached(TTRewardVideoAd ad) {
                }

                /**
                 * 视频广告视频素材缓存成功
                 */
                @Override
                public void onRewardVideoCached() {
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    // The field is qualified because the listener parameter ad shadows it; a null
                    // ad leaves isAdReady false.
                    PangolinBusinessLoader.RewardBusinessLoader.this.ad = ad;
                    if (priceCallBack != null) {
                        priceCallBack.onPriceCallBack(ad, -1, null);
                    }
                    if (adCallBack != null) {
                        adCallBack.onAdLoaded(ad);
                    }
                }
            });
        }
    }
}

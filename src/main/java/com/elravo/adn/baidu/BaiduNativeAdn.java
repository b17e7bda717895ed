/*
 * Adapts Baidu native feed ads to the host SDK's video ad base. Bidding and normal loads both wait
 * for Baidu init, take the first NativeResponse and turn it into an AdnProduct wrapped in a
 * BaiduAdapter. Host containers are then bound for impression, click, download and video events.
 * nativeResponse and adAdapter are shared state set by reportAdReceive, and the view methods
 * return early until both exist. getMediaView must run before registerViewForInteraction for a
 * video player to be bound, and destroy releases the loader, the player and the lifecycle
 * registration.
 */
package com.elravo.adn.baidu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.INativeVideoListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.baidu.mobads.sdk.api.XNativeViewManager;
import com.elravo.api.AdError;
import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.delegate.ImageBitmapListener;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.ad.BaseMediaView;
import com.elravo.sdk.business.ad.LifecycleDispatcher;
import com.elravo.sdk.business.ad.MediaViewConfig;
import com.elravo.sdk.business.ad.SdkAssets;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.VideoAdnBase;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.ui.ImageCoverView;
import com.elravo.sdk.util.ImagePreloader;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BaiduNativeAdn extends VideoAdnBase {
    private static final String TAG2 = "BaiduNativeAdn";
    /**
     * Taken once from the request task and may be null; the click handler shows the
     * download-confirm dialog only when it is non-null.
     */
    private Activity activity;
    /**
     * Set only through setDownloadConfirmListener's guarded path; while null, every click on a
     * download ad goes straight to handleClick(v, true).
     */
    private IDownloadConfirmListener downloadConfirmListener;
    private BaiduBusinessLoader.NativeBusinessLoader businessLoader;
    private ActivityLifeCycle activityLifeCycle;
    private NativeResponse nativeResponse;//百度原始响应实例
    /**
     * Created only by getMediaView for video ads; registerViewForInteraction binds and renders it
     * only if that already happened.
     */
    private XNativeView xNativeView;

    public BaiduNativeAdn(AdnInfo adnInfo, AdRequestTask adRequestTask) {
        super(adnInfo, adRequestTask);

        activity = adRequestTask.getActivityRef() == null ? null : adRequestTask.getActivityRef().get();
        activityLifeCycle = new ActivityLifeCycle(this, activity);
        // Registration with the singleton dispatcher is undone in destroy; the listener holds only
        // weak references so it cannot keep this object or the activity alive.
        LifecycleDispatcher.getInstance().register(activityLifeCycle);
        // Starts Baidu init here; fetchPriceFromAdBody and loadAd block on BaiduHelper.awaitInit
        // before any request.
        BaiduHelper.init3(adRequestTask.getActivityRef(), adnConfig.getAdnAppKey(), adnConfig.getAppName());
        businessLoader = new BaiduBusinessLoader.NativeBusinessLoader(adSlot, adnConfig);
    }

    @Override
    protected void initAdn() {
        // Loads the Baidu SDK listener class
        BaiduNativeManager.FeedAdListener.class.getName();
    }

    @Override
    public boolean canFillAdAtOnce() {
        // Becomes false after destroy, because destroy nulls the loader.
        return businessLoader != null && businessLoader.isAdReady();
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        // Always returns true; failures are reported through onPriceError instead of the return
        // value.
        super.fetchPriceFromAdBody();

        if (businessLoader != null) {
            // If init fails or times out, a price error is reported and no request is made.
            if (!BaiduHelper.awaitInit()) {
                onPriceError();
                return true;
            }
            Activity activity = getSlotActivity();
            if (activity == null) {
                onPriceError();
                return true;
            }
            businessLoader.fetchNativePrice(activity, adnConfig.getPlacementId(), new BaiduBusinessLoader.IBusinessLoaderPriceCallBack<List<NativeResponse>>() {

                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(List<NativeResponse> ads, int code, String message) {
                    // Only the first response is priced, and priceInfo is built only for a
                    // positive price, so zero or negative prices end in onPriceError.
                    if (ads != null && !ads.isEmpty()) {
                        NativeResponse ad = ads.get(0);
                        if (null != ad) {
                            double price = resolvePrice(ad);
                            if (price > 0) {
                                priceInfo = new PriceInfo(price, "RMB", "", "");
                            }
                        }
                        // Also builds the adapter during bidding, so a later loadAd finds
                        // adAdapter set and only verifies.
                        reportAdReceive(ads);
                    } else {
                        // On an empty list the SDK's code and message go to onAdError2; then,
                        // unless priceInfo was already set, onPriceError follows.
                        onAdError2(new AdError(code, message));
                    }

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

    private double resolvePrice(NativeResponse ad) {
        // Prefers the base price; only when that is not positive is the raw response handed to
        // getRealTimePrice.
        double price = super.getPrice();
        if (price > 0) {
            return price;
        }
        return super.getRealTimePrice(ad);
    }


    @Override
    protected double getOriginPrice(Object originAd) {
        if (originAd instanceof NativeResponse) {
            // The ECPM level string is parsed as a number, with -1 as the fallback; for example
            // "35.5" yields 35.5.
            double price = StringUtils2.parseDouble(((NativeResponse) originAd).getECPMLevel(), -1);
            return price;
        }
        return -1;
    }


    @Override
    public void loadAd(FetchAdListener fetchAdListener) {
        super.loadAd(fetchAdListener);

        // An adapter already built by the bidding fetch is reused and verified without another
        // network request.
        if (adAdapter != null) {
            verifyAd("");
            return;
        }

        if (!BaiduHelper.awaitInit() || businessLoader == null) {
            onLoadError2(new AdError("native no init"));
            return;
        }
        Activity activity = getSlotActivity();
        if (activity == null) {
            onLoadError2(new AdError("native activity is null"));
            return;
        }

        businessLoader.fetchNativeAd(activity, adnConfig.getPlacementId(), new BaiduBusinessLoader.IBusinessLoaderAdCallBack<List<NativeResponse>>() {
            @Override
            public void onRequestAd() {
                reportAdSend();
            }

            @Override
            public void onAdLoaded(List<NativeResponse> ads) {
                // The adapter must be built before onAdReceived and verifyAd run, which is why
                // reportAdReceive comes first.
                reportAdReceive(ads);
                onAdReceived(false);
                verifyAd("");
            }

            @Override
            public void onError(String message) {
                onLoadError2(new AdError("native error:" + message));
                LogUtil.reportEvent("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), "BaiduNativeAdn", new String[]{"onAdError", "error code:" + message});
            }
        });
    }

    /**
     * Builds the adapter at most once, since it returns when adAdapter is set; a null or empty
     * list, or a null first element, reports a load error instead.
     */
    private void reportAdReceive(List<NativeResponse> ads) {
        if (adAdapter != null) {
            return;
        }
        if (ads == null || ads.isEmpty()) {
            onLoadError2(new AdError("native ad response is null"));
            LogUtil.reportEvent("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), "BaiduNativeAdn", new String[]{"native ad no fill"});
            return;
        }

        NativeResponse nativeResponseParam = ads.get(0);
        if (nativeResponseParam == null) {
            onLoadError2(new AdError("native ad response is null"));
            LogUtil.reportEvent("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), "BaiduNativeAdn", new String[]{"native ad is null"});
            return;
        }
        // Set before buildAdnProduct, which reads this field to look up the product JSON.
        nativeResponse = nativeResponseParam;

        AdnProduct adnProduct = buildAdnProduct(nativeResponseParam);
        adAdapter = new BaiduAdapter(adnProduct, this, adSlot);

        adapterList.add(adAdapter);

        // Covers of image ads are preloaded so ImageCoverView can show them quickly; the preload
        // result is ignored.
        if (!BaiduHelper.isVideo(nativeResponseParam)) {
            ImagePreloader.preload(adnProduct.getCovers(), new ImagePreloader.PreloadListener() {
                @Override
                public void onLoadSuccess() {
                }

                @Override
                public void onLoadError() {
                }
            });
        }

        // Created once per instance; setDownloadConfirmListener accepts a listener only when this
        // exists.
        if (apkDownloader == null) {
            apkDownloader = new BaiduApkInfoFetcher(nativeResponse);
            apkDownloader.refresh();
        }
    }


    @Override
    public void registerViewForInteraction(ViewGroup view, View... views) {
        registerViewForInteraction(view, Arrays.asList(views), null);
    }

    @Override
    public ViewGroup getAdContainer(boolean isExpress) {
        // Returns a fresh FrameLayout on every call.
        return new FrameLayout(context);
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews) {
        // Does nothing until an ad has been received and wrapped.
        if (nativeResponse == null || adAdapter == null) {
            return;
        }
        //处理展示曝光逻辑
        nativeResponse.recordImpression(container);
        // Baidu's click maps to onAdClicked2 and its exposure to onAdShown; the other callbacks
        // are ignored.
        nativeResponse.registerViewForInteraction(container, new NativeResponse.AdInteractionListener() {
            @Override
            public void onAdClick() {
                LogUtil.reportEvent("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG2, new String[]{"onAdClicked"});
                onAdClicked2(adAdapter);
            }

            @Override
            public void onAdUnionClick() {
                // do nothing
            }

            @Override
            public void onADExposed() {
                LogUtil.reportEvent("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG2, new String[]{"onAdExposure"});
                onAdShown(adAdapter);
            }

            @Override
            public void onADExposureFailed(int i) {
                // do nothing
            }

            @Override
            public void onADStatusChanged() {
                // do nothing
            }
        });

        // Routes container clicks. Download ads use the confirm flow only when both a listener and
        // an activity exist; every other case calls handleClick(v, true).
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeResponse == null) {
                    return;
                }
                if (null != downloadConfirmListener && activity != null) {
                    if (nativeResponse.isNeedDownloadApp()) {

                        int status = getApkDownloadStatus();
                        // Statuses 3 and 4 click through without confirmation, 2 pauses the
                        // download, and any other status asks the media to confirm first.
                        if (status == 3 || status == 4) {
                            nativeResponse.handleClick(v, false);
                            // The status is read again after the action so the host receives the
                            // post-click value.
                            onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
                        } else if (status == 2) {
                            nativeResponse.pauseAppDownload();
                            onDownloadStatusChanged(adAdapter, getApkDownloadStatus());

                        } else {
                            LogUtil.debug("Noah-Debug", TAG2, "baidu onDownloadConfirm from sdk.");
                            downloadConfirmListener.onDownloadConfirm(activity, new IDownloadConfirmCallBack() {
                                @Override
                                public void onConfirm() {
                                    LogUtil.debug("Noah-Debug", TAG2, "baidu onConfirm from media.");
                                    // Rechecked because destroy may clear the response while the
                                    // dialog is open.
                                    if (null != nativeResponse) {
                                        nativeResponse.handleClick(v, false);
                                        onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    LogUtil.debug("Noah-Debug", TAG2, "baidu onCancel from media.");
                                }

                                @Override
                                public boolean isClickCta() {
                                    // The cast assumes adAdapter is a MediaAdapter whenever it is
                                    // non-null.
                                    return adAdapter != null && ((MediaAdapter) adAdapter).isClickCta();
                                }

                                @Override
                                public boolean needMobileNetworkDownloadConfirm() {
                                    // Returns false, so this callback never asks for an extra
                                    // mobile-network confirmation.
                                    return false;
                                }
                            });
                        }
                    } else {
                        nativeResponse.handleClick(v, true);
                    }
                } else {
                    nativeResponse.handleClick(v, true);
                }

            }
        });

        // A player exists only if getMediaView created one earlier for a video ad.
        if (xNativeView != null) {
            xNativeView.setNativeItem(nativeResponse);
            xNativeView.setUseDownloadFrame(true);

            // Video listeners and render are set up only for video responses; image ads just get
            // the native item.
            if (BaiduHelper.isVideo(nativeResponse)) {
                xNativeView.setNativeViewClickListener(new XNativeView.INativeViewClickListener() {
                    @Override
                    public void onNativeViewClick(XNativeView view) {
                        // do nothing
                    }
                });

                xNativeView.setNativeVideoListener(new INativeVideoListener() {
                    @Override
                    public void onCompletion() {
                        LogUtil.reportEvent("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG2, new String[]{"onVideoCompleted"});
                        // Each video callback passes a fixed code to onAdEvent: completion 4,
                        // start 1, pause 8, resume 9.
                        onAdEvent(adAdapter, 4, null);
                    }

                    @Override
                    public void onError() {
                        LogUtil.reportEvent("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG2, new String[]{"onVideoError"});
                        // videoLifeCallback is optional, so every forward to it is null-checked.
                        if (videoLifeCallback != null) {
                            videoLifeCallback.onVideoError();
                        }
                    }

                    @Override
                    public void onRenderingStart() {
                        LogUtil.reportEvent("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG2, new String[]{"onVideoStart"});
                        if (videoLifeCallback != null) {
                            videoLifeCallback.onVideoStart();
                        }
                        onAdEvent(adAdapter, 1, null);
                    }

                    @Override
                    public void onPause() {
                        LogUtil.reportEvent("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG2, new String[]{"onVideoPause"});
                        if (videoLifeCallback != null) {
                            videoLifeCallback.onVideoPause();
                        }
                        onAdEvent(adAdapter, 8, null);
                    }

                    @Override
                    public void onResume() {
                        LogUtil.reportEvent("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG2, new String[]{"onVideoResume"});
                        if (videoLifeCallback != null) {
                            videoLifeCallback.onVideoResume();
                        }
                        onAdEvent(adAdapter, 9, null);
                    }


                });

                xNativeView.render();
            }
        }
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, BaseMediaView mediaView, MediaViewConfig config, View... views) {
        // Ignores mediaView and config and binds with the given views as click views.
        registerViewForInteraction(container, views);
    }


    @Override
    public void setNativeAdToAdIconView(View view) {
        // Needs a wrapped ad and an ImageView target; any other view is left untouched.
        if (adAdapter == null) {
            return;
        }
        if (!(view instanceof ImageView)) {
            return;
        }
        AdnProduct adnProduct = adAdapter.getAdnProduct();
        SdkAssets.Image image = adnProduct.getIcon();
        if (image != null && StringUtils2.isNotEmpty(image.getUrl())) {
            final ImageView adImageView = (ImageView) view;
            // Loads through the global image loader; the bitmap is applied only on success and
            // only if it is present and not recycled.
            EngineContext.getGlobalConfig().getImgLoaderAdapter().loadImageBitmap(image.getUrl(),
                    adImageView, ImageView.ScaleType.CENTER_CROP, new ImageBitmapListener() {
                        @Override
                        public void onImageFinish(String imageUrl, boolean result, Bitmap bitmap) {
                            if (result) {
                                if (bitmap == null || bitmap.isRecycled()) {
                                    return;
                                }
                                adImageView.setImageBitmap(bitmap);
                            }
                        }
                    });
        }
    }

    @Override
    public View getAdIconView() {
        // Returns a fresh, unbound ImageView; setNativeAdToAdIconView fills it.
        return new ImageView(context);
    }

    @Override
    public boolean calculateFriendlyObstructions(View view) {
        // Returns true for any view.
        return true;
    }

    @Override
    public void destroyAdIconView(View view) {

    }

    @Override
    public View getAdChoicesView() {
        return null;
    }

    @Override
    public void setMute(View view, boolean isMute) {

    }

    @Override
    public View getMediaView() {
        // Returns null before an ad is received, or after destroy clears the response.
        if (nativeResponse == null || adAdapter == null) {
            return null;
        }

        // For video, a new muted XNativeView replaces the field on every call and is wrapped in a
        // container sized by the main picture's width and height.
        if (adAdapter.getAdnProduct().isVideo()) {
            xNativeView = new XNativeView(context);
            xNativeView.setVideoMute(true);
            return new BaiduRatioContainer(context, xNativeView, nativeResponse.getMainPicWidth(), nativeResponse.getMainPicHeight());
        }

        // Image ads show the covers built in buildAdnProduct.
        return new ImageCoverView(context, adAdapter.getAdnProduct().getCovers());
    }

    @Override
    public void destroyMediaView(View view) {

    }

    @Override
    public void setNativeAdToChoiceView(View view) {

    }

    @Override
    public void setNativeAdToMediaView(View view) {

    }

    @Override
    public void replay(View view) {

    }

    @Override
    public void pause(View view) {

    }

    @Override
    public void play(View view) {

    }

    @Override
    public void unregister() {

    }

    private AdnProduct buildAdnProduct(NativeResponse ad) {
        // Fills the product from the response; the original button text is kept separately from
        // the displayed one.
        AdnProduct adnProduct = createBaseAdnProduct();
        adnProduct.putValue(AdnProduct.KEY_DESCRIPTION, ad.getDesc());

        boolean isApkNative = ad.isNeedDownloadApp();

        String actText = ad.getActButtonString();
        adnProduct.putValue(AdnProduct.KEY_ORIGIN_CALL_TO_ACTION, actText);

        // When Baidu gives no button text, BaiduHelper chooses one based on whether the ad
        // downloads an app.
        actText = StringUtils2.isEmpty(actText) ? BaiduHelper.getButtonText(context, isApkNative) : actText;

        adnProduct.putValue(AdnProduct.KEY_CALL_TO_ACTION, actText);

        // The ad logo is decoded from a drawable looked up by name at runtime.
        adnProduct.putValue(AdnProduct.KEY_AD_LOGO, BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(context, "noah_sdk_baidu_ad_logo")));

        // Stores 1 for ads that download an app and 2 for all others.
        adnProduct.putValue(AdnProduct.KEY_APP_OR_WEB_TYPE, isApkNative ? 1 : 2);
        adnProduct.putValue(AdnProduct.KEY_TITLE, ad.getTitle());

        // Uses the same price resolution as bidding, so both paths agree.
        adnProduct.putValue(AdnProduct.KEY_PRICE, resolvePrice(ad));
        adnProduct.putValue(AdnProduct.KEY_AD_STYLE, BaiduHelper.toStateCode(isApkNative));

        int creativeType = BaiduHelper.getCreativeType(ad);
        adnProduct.putValue(AdnProduct.KEY_CREATE_TYPE, creativeType);

        String iconUrl = ad.getIconUrl();
        if (StringUtils2.isNotEmpty(iconUrl)) {
            adnProduct.putValue(AdnProduct.KEY_ICON, new SdkAssets.Image(iconUrl, -1, -1));
        }

        String prodId = "";
        // Reads the field, not the parameter; reportAdReceive sets both to the same response just
        // before this call.
        JSONObject json = BaiduHelper.getJsonObject(nativeResponse, BaiduHelper.FEED_PROD_PATH);
        if (json != null) {
            adnProduct.putValue(AdnProduct.KEY_EXTRA_JSON_ORIGIN, json);
            prodId = BaiduHelper.getJsonId(json);
        }
        // Without a product id a random UUID is used, so the asset id differs between builds.
        adnProduct.putValue(AdnProduct.KEY_ASSET_ID, StringUtils2.isEmpty(prodId) ? UUID.randomUUID().toString() : prodId);

        List<SdkAssets.Image> imgs = new ArrayList<>();
        // With more than one multi-picture URL, every URL becomes a cover with fixed 38 by 25 size
        // and ratio 1.5.
        if (ad.getMultiPicUrls() != null && ad.getMultiPicUrls().size() > 1) {
            List<String> urls = ad.getMultiPicUrls();
            if (urls != null) {
                for (String url : urls) {
                    imgs.add(new SdkAssets.Image(url, 38, 25, 1.5));
                }

            }
        } else {
            String imgUrl = ad.getImageUrl();
            // With an image URL missing, the first multi-picture URL is used if there is one.
            imgUrl = StringUtils2.isEmpty(imgUrl) && ad.getMultiPicUrls() != null && ad.getMultiPicUrls().size() > 0 ? ad.getMultiPicUrls().get(0) : imgUrl;
            // Creative types 5 and 9 use a portrait ratio
            if (creativeType == 5 || creativeType == 9) {
                imgs.add(new SdkAssets.Image(imgUrl, ad.getMainPicWidth(), ad.getMainPicHeight(), 0.5625));
            } else {
                // 1.7777777777777777 is 16/9 for landscape, while 0.5625 above is 9/16.
                imgs.add(new SdkAssets.Image(imgUrl, ad.getMainPicWidth(), ad.getMainPicHeight(), 1.7777777777777777));
            }
        }
        adnProduct.putValue(AdnProduct.KEY_COVERS, imgs);

        // getMediaView reads this flag through the product to choose the video player.
        adnProduct.putValue(AdnProduct.KEY_IS_VIDEO, BaiduHelper.isVideo(ad));

        return adnProduct;
    }

    @Override
    public void destroy() {
        if (null != nativeResponse) {
            // Clearing the response makes later view calls and the download status return early.
            nativeResponse = null;
        }

        if (null != businessLoader) {
            businessLoader.destroy();
            businessLoader = null;
        }

        if (null != xNativeView) {
            // The player is removed from Baidu's manager, but the field still references it.
            XNativeViewManager.getInstance().removeNativeView(xNativeView);
        }

        if (activityLifeCycle != null) {
            LifecycleDispatcher.getInstance().unregister(activityLifeCycle);
            activityLifeCycle = null;
        }
    }

    private Activity getSlotActivity() {
        // Reads the slot's weak activity reference at request time, not the activity captured in
        // the constructor.
        WeakReference<Activity> activityWeakReference = adSlot.getActivityRef();
        if (activityWeakReference != null) {
            Activity activity = activityWeakReference.get();
            if (null != activity) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public void setDownloadConfirmListener(IDownloadConfirmListener listener) {
        // Stores the listener only if an ad exists, confirmation is needed and the APK fetcher was
        // created; otherwise the call is ignored.
        if (nativeResponse != null && needDownloadConfirm() && apkDownloader != null) {
            LogUtil.debug("Noah-Debug", TAG2, "baidu setDownloadConfirmListener.");
            downloadConfirmListener = listener;
        }
    }

    @Override
    public int getApkDownloadStatus() {
        if (nativeResponse != null) {
            // Maps Baidu's status through BaiduHelper; with no response it returns 1.
            return BaiduHelper.mapErrorCode(nativeResponse.getDownloadStatus());
        }
        return 1;
    }

    private void onHostActivityResumed() {
    }

    /**
     * Weak references let the dispatcher keep this listener registered without holding the ad or
     * activity in memory.
     */
    private static class ActivityLifeCycle extends LifecycleDispatcher.LifecycleListener {

        private WeakReference<BaiduNativeAdn> adnRef;
        private WeakReference<Activity> activityRef;

        private ActivityLifeCycle(BaiduNativeAdn adn, Activity activity) {
            adnRef = new WeakReference<>(adn);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Activity activity2 = null;
            if (activityRef != null) {
                activity2 = activityRef.get();
            }
            if (activity2 != null) {
                // Forwards only when the resumed activity is the same instance this ad was created
                // with and the ad still exists.
                if (activity2 == activity) {
                    BaiduNativeAdn adn = null;
                    if (adnRef != null) {
                        adn = adnRef.get();
                    }
                    if (adn != null) {
                        adn.onHostActivityResumed();
                    }
                }
            }
        }
    }
}

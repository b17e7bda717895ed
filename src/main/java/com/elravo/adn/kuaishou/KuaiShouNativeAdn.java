/*
 * Adapts one Kuaishou native ad to the engine's VideoAdnBase contract. The constructor registers
 * an activity-resume listener, starts the SDK and creates a business loader. An ad arrives either
 * through the price fetch or through loadAd, and both paths pass the returned list to
 * reportAdReceive, which builds the AdnProduct and adapter at most once. The host then renders
 * with getMediaView and the icon methods and calls registerViewForInteraction, which routes
 * clicks, exposures and download-dialog decisions back to the engine. Download progress is kept in
 * a single state field fed by the SDK's download listener, and destroy releases the loader and the
 * lifecycle registration.
 */
package com.elravo.adn.kuaishou;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.elravo.api.AdError;
import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.delegate.ImageBitmapListener;
import com.elravo.sdk.business.ad.BaseMediaView;
import com.elravo.sdk.business.ad.LifecycleDispatcher;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.ad.MediaViewConfig;
import com.elravo.sdk.business.ad.SdkAssets;
import com.elravo.sdk.business.adn.VideoAdnBase;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.ui.CoverImageView;
import com.elravo.sdk.util.ImagePreloader;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class KuaiShouNativeAdn extends VideoAdnBase {

    private static final String TAG5 = "KuaiShouNativeAdn";

    /**
     * The ad chosen by reportAdReceive. While it is null, registerViewForInteraction, getMediaView
     * and setDownloadConfirmListener do nothing, and destroy resets it to null.
     */
    private KsNativeAd nativeAd;

    // 1 idle, 2 downloading, 3 download finished, 4 installed
    private int downloadState = 1;
    /**
     * Set only by setDownloadConfirmListener, and only after an ad is loaded. When it is null,
     * handleDownloadDialog returns false and leaves the dialog to the SDK.
     */
    private IDownloadConfirmListener downloadConfirmListener;
    /**
     * Taken once from the request's weak reference and possibly null. A null value also disables
     * the custom download confirmation.
     */
    private Activity activity;

    /**
     * Kept so that destroy can unregister it from the global dispatcher.
     */
    private ActivityLifeCycle activityLifeCycle;

    /**
     * Performs the actual SDK requests for both the price fetch and the ad load. destroy nulls it,
     * so any later readiness check reports false.
     */
    private KuaiShouBusinessLoader.NativeBusinessLoader businessLoader;

    /**
     * Reads the activity before building the lifecycle listener, because the listener only reacts
     * to that exact instance. adSlot and adnConfig used below are already set by the superclass
     * constructor.
     */
    public KuaiShouNativeAdn(AdnInfo adnInfo, AdRequestTask adRequestTask) {
        super(adnInfo, adRequestTask);
        activity = adRequestTask.getActivityRef() == null ? null : adRequestTask.getActivityRef().get();
        activityLifeCycle = new ActivityLifeCycle(this, activity);
        LifecycleDispatcher.getInstance().register(activityLifeCycle);
        KuaiShouHelper.initSdk(adRequestTask.getActivityRef(), adnConfig.getAdnAppKey(), adnConfig.getAppName());
        businessLoader = new KuaiShouBusinessLoader.NativeBusinessLoader(adSlot, adnConfig);

    }

    @Override
    protected void initAdn() {
        // Resolves the Kuaishou SDK class; fails early when the SDK is absent
        KsLoadManager.NativeAdListener.class.getName();
    }

    @Override
    public boolean canFillAdAtOnce() {
        // Reports ready only when the loader already holds a fetched ad. After destroy it returns
        // false.
        if (businessLoader != null) {
            return businessLoader.isAdReady();
        }
        return false;
    }

    /**
     * Prefers the price already cached by the base class, and falls back to getRealTimePrice only
     * when the cached value is not positive. For example, a cached 0 falls through to the
     * real-time lookup.
     */
    private double resolvePrice(KsNativeAd ksNativeAd) {
        double cachePrice = getPrice();
        if (cachePrice > 0) {
            return cachePrice;
        }
        double price = getRealTimePrice(ksNativeAd);
        return price;
    }

    /**
     * Converts the SDK ECPM into the base-class convention, where -1 means no price. An ECPM of 0
     * stays 0, and any negative ECPM becomes -1.
     */
    @Override
    protected double getOriginPrice(Object o) {
        double price = -1;
        if (o instanceof KsNativeAd) {
            double ecpm = ((KsNativeAd) o).getECPM();
            price = ecpm >= 0 ? ecpm : -1;
        }
        return price;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        super.fetchPriceFromAdBody();
        if (businessLoader != null) {
            // When the SDK is not ready, it reports a price error at once but still returns true,
            // so no request is sent.
            if (!KuaiShouHelper.isSdkReady()) {
                onPriceError();
                return true;
            }
            businessLoader.fetchNativePrice(adnConfig.getPlacementId(), new KuaiShouBusinessLoader.IBusinessLoaderPriceCallBack<List<KsNativeAd>>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(List<KsNativeAd> data, int code, String message) {
                    // Only the first ad in the list is priced. A price of 0 or less leaves
                    // priceInfo unset, which leads to onPriceError below even when an ad was
                    // returned.
                    if (data != null && !data.isEmpty()) {
                        KsNativeAd ad = data.get(0);
                        if (ad != null) {
                            double realPrice = resolvePrice(ad);
                            if (realPrice > 0) {
                                priceInfo = new PriceInfo(realPrice, "RMB", "", "");
                            }
                        }
                        // Builds the adapter from this response as well, so a later loadAd finds
                        // adAdapter set and verifies it without a second request.
                        reportAdReceive(data);
                    } else {
                        // An empty response is reported as an ad error and also falls through to
                        // onPriceError, unless priceInfo was set by an earlier fetch.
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

    @Override
    public void loadAd(FetchAdListener fetchAdListener) {
        super.loadAd(fetchAdListener);
        // An adapter built during the price fetch means the ad is already in hand, so it goes
        // straight to verification.
        if (adAdapter != null) {
            verifyAd("");
        } else {
            if (KuaiShouHelper.isSdkReady() && businessLoader != null) {
                businessLoader.fetchNativeAd(adnConfig.getPlacementId(), new KuaiShouBusinessLoader.IBusinessLoaderAdCallBack<List<KsNativeAd>>() {
                    @Override
                    public void onRequestAd() {
                        reportAdSend();
                    }

                    @Override
                    public void onAdLoaded(List<KsNativeAd> nativeAds) {
                        // Builds the adapter before onAdReceived and verifyAd, which rely on
                        // adAdapter being present.
                        reportAdReceive(nativeAds);
                        onAdReceived(false);
                        verifyAd("");
                    }

                    @Override
                    public void onError(String errMsg) {
                        onLoadError2(new AdError("native ad error:" + errMsg));
                        LogUtil.printAdnLog("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG5, new String[]{"onAdError", "error code:" + errMsg});
                    }
                });
            } else {
                onLoadError2(new AdError("native ad no init"));
            }
        }
    }

    /**
     * Runs at most once per instance. The early return on an existing adapter stops a second
     * response from replacing the ad that was already priced or registered.
     */
    private void reportAdReceive(List<KsNativeAd> nativeAds) {
        if (adAdapter != null) {
            return;
        }
        if (nativeAds == null || nativeAds.isEmpty()) {
            onLoadError2(new AdError("native ad response is empty"));
            LogUtil.printAdnLog("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG5, new String[]{"native ad no fill"});
            return;
        }
        KsNativeAd ksNativeAd = nativeAds.get(0);
        if (ksNativeAd == null) {
            onLoadError2(new AdError("native ad response is empty"));
            LogUtil.printAdnLog("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG5, new String[]{"native ad is null"});
            return;
        }
        // Must be assigned before bindDownloadListener and the downloader below, which both read
        // nativeAd.
        nativeAd = ksNativeAd;
        // The creative id falls back to an empty string when no JSON could be extracted. The same
        // JSON object is stored in the product only when it is non-null.
        JSONObject jsonObject = KuaiShouHelper.extractJson(ksNativeAd, KuaiShouHelper.primaryKeyPath);
        String creativeId = jsonObject != null ? KuaiShouHelper.getCreativeId(jsonObject) : "";

        AdnProduct adnProduct = buildAdProduct(ksNativeAd, creativeId, jsonObject);

        adAdapter = new KuaiShouContainerAdapter(adnProduct, this, adSlot);
        // The adapter is also added to the base-class list, alongside keeping the single adAdapter
        // reference.
        adapterList.add(adAdapter);
        // Video ads report playback through the SDK listener. Image ads instead have their covers
        // preloaded, and the preload result is ignored.
        if (KuaiShouHelper.isVideoAd(ksNativeAd)) {
            ksNativeAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                @Override
                public void onVideoPlayStart() {
                    LogUtil.printAdnLog("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG5, new String[]{"onVideoStart"});
                    if (videoLifeCallback != null) {
                        videoLifeCallback.onVideoStart();
                    }
                    // Start and complete are forwarded to the engine as event codes through
                    // onAdEvent. Errors only reach videoLifeCallback and produce no event.
                    onAdEvent(adAdapter, 1, null);
                }

                @Override
                public void onVideoPlayComplete() {
                    LogUtil.printAdnLog("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG5, new String[]{"onVideoCompleted"});
                    onAdEvent(adAdapter, 4, null);
                }

                @Override
                public void onVideoPlayError(int errorCode, int extra) {
                    LogUtil.printAdnLog("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG5, new String[]{"onVideoError"});
                    if (videoLifeCallback != null) {
                        videoLifeCallback.onVideoError();
                    }
                }
            });
        } else {
            ImagePreloader.preloadImages(adnProduct.getCovers(), new ImagePreloader.LoadCallback() {

                @Override
                public void onLoadSuccess() {
                }

                @Override
                public void onLoadError() {
                }
            });
        }
        bindDownloadListener();

        // The downloader is created only once and is bound to the ad stored above. Its existence
        // is later required by setDownloadConfirmListener.
        if (apkDownloader == null) {
            apkDownloader = new KuaiShouDownloadTask(nativeAd);
            apkDownloader.refresh();
        }
    }

    @Override
    public void registerViewForInteraction(ViewGroup viewGroup, View... views) {
        // Turns the varargs into a list and passes null for the second list, which the list
        // overload ignores anyway.
        registerViewForInteraction(viewGroup, Arrays.asList(views), null);
    }

    @Override
    public void registerViewForInteraction(ViewGroup viewGroup, List<View> list, List<View> list1) {
        // Does nothing until reportAdReceive has set both the ad and the adapter.
        if (null == nativeAd || null == adAdapter) {
            return;
        }
        // Passes the bid ECPM to the SDK as an int, so the fraction is truncated. For example,
        // 12.7 becomes 12.
        nativeAd.setBidEcpm((int) resolvePrice(nativeAd));
        nativeAd.registerViewForInteraction(viewGroup, list, new KsNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                LogUtil.printAdnLog("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG5, new String[]{"onAdClicked"});
                onAdClicked2(adAdapter);
            }

            @Override
            public void onAdShow(KsNativeAd ksNativeAd) {
                LogUtil.printAdnLog("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG5, new String[]{"onAdExposure"});
                onAdShown(adAdapter);
            }

            @Override
            public boolean handleDownloadDialog(DialogInterface.OnClickListener listener) {
                if (downloadConfirmListener != null && activity != null) {
                    int status = getApkDownloadStatus();
                    // A finished or installed download (state 3 or 4) skips the prompt. The
                    // positive button is pressed directly and the current status is pushed to the
                    // engine.
                    if (status == 3 || status == 4) {
                        listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                        onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
                    } else {
                        // Otherwise the host's confirm UI decides, and its answer is mapped onto
                        // the SDK's positive or negative button.
                        downloadConfirmListener.onDownloadConfirm(activity, new IDownloadConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                            }

                            @Override
                            public void onCancel() {
                                listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                            }

                            @Override
                            public boolean isClickCta() {
                                // Reports whether the click came from the call-to-action, read
                                // from the adapter at the moment of the callback.
                                return adAdapter != null && ((MediaAdapter) adAdapter).isClickCta();
                            }

                            @Override
                            public boolean needMobileNetworkDownloadConfirm() {
                                return false;
                            }
                        });
                    }
                    return true;
                }
                return false;
            }

        });
    }

    @Override
    public void registerViewForInteraction(ViewGroup viewGroup, BaseMediaView mediaView, MediaViewConfig config, View... clickViews) {
        // The media view and config are ignored here, and only the click views are registered.
        registerViewForInteraction(viewGroup, clickViews);
    }

    /**
     * The playback controls, the media-view hooks and unregister below are empty, so calling them
     * has no effect on the ad.
     */
    @Override
    public void play(View view) {

    }

    @Override
    public void pause(View view) {

    }

    @Override
    public void replay(View view) {

    }

    @Override
    public void setMute(View view, boolean isMute) {

    }

    @Override
    public View getMediaView() {
        if (nativeAd != null && adAdapter != null) {
            // Video ads get the SDK video view with sound off and without auto-start on mobile
            // data, wrapped together with its cover image. Image ads get a CoverImageView built
            // from the product's covers.
            if (adAdapter.getAdnProduct().isVideo()) {
                KsAdVideoPlayConfig adVideoPlayConfig = new KsAdVideoPlayConfig.Builder()
                        .videoSoundEnable(false)
                        .dataFlowAutoStart(false)
                        .build();
                return new KuaiShouMediaContainer(context, nativeAd.getVideoView(context, adVideoPlayConfig), nativeAd.getVideoCoverImage());
            } else {
                return new CoverImageView(context, adAdapter.getAdnProduct().getCovers());
            }
        }
        return null;
    }

    @Override
    public void setNativeAdToMediaView(View view) {

    }

    @Override
    public void destroyMediaView(View view) {

    }

    @Override
    public void setNativeAdToAdIconView(View view) {
        // Fills the view only when it is an ImageView and the product has an icon URL. The bitmap
        // is loaded asynchronously and applied only if it loaded and has not been recycled.
        if (adAdapter != null && view instanceof ImageView) {
            SdkAssets.Image icon = adAdapter.getAdnProduct().getIcon();
            if (icon != null && StringUtils2.isNotEmpty(icon.getUrl())) {
                EngineContext.getGlobalConfig().getImgLoaderAdapter().loadImageBitmap(icon.getUrl(), (ImageView) view, ImageView.ScaleType.CENTER_CROP, new ImageBitmapListener() {
                    @Override
                    public void onImageFinish(String imageUrl, boolean isSuccess, Bitmap bitmap) {
                        if (isSuccess && bitmap != null) {
                            if (!bitmap.isRecycled()) {
                                ((ImageView) view).setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void destroyAdIconView(View view) {

    }

    @Override
    public View getAdIconView() {
        // Returns a new, empty ImageView on each call, which setNativeAdToAdIconView is expected
        // to fill.
        return new ImageView(context);
    }

    @Override
    public ViewGroup getAdContainer(boolean b) {
        return null;
    }

    @Override
    public View getAdChoicesView() {
        return null;
    }

    @Override
    public void setNativeAdToChoiceView(View view) {

    }

    @Override
    public boolean calculateFriendlyObstructions(View view) {
        return true;
    }

    @Override
    public void unregister() {
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd = null;
        }
        if (businessLoader != null) {
            businessLoader.destroy();
            businessLoader = null;
        }
        if (activityLifeCycle != null) {
            LifecycleDispatcher.getInstance().unregister(activityLifeCycle);
            activityLifeCycle = null;
        }
    }

    /**
     * Called only from ActivityLifeCycle, and only when the stored activity itself resumes.
     */
    private void onHostActivityResumed() {
        KuaiShouHelper.reserved();
    }

    @Override
    public void setDownloadConfirmListener(IDownloadConfirmListener listener) {
        // The listener is kept only after an ad and downloader exist and needDownloadConfirm()
        // allows it. A call made before loading is silently dropped.
        if (nativeAd != null && needDownloadConfirm() && apkDownloader != null) {
            downloadConfirmListener = listener;
        }
    }

    /**
     * Maps SDK download callbacks onto downloadState and reports each real change to the engine
     * through onDownloadStatusChanged.
     */
    private void bindDownloadListener() {
        if (nativeAd == null) {
            return;
        }
        nativeAd.setDownloadListener(new KsAppDownloadListener() {
            @Override
            public void onIdle() {
                downloadState = 1;
                onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
            }

            @Override
            public void onDownloadStarted() {
                // Guards against reporting the same change twice when the SDK signals a start
                // during an ongoing download.
                if (downloadState != 2) {
                    downloadState = 2;
                    onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
                }
            }

            @Override
            public void onProgressUpdate(int progress) {
                // Treats the first progress update while idle as a start. This keeps the state
                // correct even if onDownloadStarted never arrives.
                if (downloadState == 1) {
                    downloadState = 2;
                    onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
                }
            }

            @Override
            public void onDownloadFinished() {
                downloadState = 3;
                onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
            }

            @Override
            public void onInstalled() {
                downloadState = 4;
                onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
            }

            @Override
            public void onDownloadFailed() {
                // A failed download returns to idle (1), so the next dialog goes through
                // confirmation again.
                downloadState = 1;
                onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
            }
        });
    }

    @Override
    public int getApkDownloadStatus() {
        return downloadState;
    }

    private AdnProduct buildAdProduct(KsNativeAd ksNativeAd, String creativeId, JSONObject adJson) {
        AdnProduct adnProduct = createBaseAdnProduct();
        adnProduct.putValue(AdnProduct.KEY_DESCRIPTION, ksNativeAd.getAdDescription());
        // Interaction type 1 marks an app-download ad. It selects the CTA text, the app-or-web
        // flag (1 or 2) and the style code.
        boolean isDownloadType = 1 == ksNativeAd.getInteractionType();
        adnProduct.putValue(AdnProduct.KEY_CALL_TO_ACTION, KuaiShouHelper.getActionText(context, isDownloadType));
        adnProduct.putValue(AdnProduct.KEY_AD_LOGO, BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(context, "noah_sdk_kuaishou_ad_logo")));

        adnProduct.putValue(AdnProduct.KEY_APP_OR_WEB_TYPE, isDownloadType ? 1 : 2);
        String title = ksNativeAd.getAppName();
        // Falls back to a string resource when the SDK gives no app name.
        adnProduct.putValue(AdnProduct.KEY_TITLE, StringUtils2.isEmpty(title) ? ResUtil.getString(context, "kuaishou_default_title") : title);

        adnProduct.putValue(AdnProduct.KEY_SOURCE, ksNativeAd.getAdSource());
        adnProduct.putValue(AdnProduct.KEY_ASSET_ID, creativeId);
        if (adJson != null) {
            adnProduct.putValue(AdnProduct.KEY_EXTRA_JSON_ORIGIN, adJson);
        }
        // The price is resolved through the same cache-then-real-time rule used for bidding.
        double ecpm = resolvePrice(ksNativeAd);
        adnProduct.putValue(AdnProduct.KEY_PRICE, ecpm);
        adnProduct.putValue(AdnProduct.KEY_AD_STYLE, KuaiShouHelper.toStatusCode(isDownloadType));
        int kwadImageType = KuaiShouHelper.getImageType(ksNativeAd);
        adnProduct.putValue(AdnProduct.KEY_CREATE_TYPE, kwadImageType);
        String url = ksNativeAd.getAppIconUrl();
        if (StringUtils2.isNotEmpty(url)) {
            adnProduct.putValue(AdnProduct.KEY_ICON, new SdkAssets.Image(url, -1, -1));
        }
        List<SdkAssets.Image> images = new ArrayList<>();
        // Video ads get a single cover from the video cover image. Its aspect ratio is 9/16 when
        // the image type is 5 and 16/9 otherwise.
        if (KuaiShouHelper.isVideoAd(ksNativeAd)) {
            KsImage kwaiImage = ksNativeAd.getVideoCoverImage();
            if (kwaiImage != null) {
                if (kwadImageType == 5) {
                    images.add(new SdkAssets.Image(kwaiImage.getImageUrl(), kwaiImage.getWidth(), kwaiImage.getHeight(), 9.0 / 16.0));
                } else {
                    images.add(new SdkAssets.Image(kwaiImage.getImageUrl(), kwaiImage.getWidth(), kwaiImage.getHeight(), 16.0 / 9.0));
                }
            }
        } else {
            List<KsImage> imageList = ksNativeAd.getImageList();
            if (imageList != null && imageList.size() > 0) {
                // With several images, each one that has a URL is added with fixed dimensions
                // 38×25 and ratio 1.5. The SDK's own sizes are not used.
                if (ksNativeAd.getImageList().size() > 1) {
                    for (KsImage kwaiImage : imageList) {
                        if (kwaiImage != null && !StringUtils2.isEmpty(kwaiImage.getImageUrl())) {
                            images.add(new SdkAssets.Image(kwaiImage.getImageUrl(), 38, 25, 1.5));
                        }
                    }
                } else {
                    KsImage kwaiImage = imageList.get(0);
                    if (!StringUtils2.isEmpty(kwaiImage.getImageUrl())) {
                        // A single image gets ratio 9/16 when the image type is 9 and 16/9
                        // otherwise. An empty URL leaves the covers list empty.
                        if (kwadImageType == 9) {
                            images.add(new SdkAssets.Image(kwaiImage.getImageUrl(), kwaiImage.getWidth(), kwaiImage.getHeight(), 9.0 / 16.0));
                        } else {
                            images.add(new SdkAssets.Image(kwaiImage.getImageUrl(), kwaiImage.getWidth(), kwaiImage.getHeight(), 16.0 / 9.0));
                        }
                    }
                }
            }
        }
        adnProduct.putValue(AdnProduct.KEY_COVERS, images);
        // 视频
        adnProduct.putValue(AdnProduct.KEY_IS_VIDEO, KuaiShouHelper.isVideoAd(ksNativeAd));
        return adnProduct;
    }

    /**
     * Weak references keep the global dispatcher registration from holding the adn or the activity
     * in memory.
     */
    private static class ActivityLifeCycle extends LifecycleDispatcher.LifecycleListener {
        private WeakReference<KuaiShouNativeAdn> adnRef;
        private WeakReference<Activity> activityRef;

        private ActivityLifeCycle(KuaiShouNativeAdn adn, Activity activity) {
            adnRef = new WeakReference<>(adn);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Activity target = null;
            if (activityRef != null) {
                target = activityRef.get();
            }
            // Ignores resumes of any other activity, and does nothing once the stored activity has
            // been collected.
            if (target == null || target != activity) {
                return;
            }
            KuaiShouNativeAdn adn = null;
            if (adnRef != null) {
                adn = adnRef.get();
            }
            if (adn == null) {
                return;
            }
            adn.onHostActivityResumed();
        }
    }

}

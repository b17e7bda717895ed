/*
 * Adapts a Px SDK native ad to the engine's VideoAdnBase contract. The constructor takes the
 * request's activity, registers a resume listener and starts SDK init. Then either
 * fetchPriceFromAdBody (the price path) or loadAd fetches a list of PxNativeInfo, and
 * reportAdReceive keeps only the first one. It wraps that ad into an AdnProduct and a PxAdapter
 * and wires up its exposure, click, video and download-status callbacks. The rendering, icon and
 * download-confirm calls that come later all work on the stored nativeInfo and adAdapter, and do
 * nothing while either one is null.
 */
package com.elravo.adn.px;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elravo.api.AdError;
import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.delegate.ImageBitmapListener;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.ad.BaseMediaView;
import com.elravo.sdk.business.ad.LifecycleDispatcher;
import com.elravo.sdk.business.ad.MediaViewConfig;
import com.elravo.sdk.business.ad.SdkAssets;
import com.elravo.sdk.business.adn.VideoAdnBase;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;
import com.elravo.sdk.business.config.local.LocalConfig;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.ui.NativeMediaView;
import com.elravo.sdk.util.ImageUtil;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtils2;
import com.pexin.family.client.PxActionListener;
import com.pexin.family.client.PxDLConfirmCallback;
import com.pexin.family.client.PxDLInfoListener;
import com.pexin.family.client.PxError;
import com.pexin.family.client.PxLoadListener;
import com.pexin.family.client.PxMediaListener;
import com.pexin.family.client.PxNativeInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class PxNativeAdn extends VideoAdnBase {
    private static final String TAG6 = "PxNativeAdn";

    /**
     * Makes the actual Px requests. It is created in the constructor and set to null by destroy,
     * so every use checks it for null first.
     */
    private PxBusinessLoader.NativeBusinessLoader businessLoader;
    /**
     * The first ad from the latest successful response. It is set only in reportAdReceive and
     * released in destroy.
     */
    private PxNativeInfo nativeInfo;
    private ActivityLifeCycle lifeCycle;
    /**
     * Taken from the request's weak reference when the object is built. It may be null, and then
     * views, containers and media views cannot be created.
     */
    private Activity activity;

    public PxNativeAdn(AdnInfo adnInfo, AdRequestTask adRequestTask) {
        super(adnInfo, adRequestTask);
        // Either the reference or what it points to may be missing, so activity can be null from
        // here on.
        activity = adRequestTask.getActivityRef() == null ? null : adRequestTask.getActivityRef().get();
        lifeCycle = new ActivityLifeCycle(PxNativeAdn.this, activity);
        // Registering at construction means that resume events reach nativeInfo for this object's
        // whole life, until destroy unregisters it.
        LifecycleDispatcher.getInstance().register(lifeCycle);
        // The token is looked up per SDK name and ADN id under the key sdk_px_token, and the last
        // argument is returned when no value is configured.
        String token = adRequestTask.getAdEngine().getConfig().getString(adnConfig.getSdkName(),
                adnConfig.getAdnId(),
                "sdk_px_token",
                "YOUR_PX_TOKEN");
        // Init starts here, and the fetch paths later gate on PxHelper.awaitInit() before they
        // make any request.
        PxHelper.initSdk(adRequestTask.getActivityRef(),
                adRequestTask.getAdEngine().getSdkConfig().getOaid(), token);
        businessLoader = new PxBusinessLoader.NativeBusinessLoader(adSlot, adnConfig);
    }

    @Override
    protected void initAdn() {
        // Using the class literal makes the JVM resolve PxLoadListener at this point, so an absent
        // Px SDK class shows up as a linkage error during init.
        PxLoadListener.class.getName();
    }

    @Override
    public boolean canFillAdAtOnce() {
        // True only once the loader itself reports a ready ad. The field being non-null is not
        // enough.
        return businessLoader != null && businessLoader.isAdReady();
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        super.fetchPriceFromAdBody();
        if (businessLoader != null) {
            // When init is not confirmed, the price failure is reported at once. The method still
            // returns true, as it does on every other path.
            if (!PxHelper.awaitInit()) {
                onPriceError();
                return true;
            }
            businessLoader.fetchNativePrice(activity, adnConfig.getPlacementId(), new PxBusinessLoader.IBusinessLoaderPriceCallBack<List<PxNativeInfo>>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(List<PxNativeInfo> nativeInfos, int pxErrorCode, String pxErrorMsg) {
                    // Only the first element is priced. An empty or null list is reported through
                    // onAdError2 with the SDK's own code and message.
                    if (nativeInfos != null && !nativeInfos.isEmpty()) {
                        PxNativeInfo pxNativeAd = nativeInfos.get(0);
                        if (pxNativeAd != null) {
                            // The price comes from getPrice() and not from the ad object, so the
                            // check only decides whether a PriceInfo is built at all.
                            priceInfo = new PriceInfo(getPrice(), "RMB", "", "");
                        }
                        // This builds the adapter from the same response, so that a later loadAd
                        // finds adAdapter already set and skips a second request.
                        reportAdReceive(nativeInfos);
                    } else {
                        onAdError2(new AdError(pxErrorCode, pxErrorMsg));
                    }
                    // The price outcome is reported on every callback: if priceInfo is non-null it
                    // goes out as the price, otherwise as a price error.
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
        // After the price path has already produced an adapter, loading only verifies the ad and
        // does not fetch again.
        if (adAdapter != null) {
            verifyAd("");
            return;
        }
        if (PxHelper.awaitInit() && businessLoader != null) {
            businessLoader.fetchNativeAd(activity, adnConfig.getPlacementId(), new PxBusinessLoader.IBusinessLoaderAdCallBack<List<PxNativeInfo>>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onAdLoaded(List<PxNativeInfo> nativeInfos) {
                    reportAdReceive(nativeInfos);
                    // reportAdReceive runs first so that adAdapter and nativeInfo exist before the
                    // engine is told the ad arrived and verification starts.
                    onAdReceived(false);
                    verifyAd("");
                }

                @Override
                public void onError(PxError error) {
                    // A null PxError is still reported, using code -1 and an empty message.
                    onLoadError2(new AdError("native ad error: code = " + (error != null ? error.getErrorCode() : -1)
                            + " msg = " + (error != null ? error.getErrorMessage() : "")));
                    LogUtil.i("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG6, "onAdError", "error code:" + (error != null ? error.getErrorMessage() : ""));
                }
            });
        } else {
            // This covers both a failed init and a loader that destroy has already set to null.
            onLoadError2(new AdError("native ad no init"));
        }
    }

    @Override
    public void registerViewForInteraction(ViewGroup viewGroup, View... views) {
        // The varargs overload adds no extra view list and forwards the given views as the
        // clickable list.
        registerViewForInteraction(viewGroup, Arrays.asList(views), null);
    }

    @Override
    public ViewGroup getAdContainer(boolean useView) {
        // A new empty FrameLayout is made on every call, whatever useView is.
        return activity != null ? new FrameLayout(activity) : null;
    }

    @Override
    public void registerViewForInteraction(ViewGroup viewGroup, List<View> list, List<View> list1) {
        // Binding needs a loaded ad, a built adapter and a live activity; if any one is missing
        // the call silently does nothing.
        if (activity != null && nativeInfo != null && adAdapter != null) {

            FrameLayout.LayoutParams lp = null;
            // When this flag is set, the SDK gets zero-size layout params. Otherwise it gets null
            // and keeps its own.
            if (LocalConfig.useZeroSizeAdView) {
                lp = new FrameLayout.LayoutParams(0, 0);
            }
            // The parent is read before binding. If the container has no parent, the bound view
            // returned by the SDK is not moved anywhere.
            ViewGroup parent = (ViewGroup) viewGroup.getParent();
            View adView = nativeInfo.bindAdView(viewGroup, list, lp);

            if (adView != null && parent != null) {
                // Android's addView throws IllegalStateException for a view that already has a
                // parent, so the bound view is detached first.
                ViewParent adViewParent = adView.getParent();
                if (adViewParent != null) {
                    ((ViewGroup) adViewParent).removeView(adView);
                }
                // move the bound ad view into the container's parent
                parent.addView(adView);
            }
        }
    }

    @Override
    public void registerViewForInteraction(ViewGroup viewGroup, BaseMediaView mediaView, MediaViewConfig mediaViewConfig, View... views) {
        // The media view and its config are ignored. Only the container and views take part in
        // binding.
        registerViewForInteraction(viewGroup, views);
    }


    @Override
    public View getMediaView() {
        if (nativeInfo != null && adAdapter != null) {
            if (activity == null) {
                return null;
            }
            // Video posters (types 7 or 8) use the SDK's own player view, and every other type
            // shows the product's cover URLs in a NativeMediaView.
            if (isVideoPoster(nativeInfo.getPosterType())) {
                return nativeInfo.getMediaView(activity);
            } else {
                List<String> imgUrlList = adAdapter.getAdnProduct().getCovers();
                return new NativeMediaView(activity, imgUrlList);
            }
        } else {
            return null;
        }
    }

    private void reportAdReceive(List<PxNativeInfo> nativeInfos) {
        // Only the first response ever becomes the ad. A later call, from loadAd after the price
        // path, changes nothing.
        if (adAdapter != null) {
            return;
        }
        // An empty list and a null first element both end the load with the same error message,
        // but each writes its own log line.
        if (nativeInfos == null || nativeInfos.isEmpty()) {
            onLoadError2(new AdError("native ad response is empty"));
            LogUtil.i("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG6, "native ad no fill");
            return;
        }
        PxNativeInfo pxNativeAd = nativeInfos.get(0);
        if (pxNativeAd == null) {
            onLoadError2(new AdError("native ad response is empty"));
            LogUtil.i("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG6, "native ad is null");
            return;
        }
        this.nativeInfo = pxNativeAd;
        // Creative JSON may be missing. Then adClass stays empty and buildBaseAdnProduct puts a
        // random UUID in its place.
        JSONObject creativeJson = PxHelper.findCreativeInfo(pxNativeAd, PxHelper.lookupPathA, PxHelper.lookupPathD);
        String adClass = "";
        if (creativeJson != null) {
            adClass = PxHelper.getAdClass(creativeJson);
        }
        AdnProduct adnProduct = buildBaseAdnProduct(adClass, pxNativeAd, creativeJson);
        adAdapter = new PxAdapter(adnProduct, PxNativeAdn.this, adSlot);
        adapterList.add(adAdapter);
        // These callbacks close over the adAdapter field, so they report against whatever adapter
        // is stored when each event fires.
        pxNativeAd.setNativeActionListener(new PxActionListener() {
            @Override
            public void onExposure() {
                LogUtil.i("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG6, "onAdExposure");
                onAdShown(adAdapter);
            }

            @Override
            public void onClick() {
                LogUtil.i("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG6, "onAdClicked");
                onAdClicked2(adAdapter);
            }

            @Override
            public void onError(PxError error) {
                onLoadError2(new AdError("native ad error: code = " + (error != null ? error.getErrorCode() : -1)
                        + " msg = " + (error != null ? error.getErrorMessage() : "")));
                LogUtil.i("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG6, "onAdError", "error msg:" + (error != null ? error.getErrorCode() : ""));
            }

            @Override
            public void onStatusChange() {
                // Each SDK status change is passed on as the converted current status from
                // getApkDownloadStatus, not as a value carried by the event.
                onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
            }
        });
        if (isVideoPoster(pxNativeAd.getPosterType())) {
            // Video events go both to the optional videoLifeCallback and to onAdEvent with numeric
            // event codes. Completion goes only to onAdEvent, and an error goes only to the
            // callback.
            pxNativeAd.setMediaListener(new PxMediaListener() {

                @Override
                public void onVideoStart() {
                    LogUtil.i("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG6, "onVideoStart");
                    if (videoLifeCallback != null) {
                        videoLifeCallback.onVideoStart();
                    }
                    onAdEvent(adAdapter, 1, null);
                }

                @Override
                public void onVideoPause() {
                    LogUtil.i("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG6, "onVideoPause");
                    if (videoLifeCallback != null) {
                        videoLifeCallback.onVideoPause();
                    }
                    onAdEvent(adAdapter, 8, null);
                }

                @Override
                public void onVideoResume() {
                    LogUtil.i("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG6, "onVideoResume");
                    if (videoLifeCallback != null) {
                        videoLifeCallback.onVideoResume();
                    }
                    onAdEvent(adAdapter, 9, null);
                }

                @Override
                public void onVideoComplete() {
                    LogUtil.i("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG6, "onVideoCompleted");
                    onAdEvent(adAdapter, 4, null);
                }

                @Override
                public void onVideoError(PxError pxError) {
                    LogUtil.i("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG6, "onVideoError");
                    if (videoLifeCallback != null) {
                        videoLifeCallback.onVideoError();
                    }
                }
            });
        } else {
            // Non-video covers are fetched in advance so they are ready when shown, and the result
            // of the preload is ignored.
            ImageUtil.preload(adnProduct.getCovers(), new ImageUtil.PreloadCallback() {
                @Override
                public void onLoadSuccess() {
                }

                @Override
                public void onLoadError() {

                }
            });
        }
        // The download info fetcher is created once per instance for the first stored ad and
        // starts fetching at once.
        if (apkDownloader == null) {
            apkDownloader = new PxDownloadApkInfoFetcher(this.nativeInfo);
            apkDownloader.startFetch();
        }
    }

    private AdnProduct buildBaseAdnProduct(String templateType, PxNativeInfo nativeInfo, JSONObject adContentMap) {
        AdnProduct product = createBaseAdnProduct();
        product.putValue(AdnProduct.KEY_DESCRIPTION, nativeInfo.getDesc());
        // Info type 1 marks an app ad. Every other value counts as web, which gives app-or-web
        // type 1 or 2.
        boolean isApp = nativeInfo.getInfoType() == 1;
        product.putValue(AdnProduct.KEY_CALL_TO_ACTION, PxHelper.getActionText(context, isApp));
        product.putValue(AdnProduct.KEY_AD_LOGO, BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(context, "noah_sdk_px_ad_logo")));
        product.putValue(AdnProduct.KEY_APP_OR_WEB_TYPE, isApp ? 1 : 2);
        product.putValue(AdnProduct.KEY_TITLE, nativeInfo.getTitle());
        // Key 110 holds the template type. When that type is empty, a random UUID makes the value
        // unique for each product.
        product.putValue(110, StringUtils2.isEmpty(templateType) ? UUID.randomUUID().toString() : templateType);
        if (adContentMap != null) {
            product.putValue(AdnProduct.KEY_EXTRA_JSON_ORIGIN, adContentMap);
        }
        product.putValue(AdnProduct.KEY_PRICE, getPrice());
        product.putValue(AdnProduct.KEY_AD_STYLE, PxHelper.booleanToFlag(isApp));
        int posterType = nativeInfo.getPosterType();
        int adType = PxHelper.convertPxAdType(posterType);
        product.putValue(AdnProduct.KEY_CREATE_TYPE, adType);

        String icon = nativeInfo.getIcon();
        if (StringUtils2.isNotEmpty(icon)) {
            // The icon is stored with width and height of -1 because the SDK gives no size for it.
            product.putValue(AdnProduct.KEY_ICON, new SdkAssets.Image(icon, -1, -1));
        }
        List<SdkAssets.Image> images = new ArrayList<>();
        // Poster type 2 adds every cover at a fixed 38x25 with ratio 1.5. For example, three cover
        // URLs give three images of the same size.
        if (nativeInfo.getPosterType() == 2) {
            List<String> urls = nativeInfo.getCovers();
            if (urls != null) {
                for (String tmp : urls) {
                    images.add(new SdkAssets.Image(tmp, 38, 25, 1.5));
                }
            }
        } else {
            // If there is no main cover, the first cover is used. For example, an empty main cover
            // and covers [a, b] give image = a.
            String image = nativeInfo.getMainCover();
            if (StringUtils2.isEmpty(image)) {
                List<String> urls = nativeInfo.getCovers();
                if (urls != null && urls.size() > 0) {
                    image = urls.get(0);
                }
            }
            // Ad types 5 and 9 are portrait and get ratio 9/16 = 0.5625. All other types get
            // landscape 16/9 ≈ 1.778. Both keep the SDK's poster width and height.
            if (adType == 5 || adType == 9) {
                images.add(new SdkAssets.Image(image, nativeInfo.getPosterWidth(), nativeInfo.getPosterHeight(), 9.0/16));
            } else {
                images.add(new SdkAssets.Image(image, nativeInfo.getPosterWidth(), nativeInfo.getPosterHeight(), 1.7777777777777777));
            }
        }
        product.putValue(AdnProduct.KEY_COVERS, images);
        product.putValue(AdnProduct.KEY_IS_VIDEO, isVideoPoster(posterType));
        return product;
    }

    @Override
    public void setNativeAdToAdIconView(View adView) {
        // The icon comes from the built product, so nothing is loaded before reportAdReceive has
        // run.
        if (adAdapter == null) {
            return;
        }
        if (adView instanceof ImageView) {
            SdkAssets.Image iconInfo = adAdapter.getAdnProduct().getIcon();
            if (iconInfo != null && StringUtils2.isNotEmpty(iconInfo.getUrl())) {
                EngineContext.getGlobalConfig().getImgLoaderAdapter()
                        .loadImageBitmap(iconInfo.getUrl(), (ImageView) adView, ImageView.ScaleType.CENTER_CROP, new ImageBitmapListener() {
                    @Override
                    public void onImageFinish(String url, boolean success, Bitmap bmp) {
                        // The bitmap is applied only when loading succeeded and the bitmap is
                        // still usable, so a failed or recycled result leaves the view as it was.
                        if (success && bmp != null && !bmp.isRecycled()) {
                            ((ImageView) adView).setImageBitmap(bmp);
                        }
                    }
                });
            }
        }
    }

    @Override
    public View getAdIconView() {
        // A new ImageView is made on each call, and setNativeAdToAdIconView fills it later.
        return new ImageView(context);
    }

    @Override
    public void pause(View mediaView) {
    }

    @Override
    public void play(View view) {

    }

    @Override
    public void replay(View view) {
    }

    @Override
    public void destroyAdIconView(View iconView) {

    }

    @Override
    public void setNativeAdToChoiceView(View adView) {
    }

    @Override
    public View getAdChoicesView() {
        return null;
    }

    @Override
    public void setNativeAdToMediaView(View mediaView) {
    }

    @Override
    public void setMute(View mediaView, boolean mute) {
    }

    @Override
    public void destroyMediaView(View mediaView) {

    }

    @Override
    public void destroy() {
        // Each resource is set to null after release, so calling destroy a second time does
        // nothing.
        if (nativeInfo != null) {
            nativeInfo.destroy();
            nativeInfo = null;
        }
        if (businessLoader != null) {
            businessLoader.destroy();
            businessLoader = null;
        }
        if (lifeCycle != null) {
            // Unregistering ends resume forwarding, which the constructor set up, so that the
            // dispatcher no longer reaches this ad.
            LifecycleDispatcher.getInstance().unregister(lifeCycle);
            lifeCycle = null;
        }
    }

    private void onHostActivityResumed() {
        // Forwards the host activity's resume to the SDK ad. It is only called from
        // ActivityLifeCycle.
        if (nativeInfo != null) {
            nativeInfo.onResume();
        }
    }

    @Override
    public void unregister() {

    }

    @Override
    public boolean calculateFriendlyObstructions(View mediaView) {
        return true;
    }

    /**
     * 下载确认弹框逻辑
     */
    @Override
    public void setDownloadConfirmListener(final IDownloadConfirmListener listener) {
        // The SDK hook is installed only when an ad is loaded, download confirmation is required
        // and the download info fetcher exists. Otherwise the media listener is never called.
        if (nativeInfo != null && needDownloadConfirm() && apkDownloader != null) {
            LogUtil.d("Noah-Debug", TAG6, "px setDownloadConfirmListener.");

            nativeInfo.setDLInfoListener(new PxDLInfoListener() {
                @Override
                public void onDownloadConfirm(Context context, final PxDLConfirmCallback callback) {
                    LogUtil.d("Noah-Debug", TAG6, "px onDownloadConfirm from sdk.");
                    if (callback == null) {
                        return;
                    }
                    // The status is read when the SDK asks, and not when the listener was
                    // installed, so the branch follows the current download state.
                    final int currentStatus = getApkDownloadStatus();
                    // For statuses 3 or 4 the SDK is confirmed directly and the media is not
                    // asked, and the new status is reported afterwards.
                    if (currentStatus == 3 || currentStatus == 4) {
                        callback.confirm();
                        onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
                    } else if (currentStatus == 2) { // pause
                        nativeInfo.pauseDownload();
                        onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
                    } else {
                        // In every other status the media's listener decides. Confirm passes
                        // through to the SDK and reports the new status, while cancel only tells
                        // the SDK.
                        listener.onDownloadConfirm(context, new IDownloadConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                LogUtil.d("Noah-Debug", TAG6, "px onConfirm from media.");
                                callback.confirm();
                                onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
                            }

                            @Override
                            public void onCancel() {
                                LogUtil.d("Noah-Debug", TAG6, "px onCancel from media.");
                                callback.cancel();
                            }

                            @Override
                            public boolean isClickCta() {
                                // The cast assumes the stored adapter is a MediaAdapter.
                                return adAdapter != null && ((MediaAdapter) adAdapter).isClickCta();
                            }

                            @Override
                            public boolean needMobileNetworkDownloadConfirm() {
                                return false;
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public int getApkDownloadStatus() {
        if (nativeInfo != null) {
            // The SDK's app status is mapped into the engine's status codes by PxHelper.
            return PxHelper.convertNoahAdType(nativeInfo.getAppStatus());
        }
        // With no ad loaded, status 1 is returned, the same value that ActivityLifeCycle callers
        // and download confirmation see before a load.
        return 1;
    }

    /**
     * The class is static and holds only weak references, so registering with the global
     * dispatcher keeps neither the ad nor the activity alive.
     */
    private static class ActivityLifeCycle extends LifecycleDispatcher.LifecycleListener {
        private WeakReference<PxNativeAdn> adRef;
        private WeakReference<Activity> activityRef;

        private ActivityLifeCycle(PxNativeAdn pxNativeAd, Activity activity) {
            this.adRef = new WeakReference<>(pxNativeAd);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activityRef != null) {
                Activity activity1 = activityRef.get();
                // Compares by identity, so resume events from other activities are ignored, and so
                // are events after the host has been collected.
                if (activity1 != null && activity1 == activity) {
                    if (adRef != null) {
                        PxNativeAdn pxNativeAd = adRef.get();
                        if (pxNativeAd != null) {
                            pxNativeAd.onHostActivityResumed();
                        }
                    }
                }
            }
        }
    }

    private boolean isVideoPoster(int posterType) {
        // Poster types 7 and 8 are the only ones treated as video. This decides the media view,
        // the media listener and the KEY_IS_VIDEO value.
        return posterType == 8 || posterType == 7;
    }
}

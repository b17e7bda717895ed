/*
 * Wraps one KaiJia native ad for the host ad engine. The constructor registers an activity-resume
 * listener, initializes KaiJiaHelper and creates a native business loader that sends exposures and
 * clicks back here. Either the price path (fetchPriceFromAdBody) or the load path (loadAd) asks
 * the loader for responses. Both paths hand the list to reportAdReceive, which keeps only the
 * first response, builds an AdnProduct and a KaiJiaAdapter, and sets up video callbacks or image
 * preloading. The shared fields response, adAdapter and mediaView then drive view binding, so
 * getAdContainer and getMediaView must run before registerViewForInteraction for the ad and its
 * video to bind.
 */
package com.elravo.adn.kaijia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kaijia.adsdk.Interface.KJDownloadConfirmCallBack;
import com.kaijia.adsdk.Interface.KJDownloadConfirmListener;
import com.kaijia.adsdk.Interface.NativeAdListener2;
import com.kaijia.adsdk.Interface.NativeAdMediaListener;
import com.kaijia.adsdk.bean.NativeAdResponse2;
import com.kaijia.adsdk.view.KjMediaView;
import com.kaijia.adsdk.view.KjNativeAdContainer;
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
import com.elravo.sdk.util.ImagePreloader;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Native adn that can carry video; as the loader's action listener it receives onExposed and
 * onClicked.
 */
public class KaiJiaNativeAdn extends VideoAdnBase implements KaiJiaBusinessLoader.NativeBusinessLoader.INativeActionListener {

    private static final String TAG = "KaiJiaNativeAdn";

    /**
     * Set up in the constructor and set to null in destroy, so every method that uses it checks
     * for null first.
     */
    private KaiJiaBusinessLoader.NativeBusinessLoader loader;
    /**
     * Holds only the first response handed to reportAdReceive; every view-binding method does
     * nothing while it is null.
     */
    private NativeAdResponse2 response;
    /**
     * Set only by getMediaView for video products, and bound to the response later in
     * registerViewForInteraction.
     */
    private KjMediaView mediaView;
    /**
     * Registered with LifecycleDispatcher in the constructor and unregistered in destroy.
     */
    private ActivityLifeCycle lifeCycle;

    public KaiJiaNativeAdn(AdnInfo adnInfo, AdRequestTask adTask) {
        super(adnInfo, adTask);
        // The activity stays null when the task has no reference or the activity has been
        // collected; the resume listener then never matches any activity.
        Activity activity = null;
        if (adTask.getActivityRef() != null) {
            activity = adTask.getActivityRef().get();
        }
        lifeCycle = new ActivityLifeCycle(this, activity);
        LifecycleDispatcher.getInstance().register(lifeCycle);
        // loadAd and fetchPriceFromAdBody call KaiJiaHelper.waitForInit before they use the
        // loader, so both depend on this init call.
        KaiJiaHelper.init(adTask.getActivityRef(), adTask.getAdEngine().getSdkConfig().getOaid(), adnConfig.getAppKey());
        loader = new KaiJiaBusinessLoader.NativeBusinessLoader(adSlot, adnConfig);
        loader.setActionListener(this);
    }

    @Override
    protected void initAdn() {
        // Resolving the class literal fails at runtime if the KaiJia SDK class is missing; no
        // other work is done here.
        NativeAdListener2.class.getName();
    }

    @Override
    public boolean canFillAdAtOnce() {
        // True only while the loader still exists and reports an ad as ready.
        return loader != null && loader.isAdReady();
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        // Every branch returns true; a failure is reported through onPriceError, not through the
        // return value.
        super.fetchPriceFromAdBody();
        if (loader != null) {
            if (!KaiJiaHelper.waitForInit()) {
                onPriceError();
                return true;
            }

            Activity activity = findActivity();
            if (activity == null) {
                onPriceError();
                return true;
            }

            loader.fetchNativePrice(activity, adnConfig.getPlacementId(), new KaiJiaBusinessLoader.IBusinessLoaderPriceCallBack<List<NativeAdResponse2>>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(List<NativeAdResponse2> nativeAdResponseList, int code, String message) {
                    // priceInfo is set only when the first element is non-null. reportAdReceive
                    // then builds the adapter, so a later loadAd only verifies.
                    if (null != nativeAdResponseList && !nativeAdResponseList.isEmpty()) {
                        if (nativeAdResponseList.get(0) != null) {
                            priceInfo = new PriceInfo(getPrice(), "RMB", "", "");
                        }
                        reportAdReceive(nativeAdResponseList);
                    } else {
                        onAdError2(new AdError(code, message));
                    }

                    // The price result is reported on both branches, including after onAdError2.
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
        // A price fetch already built the adapter, so the load skips a second request and only
        // verifies.
        if (adAdapter != null) {
            verifyAd("");
            return;
        }

        if (!KaiJiaHelper.waitForInit() || loader == null) {
            onLoadError2(new AdError("native ad no init"));
            return;
        }

        Activity activity = findActivity();
        if (activity == null) {
            onLoadError2(new AdError("native ad activity is null"));
            return;
        }

        loader.fetchNativeAd(activity, adnConfig.getPlacementId(), new KaiJiaBusinessLoader.IBusinessLoaderAdCallBack<List<NativeAdResponse2>>() {
            @Override
            public void onRequestAd() {
                reportAdSend();
            }

            @Override
            public void onAdLoaded(List<NativeAdResponse2> nativeAdResponseList) {
                reportAdReceive(nativeAdResponseList);
                onAdReceived(false);
                verifyAd("");
            }

            @Override
            public void onError(String code) {
                // The KaiJia error code string is put into the error message as is.
                onLoadError2(new AdError("native ad error: " + code));
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onAdError", "error code:" + code);
            }
        });
    }

    private void reportAdReceive(List<NativeAdResponse2> nativeAdResponseList) {
        // Only the first accepted response is used. A second list, for example from loadAd after a
        // price fetch, is ignored.
        if (null != adAdapter) {
            return;
        }
        if (nativeAdResponseList == null || nativeAdResponseList.isEmpty()) {
            onLoadError2(new AdError("native ad response is empty"));
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "native ad no fill");
            return;
        }
        // Only index 0 is used; any further responses in the list are dropped.
        final NativeAdResponse2 nativeAdResponse = nativeAdResponseList.get(0);
        if (nativeAdResponse == null) {
            onLoadError2(new AdError("native ad response is empty"));
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "native ad is null");
            return;
        }

        response = nativeAdResponse;
        AdnProduct adnProduct = buildAdnProduct(response);
        // The same adapter is stored as adAdapter and added to adapterList.
        adAdapter = new KaiJiaAdapter(adnProduct, this, adSlot);
        adapterList.add(adAdapter);
        // Video material gets playback callbacks; any other material only preloads its covers.
        if (KaiJiaHelper.isVideoMaterial(nativeAdResponse.getMaterialType())) {
            response.setNativeADMediaListener(new NativeAdMediaListener() {
                @Override
                public void onVideoInit() {
                    //noop
                }

                @Override
                public void onVideoLoading() {
                    //noop
                }

                @Override
                public void onVideoReady() {
                    //noop
                }

                @Override
                public void onVideoLoaded() {
                    //noop
                }

                @Override
                public void onVideoStart() {
                    LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onVideoStart");
                    // Each handled playback callback first notifies videoLifeCallback, if one is
                    // set, and then passes a fixed event code to onAdEvent for the current
                    // adapter.
                    if (videoLifeCallback != null) {
                        videoLifeCallback.onVideoStart();
                    }
                    onAdEvent(adAdapter, 1, null);
                }

                @Override
                public void onVideoPause() {
                    LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onVideoPause");
                    if (videoLifeCallback != null) {
                        videoLifeCallback.onVideoPause();
                    }
                    onAdEvent(adAdapter, 8, null);
                }

                @Override
                public void onVideoStop() {
                    //noop
                }

                @Override
                public void onVideoResume() {
                    LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onVideoResume");
                    if (videoLifeCallback != null) {
                        videoLifeCallback.onVideoResume();
                    }
                    onAdEvent(adAdapter, 9, null);
                }

                @Override
                public void onVideoCompleted() {
                    LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onVideoCompleted");
                    onAdEvent(adAdapter, 4, null);
                }

                @Override
                public void onVideoError(int errCode, String errMessage) {
                    // A video error is passed to videoLifeCallback but does not raise an
                    // onAdEvent.
                    LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onVideoError");
                    if (videoLifeCallback != null) {
                        videoLifeCallback.onVideoError();
                    }
                }
            });
        } else {
            // The preload result is ignored on both success and failure.
            ImagePreloader.preload(adnProduct.getCovers(), new ImagePreloader.PreloadCallback() {
                @Override
                public void onLoadError() {

                }

                @Override
                public void onLoadSuccess() {

                }
            });
        }
        // The APK info loader is created only once, from the same first response, and refreshed
        // right away.
        if (apkDownloader == null) {
            apkDownloader = new KaiJiaNativeApkInfoLoader(nativeAdResponse);
            apkDownloader.refresh();
        }
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, View... clickViews) {
        // The varargs click views go to the list overload with no creative views.
        registerViewForInteraction(container, Arrays.asList(clickViews), null);
    }

    @Override
    public ViewGroup getAdContainer(boolean mute) {
        // The mute flag is ignored. A KjNativeAdContainer is required for
        // registerViewForInteraction to bind anything.
        return new KjNativeAdContainer(context);
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews) {
        // Nothing happens unless a response and an adapter exist and the container came from
        // getAdContainer, or is otherwise a KjNativeAdContainer.
        if (response != null && adAdapter != null && container instanceof KjNativeAdContainer) {
            response.bindAdToView((KjNativeAdContainer) container, clickViews);
            // mediaView is non-null only after getMediaView has returned a video view.
            if (mediaView != null) {
                response.bindMediaView(mediaView);
            }
        }
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, BaseMediaView mediaView, MediaViewConfig config, View... clickViews) {
        // The supplied BaseMediaView and config are ignored; only the KjMediaView made by
        // getMediaView can be bound.
        registerViewForInteraction(container, clickViews);
    }

    @Override
    public boolean calculateFriendlyObstructions(View container) {
        // Returns true without looking at the container.
        return true;
    }

    @Override
    public View getMediaView() {
        if (null == response || null == adAdapter) {
            return null;
        }
        // Each call for a video product makes a new KjMediaView and overwrites the field, so the
        // view from the last call is the one bound.
        if (adAdapter.getAdnProduct().isVideo()) {
            mediaView = new KjMediaView(context);
            return mediaView;
        } else {
            return new com.elravo.sdk.ui.ImageMediaView(context, adAdapter.getAdnProduct().getCovers());
        }
    }

    /**
     * Fills a base product from the response: text, call to action, logo, app-or-web flag, a
     * random asset ID, price, style codes, icon, covers and the video flag.
     */
    private AdnProduct buildAdnProduct(NativeAdResponse2 nativeAdResponse) {
        AdnProduct adnProduct = createBaseAdnProduct();

        adnProduct.putValue(AdnProduct.KEY_DESCRIPTION, nativeAdResponse.getDesc());
        boolean isApp = nativeAdResponse.isAppAd();
        adnProduct.putValue(AdnProduct.KEY_CALL_TO_ACTION, KaiJiaHelper.getActionText(context, isApp));
        // The logo is decoded from a drawable resource that is looked up by name at runtime.
        adnProduct.putValue(AdnProduct.KEY_AD_LOGO, BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "noah_sdk_kj_ad_logo")));
        // 1 marks an app ad; every other ad gets 2.
        adnProduct.putValue(AdnProduct.KEY_APP_OR_WEB_TYPE, isApp ? 1 : 2);

        adnProduct.putValue(AdnProduct.KEY_TITLE, nativeAdResponse.getTitle());
        // A fresh random UUID is used each time, so two products built from the same response get
        // different asset IDs.
        adnProduct.putValue(AdnProduct.KEY_ASSET_ID, UUID.randomUUID().toString());
        adnProduct.putValue(AdnProduct.KEY_PRICE, getPrice());
        adnProduct.putValue(AdnProduct.KEY_AD_STYLE, KaiJiaHelper.toCode(isApp));

        int imageStyle = KaiJiaHelper.getImageStyle(nativeAdResponse);
        adnProduct.putValue(AdnProduct.KEY_CREATE_TYPE, imageStyle);

        String iconUrl = nativeAdResponse.getIconUrl();
        // The icon is added only for a non-empty URL, with -1 for both width and height.
        if (StringUtils2.isNotEmpty(iconUrl)) {
            adnProduct.putValue(AdnProduct.KEY_ICON, new SdkAssets.Image(iconUrl, -1, -1));
        }

        List<SdkAssets.Image> images = new ArrayList<>();
        // With more than one multi-picture URL, every URL becomes a cover with the fixed values
        // 38, 25 and 1.5; three URLs give three covers. A single URL or an empty list falls
        // through to the main picture.
        if (nativeAdResponse.getMultiPicUrls() != null && nativeAdResponse.getMultiPicUrls().size() > 1) {

            List<String> picList = nativeAdResponse.getMultiPicUrls();
            if (picList != null) {
                for (String it : picList) {
                    images.add(new SdkAssets.Image(it, 38, 25, 1.5));
                }
            }
        } else {
            String mainPicUrl = nativeAdResponse.getImgUrl();
            // With an empty imgUrl and, for example, one multi-picture URL, that URL becomes the
            // cover. If both are missing, the empty value is still added as the cover.
            if (StringUtils2.isEmpty(mainPicUrl) && nativeAdResponse.getMultiPicUrls() != null && nativeAdResponse.getMultiPicUrls().size() > 0) {
                mainPicUrl = nativeAdResponse.getMultiPicUrls().get(0);
            }
            // Styles 5 and 9 use a portrait cover, all others a landscape one
            if (imageStyle == 5 || imageStyle == 9) {

                // The ratio argument is 9/16 = 0.5625 here and 16/9 ≈ 1.778 in the other branch;
                // width and height come from the response.
                images.add(new SdkAssets.Image(mainPicUrl, nativeAdResponse.getMainPicWidth(),
                        nativeAdResponse.getMainPicHeight(), 9 * 1.0 / 16));
            } else {
                images.add(new SdkAssets.Image(mainPicUrl, nativeAdResponse.getMainPicWidth(),
                        nativeAdResponse.getMainPicHeight(), 16 * 1.0 / 9));
            }
        }
        adnProduct.putValue(AdnProduct.KEY_COVERS, images);
        adnProduct.putValue(AdnProduct.KEY_IS_VIDEO, KaiJiaHelper.isVideoMaterial(nativeAdResponse.getMaterialType()));
        return adnProduct;
    }

    @Override
    public View getAdIconView() {
        // A blank ImageView that setNativeAdToAdIconView fills later.
        return new ImageView(context);
    }

    @Override
    public View getAdChoicesView() {
        // No AdChoices view is offered.
        return null;
    }

    @Override
    public void setNativeAdToAdIconView(final View adIconView) {
        // Loads only into an ImageView, and only when the adapter's product has an icon with a
        // non-empty URL.
        if (adAdapter != null && adIconView instanceof ImageView) {
            SdkAssets.Image icon = adAdapter.getAdnProduct().getIcon();
            if (icon != null && StringUtils2.isNotEmpty(icon.getUrl())) {
                EngineContext.getGlobalConfig().getImgLoaderAdapter()
                        .loadImageBitmap(icon.getUrl(), (ImageView) adIconView, ImageView.ScaleType.CENTER_CROP, new ImageBitmapListener() {
                            @Override
                            public void onImageFinish(String imageUrl, boolean success, Bitmap bitmap) {
                                // The bitmap is set only on success, and only when it is non-null
                                // and not recycled.
                                if (success && bitmap != null && !bitmap.isRecycled()) {
                                    ((ImageView) adIconView).setImageBitmap(bitmap);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void destroyAdIconView(View adIconView) {

    }

    @Override
    public void destroyMediaView(View mediaView) {

    }

    @Override
    public void setNativeAdToChoiceView(View adChoiceView) {

    }

    @Override
    public void setNativeAdToMediaView(View mediaView) {

    }

    @Override
    public void destroy() {
        // Destroys and clears the response, so the binding methods become no-ops, then releases
        // the loader and unregisters the lifecycle listener.
        if (response != null) {
            response.destroy();
            response = null;
        }
        if (loader != null) {
            loader.destroy();
            loader = null;
        }
        if (lifeCycle != null) {
            LifecycleDispatcher.getInstance().unregister(lifeCycle);
            lifeCycle = null;
        }
    }

    @Override
    public void unregister() {

    }

    @Override
    public void play(View adIconView) {

    }

    @Override
    public void pause(View adIconView) {

    }

    @Override
    public void replay(View mediaView) {

    }

    @Override
    public void setMute(View mediaView, boolean mute) {

    }

    /**
     * Returns null when the slot has no activity reference or the activity has been collected.
     */
    private Activity findActivity() {
        WeakReference<Activity> activityRef = adSlot.getActivityRef();
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Holds both the adn and the activity weakly, so the registered listener does not keep either
     * alive.
     */
    private static class ActivityLifeCycle extends LifecycleDispatcher.LifecycleListener {
        private WeakReference<KaiJiaNativeAdn> adnRef;
        private WeakReference<Activity> activityRef;

        private ActivityLifeCycle(KaiJiaNativeAdn adn, Activity activity) {
            this.adnRef = new WeakReference<>(adn);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activityRef == null) {
                return;
            }
            Activity curActivity = activityRef.get();

            // Matches by identity: only a resume of the exact Activity captured at construction
            // goes on.
            if (curActivity == null || curActivity != activity) {
                return;
            }

            if (adnRef == null) {
                return;
            }

            KaiJiaNativeAdn adn = adnRef.get();
            if (adn != null) {
                adn.onHostActivityResumed();
            }
        }
    }

    private void onHostActivityResumed() {
        KaiJiaHelper.resumeAdCenter();
    }

    @Override
    public void onExposed() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onAdExposure");
        onAdShown(adAdapter);
    }

    @Override
    public void onClicked() {
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, "onAdClicked");
        onAdClicked2(adAdapter);
    }

    @Override
    public void setDownloadConfirmListener(final IDownloadConfirmListener listener) {
        // The KaiJia listener is installed only when a response exists, a download confirm is
        // needed and the APK info loader was created; otherwise nothing is set.
        if (response != null && needDownloadConfirm() && apkDownloader != null) {
            response.setKJDownloadConfirmListener(new KJDownloadConfirmListener() {
                @Override
                public void onDownloadConfirm(Activity activity, int i, String s, final KJDownloadConfirmCallBack kjDownloadConfirmCallBack) {
                    IDownloadConfirmCallBack confirmCallBack = new IDownloadConfirmCallBack() {

                        @Override
                        public void onConfirm() {
                            // Confirm and cancel are forwarded to the KaiJia callback when it is
                            // present.
                            if (kjDownloadConfirmCallBack != null) {
                                kjDownloadConfirmCallBack.onConfirm();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (kjDownloadConfirmCallBack != null) {
                                kjDownloadConfirmCallBack.onCancel();
                            }
                        }

                        @Override
                        public boolean needMobileNetworkDownloadConfirm() {
                            // Always reports that no confirm on mobile network is needed.
                            return false;
                        }

                        @Override
                        public boolean isClickCta() {
                            // Casts the current adapter to MediaAdapter; returns false while there
                            // is no adapter.
                            return adAdapter != null && ((MediaAdapter) adAdapter).isClickCta();
                        }
                    };
                    listener.onDownloadConfirm(activity, confirmCallBack);
                }
            });
        }
    }
}

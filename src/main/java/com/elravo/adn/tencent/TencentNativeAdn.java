/*
 * Adapts one native ad from the com.qq.e SDK to the engine's ad model, covering bidding, loading,
 * view binding, video control and download confirmation. A price fetch (fetchPriceFromAdBody) or a
 * plain load (loadAd) goes through businessLoader, and both paths hand the SDK result to
 * reportAdReceive. reportAdReceive keeps the first ad as nativeData and wraps it in an AdnProduct
 * and a TencentAdapter. The host then calls getAdContainer and getMediaView, then
 * registerViewForInteraction, which binds nativeData to those views and routes SDK callbacks to
 * the base class. The shared state is nativeData, adAdapter and mediaView: they are filled once
 * per instance, read by most public methods (which do nothing while they are null), and released
 * in destroy together with the activity listener registered in the constructor.
 */
package com.elravo.adn.tencent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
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
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.VideoAdnBase;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;
import com.elravo.sdk.business.config.local.LocalConfig;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.ui.CoverView;
import com.elravo.sdk.ui.DisplayUtils;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.PreloadUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtils2;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 腾讯GDT AdnProduct内容接入
 */
public class TencentNativeAdn extends VideoAdnBase {
    private static final String TAG7 = "TencentNativeAdn";
    /**
     * Does the actual SDK requests for price and ad; its readiness is what canFillAdAtOnce
     * reports.
     */
    private TencentBusinessLoader.NativeBusinessLoader businessLoader;
    private final Activity activity;
    /**
     * Registered with the dispatcher in the constructor and unregistered in destroy; null after
     * destroy so a second destroy does not unregister twice.
     */
    private ActivityLifeCycle lifeCycle;
    /**
     * Set only by getMediaView for video ads; registerViewForInteraction binds video only when
     * this is non-null, so getMediaView has to run before registering views.
     */
    private MediaView mediaView;
    /**
     * First ad of the SDK response, assigned in reportAdReceive; null before a load succeeds and
     * after destroy, and every playback, status and bid method skips its SDK call while it is
     * null.
     */
    private NativeUnifiedADData nativeData = null;

    public TencentNativeAdn(AdnInfo adnInfo, AdRequestTask requestTask) {
        super(adnInfo, requestTask);

        // The activity may be null when the request has no activity reference.
        // getSlotContext then falls back to the application context.
        this.activity = requestTask.getActivityRef() == null ? null : requestTask.getActivityRef().get();
        // The listener holds only weak references to this object and the activity, so the
        // registration does not keep either alive; a null activity means the listener never
        // matches any resumed activity.
        lifeCycle = new ActivityLifeCycle(this, activity);
        LifecycleDispatcher.getInstance().register(lifeCycle);

        // Initialization starts here, and the fetch and load paths later block on waitForInit and
        // stop early when it returns false.
        TencentHelper.init(activity, adnConfig.getAdnAppKey());
        businessLoader = new TencentBusinessLoader.NativeBusinessLoader(adSlot, adnConfig);
    }

    @Override
    protected void initAdn() {
        // The class literal makes the JVM resolve the SDK listener type at this point, so a
        // missing SDK shows up here as a linkage error; the returned name is discarded.
        NativeADUnifiedListener.class.getName();
    }

    @Override
    public boolean canFillAdAtOnce() {
        // False both before the loader exists and while it has no ad ready, so the caller must go
        // through a normal fetch or load.
        return businessLoader != null && businessLoader.isAdReady();
    }

    private Context getSlotContext() {
        return this.activity == null ? EngineContext.getApplicationContext() : this.activity;
    }

    /**
     * Returns true on every path, including when init fails; in that case no request is sent and
     * neither onPriceReceived nor onPriceError fires.
     */
    @Override
    protected boolean fetchPriceFromAdBody() {
        super.fetchPriceFromAdBody();

        if (!TencentHelper.waitForInit()) return true;

        if (businessLoader != null) {
            businessLoader.fetchNativePrice(getSlotContext(), adnConfig.getAdnAppKey(), adnConfig.getPlacementId(),
                    adSlot, new TencentBusinessLoader.IBusinessLoaderPriceCallBack<List<NativeUnifiedADData>>() {
                        @Override
                        public void onRequestAd() {
                            reportAdSend();
                        }

                        @Override
                        public void onPriceCallBack(List<NativeUnifiedADData> nativeUnifiedADDataList, int code, String msg) {
                            if (nativeUnifiedADDataList != null && !nativeUnifiedADDataList.isEmpty()) {
                                // Only the first ad of the list is priced; the same list goes to
                                // reportAdReceive, which also uses only its first element.
                                NativeUnifiedADData nativeUnifiedADData = nativeUnifiedADDataList.get(0);
                                if (nativeUnifiedADData != null) {
                                    double price = resolvePrice(nativeUnifiedADData);
                                    // A zero or negative price, e.g. an unparsable level giving
                                    // -1.0, leaves priceInfo as it was rather than storing it.
                                    if (price > 0) {
                                        priceInfo = new PriceInfo(price, "RMB", "", "");
                                    }
                                }
                                // Besides reporting, this stores the ad and builds adAdapter, so a
                                // later loadAd finds the adapter and only verifies it instead of
                                // requesting again.
                                reportAdReceive(nativeUnifiedADDataList);
                            } else {
                                // This is called only when no ad came back, with the code and
                                // message from the loader.
                                onAdError2(new AdError(code, msg));
                            }

                            // Runs after either branch, so an empty response yields onAdError2
                            // followed by onPriceError unless priceInfo was already set before.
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

    /**
     * A positive configured price wins over the ad's own value; e.g. getPrice() of 12.0 returns
     * 12.0 whatever the ad reports, while 0.0 falls through to getRealTimePrice on the ad object.
     */
    private double resolvePrice(NativeUnifiedADData adData) {
        if (getPrice() > 0.0) {
            return getPrice();
        } else {
            return getRealTimePrice(adData);
        }
    }

    /**
     * Reads the price from an ad object: with useGDTECPMInterface set it takes the numeric
     * getECPM, otherwise it parses the string getECPMLevel with -1.0 passed as the fallback; any
     * other object type gives -1.
     */
    @Override
    protected double getOriginPrice(Object adObj) {
        if (adObj instanceof NativeUnifiedADData) {
            if (adSlot.getSlotConfig().useGDTECPMInterface) {
                return ((NativeUnifiedADData) adObj).getECPM();
            } else {
                return StringUtils2.parseDouble(((NativeUnifiedADData) adObj).getECPMLevel(), -1.0);
            }
        }
        return -1;
    }

    @Override
    public void loadAd(FetchAdListener fetchAdListener) {
        super.loadAd(fetchAdListener);
        LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "native load ad send");
        // An adapter built earlier, for example during the price fetch, is reused: only its asset
        // id is verified and no second request is made.
        if (adAdapter != null) {
            verifyAd(adAdapter.getAdnProduct().getAssetId());
            return;
        }

        // Devices below JELLY_BEAN get a load error and no request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            onLoadError2(new AdError("native ad no support api level"));
            LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "not support rom api level");
            return;
        }

        // A failed init wait returns without any load callback.
        if (!TencentHelper.waitForInit()) return;

        if (businessLoader != null) {
            businessLoader.fetchNativeAd(getSlotContext(), adnConfig.getAdnAppKey(), adnConfig.getPlacementId(),
                    adSlot, new TencentBusinessLoader.IBusinessLoaderAdCallBack<List<NativeUnifiedADData>>() {
                        @Override
                        public void onRequestAd() {
                            reportAdSend();
                        }

                        @Override
                        public void onAdLoaded(List<NativeUnifiedADData> nativeUnifiedADDataList) {
                            // reportAdReceive has to run first because it builds adAdapter;
                            // verifyAd then gets an empty id when no adapter could be built, in
                            // which case reportAdReceive has already reported a load error.
                            reportAdReceive(nativeUnifiedADDataList);
                            onAdReceived(false);
                            verifyAd(adAdapter != null ? adAdapter.getAdnProduct().getAssetId() : "");
                        }

                        @Override
                        public void onError(com.qq.e.comm.util.AdError adError) {
                            // A null SDK error is reported as code -1 with an empty message.
                            onLoadError2(new AdError("native ad error: code = " + (adError != null ? adError.getErrorCode() : -1)
                                    + " msg = " + (adError != null ? adError.getErrorMsg() : "")));
                            LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "error: code = " + (adError != null ? adError.getErrorCode() : -1)
                                    + " message = " + (adError != null ? adError.getErrorMsg() : ""));
                        }
                    });
        }
    }

    @Override
    public void registerViewForInteraction(ViewGroup parent, View... clickViews) {
        // Forwards the clicks as a list with no creative views to the three-argument form.
        registerViewForInteraction(parent, Arrays.asList(clickViews), null);
    }

    @Override
    public void registerViewForInteraction(ViewGroup adView, BaseMediaView mediaView, MediaViewConfig mediaViewConfig, View... clickViews) {
        // The media view and its config are ignored; media binding relies on the MediaView stored
        // by getMediaView.
        registerViewForInteraction(adView, clickViews);
    }

    @Override
    public void registerViewForInteraction(ViewGroup parent, List<View> clickViews, List<View> creativeViews) {
        // Binding uses the slot's activity reference, not the one captured in the constructor;
        // without that activity, a loaded ad, an adapter and a NativeAdContainer parent, the call
        // does nothing and reports nothing.
        WeakReference<Activity> adActivityRef = adSlot.getActivityRef();
        Activity adActivity = adActivityRef != null ? adSlot.getActivityRef().get() : null;
        if (adActivity != null && nativeData != null && adAdapter != null) {
            if (parent instanceof NativeAdContainer) {
                FrameLayout.LayoutParams imageLayoutParams = null;
                // With hideAdLogo set, 0x0 layout params are passed for the SDK's logo image;
                // otherwise null is passed and the SDK's own layout is kept.
                if (LocalConfig.hideAdLogo) {
                    imageLayoutParams = new FrameLayout.LayoutParams(0, 0);
                }
                nativeData.bindAdToView(adActivity, (NativeAdContainer) parent, imageLayoutParams, clickViews);

                // The bottom margin is adjusted only after bindAdToView, because it inspects the
                // children the container holds once binding is done.
                if (adAdapter.getAdnProduct().isSkipEnabled()) {
                    applyImageBottomMargin((NativeAdContainer) parent, adAdapter.getAdnProduct().getAdStyle());
                }

                // 事件回调
                if (mediaView != null) {
                    // Each playback callback first forwards to videoLifeCallback when one is set,
                    // then reports a fixed event code through onAdEvent; error and stop only log
                    // or forward, and the remaining callbacks are empty.
                    nativeData.bindMediaView(mediaView, createVideoOption(), new NativeADMediaListener() {
                        @Override
                        public void onVideoInit() {
                        }

                        @Override
                        public void onVideoLoading() {
                        }

                        @Override
                        public void onVideoReady() {
                        }

                        @Override
                        public void onVideoStart() {
                            LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "native onVideoStart");
                            if (videoLifeCallback != null) {
                                videoLifeCallback.onVideoStart();
                            }

                            onAdEvent(adAdapter, 1, null);
                        }

                        @Override
                        public void onVideoPause() {
                            if (videoLifeCallback != null) {
                                videoLifeCallback.onVideoPause();
                            }

                            onAdEvent(adAdapter, 8, null);
                        }

                        @Override
                        public void onVideoResume() {
                            if (videoLifeCallback != null) {
                                videoLifeCallback.onVideoResume();
                            }

                            onAdEvent(adAdapter, 9, null);
                        }

                        @Override
                        public void onVideoCompleted() {
                            LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "native onVideoCompleted");
                            if (videoLifeCallback != null) {
                                videoLifeCallback.onVideoEnd();
                            }

                            onAdEvent(adAdapter, 4, null);
                        }

                        @Override
                        public void onVideoError(com.qq.e.comm.util.AdError adError) {
                            LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "native onVideoError");
                            if (videoLifeCallback != null) {
                                videoLifeCallback.onVideoError();
                            }
                        }

                        @Override
                        public void onVideoLoaded(int videoDuration) {
                        }

                        @Override
                        public void onVideoStop() {
                            LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "native onVideoStop");
                        }

                        @Override
                        public void onVideoClicked() {
                        }
                    });
                }
            }
        }
    }

    @Override
    public void unregister() {

    }

    @Override
    public ViewGroup getAdContainer(boolean isVideo) {
        // A new container is created on each call, because the SDK binds ads only to its own
        // NativeAdContainer type.
        return new NativeAdContainer(getSlotContext());
    }

    @Override
    public View getMediaView() {
        // Returns null until an ad and adapter exist.
        if (nativeData != null && adAdapter != null) {
            if (adAdapter.getAdnProduct().isVideo()) {
                // Each call replaces the stored MediaView, so the view bound later is the one from
                // the most recent call.
                mediaView = new MediaView(getSlotContext());
                return mediaView;
            } else {
                // Non-video ads get a cover view built from the covers list assembled in
                // reportAdReceive.
                return new CoverView(getSlotContext(), adAdapter.getAdnProduct().getCovers());
            }
        }
        return null;
    }

    /**
     * Video options used when binding: cover image shown, progress bar hidden, and the autoplay
     * policy passed as 0.
     */
    private VideoOption createVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(0);
        builder.setNeedCoverImage(true);
        builder.setNeedProgressBar(false);
        return builder.build();
    }

    @Override
    public void destroyMediaView(View mediaView) {

    }

    @Override
    public void setNativeAdToAdIconView(final View view) {
        // Only an ImageView with an icon whose URL is non-empty gets loaded; other views are left
        // untouched.
        if (adAdapter != null && view instanceof ImageView) {
            SdkAssets.Image icon = adAdapter.getAdnProduct().getIcon();
            if (icon != null && StringUtils2.isNotEmpty(icon.getUrl())) {
                EngineContext.getGlobalConfig().getImgLoaderAdapter().loadImageBitmap(icon.getUrl(), (ImageView) view, ImageView.ScaleType.CENTER_CROP, new ImageBitmapListener() {

                    @Override
                    public void onImageFinish(String imgUrl, final boolean success, final Bitmap bmp) {
                        // The bitmap is applied only on success and when it is non-null and not
                        // recycled, so a failed load leaves the view as it was.
                        if (success && bmp != null && !bmp.isRecycled()) {
                            ((ImageView) view).setImageBitmap(bmp);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setNativeAdToMediaView(View mediaView) {

    }

    @Override
    public void play(View mediaView) {
        if (nativeData != null) {
            nativeData.startVideo();
        }
    }

    @Override
    public void pause(View mediaView) {
        if (nativeData != null) {
            nativeData.pauseVideo();
        }
    }

    @Override
    public void replay(View mediaView) {
        if (nativeData != null) {
            // Stops playback before starting it again, instead of only calling start.
            nativeData.stopVideo();
            nativeData.startVideo();
        }
    }

    @Override
    public void setMute(View mediaView, boolean mute) {
        if (nativeData != null) {
            nativeData.setVideoMute(mute);
        }
    }

    @Override
    public View getAdIconView() {
        // A fresh ImageView that setNativeAdToAdIconView is expected to fill.
        return new ImageView(getSlotContext());
    }

    @Override
    public void destroyAdIconView(View adIconView) {

    }

    @Override
    public View getAdChoicesView() {
        return null;
    }

    @Override
    public void setNativeAdToChoiceView(View choiceView) {

    }

    @Override
    public void destroy() {
        // The video callback is cleared first so no SDK video event is forwarded while or after
        // the ad is destroyed; afterwards the playback methods do nothing and getApkDownloadStatus
        // returns 1.
        videoLifeCallback = null;
        if (nativeData != null) {
            nativeData.destroy();
            nativeData = null;
        }

        if (lifeCycle != null) {
            LifecycleDispatcher.getInstance().unregister(lifeCycle);
            lifeCycle = null;
        }
        mediaView = null;
    }

    @Override
    public boolean calculateFriendlyObstructions(View view) {
        return true;
    }

    /**
     * Resumes the ad's SDK data when its own host activity comes back to the foreground; both
     * references are weak, so a collected activity or adn simply stops the forwarding.
     */
    private static class ActivityLifeCycle extends LifecycleDispatcher.LifecycleListener {
        private WeakReference<TencentNativeAdn> adnRef;
        private WeakReference<Activity> activityRef;

        private ActivityLifeCycle(TencentNativeAdn adn, Activity activity) {
            adnRef = new WeakReference<>(adn);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activityRef != null) {
                Activity refActivity = activityRef.get();
                // Compares by identity, so a resume of any other activity instance is ignored.
                if (refActivity != null && refActivity == activity) {
                    // activity切换到前台
                    if (adnRef != null) {
                        TencentNativeAdn adn = adnRef.get();
                        if (adn != null) {
                            adn.onHostActivityResumed();
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks only at the last child of the container; when it is an ImageView with FrameLayout
     * params and no positive bottom margin, the margin becomes adStyle converted from dp to px,
     * e.g. adStyle 24 gives dpToPx(24). A margin already above 0 is kept, so binding again does
     * not stack margins.
     */
    private void applyImageBottomMargin(NativeAdContainer nativeAdContainer, int adStyle) {
        if (nativeAdContainer.getChildCount() <= 0) return;
        View view = nativeAdContainer.getChildAt(nativeAdContainer.getChildCount() - 1);
        if (view instanceof ImageView) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) params;
                if (param.bottomMargin <= 0) {
                    param.bottomMargin = DisplayUtils.dpToPx(adStyle);
                    view.setLayoutParams(param);
                }
            }
        }
    }

    /**
     * Called from ActivityLifeCycle; does nothing once the ad is destroyed.
     */
    private void onHostActivityResumed() {
        if (nativeData != null) {
            nativeData.resume();
        }
    }

    @Override
    public void setDownloadConfirmListener(final IDownloadConfirmListener downloadConfirmListener) {
        LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "gdt click: setDownloadConfirmListener");

        // The listener is installed only when an ad exists, confirmation is needed and
        // apkDownloader was created in reportAdReceive; otherwise the call just logs.
        if (nativeData != null && needDownloadConfirm() && apkDownloader != null) {
            LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "gdt click: setDownloadConfirmListener 1");
            nativeData.setDownloadConfirmListener(new DownloadConfirmListener() {
                @Override
                public void onDownloadConfirm(Activity activity, int securityType, String downloadUrl, final DownloadConfirmCallBack downloadConfirmCallBack) {
                    LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "gdt click: onDownloadConfirm 1");
                    // Without an SDK callback there is nothing to confirm or cancel, so the event
                    // is dropped.
                    if (downloadConfirmCallBack == null) {
                        return;
                    }
                    LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "gdt click: onDownloadConfirm 2");
                    // The status is read fresh at each confirm request; statuses 3 and 4 confirm
                    // at once, 2 pauses the download, and both then report the updated status; any
                    // other status asks the app's listener.
                    int liveStatus = getApkDownloadStatus();
                    if (liveStatus == 3 || liveStatus == 4) {
                        LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "gdt click: callBack.onConfirm");
                        downloadConfirmCallBack.onConfirm();
                        onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
                    } else if (liveStatus == 2) {
                        nativeData.pauseAppDownload();
                        onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
                        LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "gdt click: mNativeData.pauseAppDownload");
                    } else {
                        LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, "gdt click: onDownloadConfirm 3");
                        // The app's answer is forwarded to the SDK callback; it always reports
                        // that mobile-network download needs confirmation.
                        downloadConfirmListener.onDownloadConfirm(activity, new IDownloadConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                downloadConfirmCallBack.onConfirm();
                            }

                            @Override
                            public void onCancel() {
                                downloadConfirmCallBack.onCancel();
                            }

                            @Override
                            public boolean needMobileNetworkDownloadConfirm() {
                                return true;
                            }

                            @Override
                            public boolean isClickCta() {
                                // Reads adAdapter when asked, not when the wrapper is created.
                                return adAdapter != null && ((MediaAdapter) adAdapter).isClickCta();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public int getApkDownloadStatus() {
        if (nativeData != null) {
            // The SDK's app status is mapped into the engine's status values by TencentHelper;
            // without an ad the status is 1.
            return TencentHelper.mapInteractionType(nativeData.getAppStatus());
        }
        return 1;
    }

    private void reportAdReceive(List<NativeUnifiedADData> unifiedADDataList) {
        // Once an adapter exists every later response is ignored, so only the first successful
        // response builds the product, even if both the price fetch and loadAd deliver one.
        if (adAdapter != null) return;
        if (unifiedADDataList != null && unifiedADDataList.size() > 0) {
            NativeUnifiedADData nativeUnifiedADData = unifiedADDataList.get(0);
            // A null first element counts as a load error rather than an empty fill.
            if (nativeUnifiedADData == null) {
                onLoadError2(new AdError("native ad response is empty"));
                LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, adSlot.getSessionId(), TAG7, "native ad is null");
                return;
            }
            // Stored before the product is built, because the adapter, listeners and apkDownloader
            // below all rely on nativeData.
            nativeData = nativeUnifiedADData;
            // The extra JSON is optional; without it the video URL is an empty string and the
            // origin JSON key is not set.
            JSONObject jsonObject = TencentHelper.findJsonObject(nativeUnifiedADData, TencentHelper.placeholders3);
            String videoUrl = jsonObject != null ? TencentHelper.getStringField(jsonObject) : "";
            int type = TencentHelper.getMaterialType(nativeUnifiedADData);

            AdnProduct adnProduct = createBaseAdnProduct();
            adnProduct.putValue(AdnProduct.KEY_DESCRIPTION, nativeUnifiedADData.getDesc());
            adnProduct.putValue(AdnProduct.KEY_CALL_TO_ACTION, TencentHelper.getButtonText(context, nativeUnifiedADData.isAppAd()));
            adnProduct.putValue(AdnProduct.KEY_APP_OR_WEB_TYPE, nativeUnifiedADData.isAppAd() ? 1 : 2);
            // The logo bitmap is decoded from a drawable resource that is looked up by name.
            adnProduct.putValue(AdnProduct.KEY_AD_LOGO, BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(context, "tencent_ad_logo")));
            adnProduct.putValue(AdnProduct.KEY_TITLE, nativeUnifiedADData.getTitle());
            adnProduct.putValue(AdnProduct.KEY_CREATE_TYPE, type);
            adnProduct.putValue(110, videoUrl);
            adnProduct.putValue(AdnProduct.KEY_RATING, nativeUnifiedADData.getAppScore());
            // Uses the same price rule as the price fetch, so the product shows the configured
            // price when one is positive.
            adnProduct.putValue(AdnProduct.KEY_PRICE, resolvePrice(nativeUnifiedADData));
            adnProduct.putValue(AdnProduct.KEY_AD_STYLE, TencentHelper.resolveTypeCode(type, nativeUnifiedADData.isAppAd()));
            if (StringUtils2.isNotEmpty(nativeUnifiedADData.getIconUrl())) {
                adnProduct.putValue(AdnProduct.KEY_ICON, new SdkAssets.Image(nativeUnifiedADData.getIconUrl(), -1, -1));
            }

            List<SdkAssets.Image> imageList = new ArrayList<>();
            // Each multi-image URL gets a fixed 3:2 size with ratio 1.5, and a null image list
            // leaves the covers empty; every other pattern gets one image with the ad's own size
            // and the helper's aspect ratio.
            if (nativeUnifiedADData.getAdPatternType() == 3) {
                // 多图广告
                List<String> imgList = nativeUnifiedADData.getImgList();
                if (imgList != null) {
                    for (String imageUrl : imgList) {
                        imageList.add(new SdkAssets.Image(imageUrl, 3, 2, 1.5));
                    }
                }
            } else {
                imageList.add(new SdkAssets.Image(nativeUnifiedADData.getImgUrl(),
                        nativeUnifiedADData.getPictureWidth(),
                        nativeUnifiedADData.getPictureHeight(),
                        TencentHelper.getAspectRatio(nativeUnifiedADData)));
            }
            adnProduct.putValue(AdnProduct.KEY_COVERS, imageList);
            // Only pattern type 2 counts as video; this flag decides between MediaView and
            // CoverView in getMediaView and between video and image preloading below.
            boolean hasVideo = nativeUnifiedADData.getAdPatternType() == 2;
            adnProduct.putValue(AdnProduct.KEY_IS_VIDEO, hasVideo);
            adnProduct.putValue(AdnProduct.KEY_EXTRA_JSON, TencentHelper.buildAdJsonByType(type, nativeUnifiedADData.isAppAd(), nativeUnifiedADData.getTitle(), imageList, jsonObject));

            if (jsonObject != null) {
                adnProduct.putValue(AdnProduct.KEY_EXTRA_JSON_ORIGIN, jsonObject);
            }
            // The listeners read the adAdapter field when they fire, so they see the adapter
            // created just below; SDK errors reported here are ignored.
            nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    onAdShown(adAdapter);
                }

                @Override
                public void onADClicked() {
                    onAdClicked2(adAdapter);
                }

                @Override
                public void onADError(com.qq.e.comm.util.AdError adError) {
                }

                @Override
                public void onADStatusChanged() {
                    onDownloadStatusChanged(adAdapter, getApkDownloadStatus());
                }
            });

            // The adapter is also added to adapterList, and from here on
            // canFillAdAtOnce-independent paths such as loadAd reuse it.
            adAdapter = new TencentAdapter(adnProduct, this, adSlot);
            adapterList.add(adAdapter);

            // Preloading is fire-and-forget: both result callbacks are empty, so a failed preload
            // does not affect the load result.
            if (hasVideo) {
                nativeUnifiedADData.preloadVideo(new VideoPreloadListener() {
                    @Override
                    public void onVideoCached() {

                    }

                    @Override
                    public void onVideoCacheFailed(int errorCode, String msg) {

                    }
                });
            } else {
                PreloadUtil.preload(imageList, new PreloadUtil.PreloadCallback() {
                    @Override
                    public void onLoadSuccess() {

                    }

                    @Override
                    public void onLoadError() {

                    }
                });
            }
            // Created at most once per instance, from the ad's APK info URL with a resource type
            // appended and the ad's compliance info, and started at once;
            // setDownloadConfirmListener does nothing without it.
            if (apkDownloader == null) {
                apkDownloader = new TencentApkInfoLoader(TencentHelper.appendResType(nativeData.getApkInfoUrl()), nativeData.getAppMiitInfo());
                apkDownloader.load();
            }
        } else {
            onLoadError2(new AdError("native ad response is empty"));
            LogUtil.logSession("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG7, adSlot.getSessionId(), TAG7, "native ad no fill");
        }
    }

    @Override
    public void notifyBid(boolean win, double secondPrice) {
        // The base class handles the bid first; the SDK is notified only when an ad was received.
        super.notifyBid(win, secondPrice);

        if (nativeData != null) {
            if (win) {
                LogUtil.log("Noah-Core", TAG7, "tencent bidding win, price: " + secondPrice);
                // The second price is truncated to an int, e.g. 12.9 is sent as 12.
                nativeData.sendWinNotification((int) secondPrice);
            } else {
                LogUtil.log("Noah-Core", TAG7, "tencent bidding loss");
                // A loss is sent with fixed arguments -1, 1 and an empty string whatever the
                // second price was.
                nativeData.sendLossNotification(-1, 1, "");
            }
        }
    }
}

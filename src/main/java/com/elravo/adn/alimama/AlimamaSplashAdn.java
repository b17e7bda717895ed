/*
 * Adapts Alimama splash ads, including a secondary top-view ad, to the SplashAdnBase contract. The
 * constructor starts SDK initialization and wires up a SplashBusinessLoader, which reports back
 * through the ISplashActionListener methods here. loadAd and fetchPriceFromAdBody wait for
 * initialization, ask the loader for a SplashAdDisplayer and hand it to handleLoadedAd.
 * handleLoadedAd configures the displayer from engine config and builds the adapter product; show
 * then renders it into a ShowMonitorView. Loader and top-view callbacks become onAdEvent codes,
 * and clicked, dismissed and exposeTime decide which event a dismissal reports.
 */
package com.elravo.adn.alimama;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alimm.xadsdk.base.model.LandingInfo;
import com.alimm.xadsdk.business.common.model.AdInfo;
import com.alimm.xadsdk.business.splashad.FocusAdController;
import com.elravo.adn.alimama.sdk.splash.SplashAdDisplayer;
import com.elravo.adn.alimama.sdk.splash.SplashAdListener2;
import com.elravo.adn.alimama.sdk.topview.BaseTopView;
import com.elravo.adn.alimama.sdk.topview.TopImageAdView;
import com.elravo.adn.alimama.sdk.topview.TopVideoAdView;
import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.SplashAdnBase;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.ui.ShowMonitorView;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ActivityUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.ThreadUtil;
import com.elravo.sdk.util.Logger3;

import java.lang.ref.WeakReference;
import java.util.List;

public class AlimamaSplashAdn extends SplashAdnBase implements AlimamaBusinessLoader.SplashBusinessLoader.ISplashActionListener {

    private static final String LOG_TAG = "AlimamaSplashAdn";
    private AlimamaBusinessLoader.SplashBusinessLoader  businessLoader;
    private SplashAdDisplayer splashAd;
    /**
     * Set in onExposed and read by onDismiss to measure time on screen. It stays 0 if dismissal
     * comes before exposure, which makes the elapsed time far exceed 4000 ms.
     */
    private long exposeTime;
    /**
     * Limits click reporting to the first click and changes how onDismiss reports.
     */
    private boolean clicked;
    /**
     * Makes onDismiss act at most once, even when that first call returns without reporting an
     * event.
     */
    private boolean dismissed;
    /**
     * topview 半屏 相关参数
     */
    private FocusAdController               focusAdController;
    /**
     * Holds the image or video view built by renderTopViewAd; closeTopViewAd acts on it.
     */
    private BaseTopView                     topViewAd;

    /**
     * Taken from AdInfo.isTopViewTemplate in handleLoadedAd and cleared by destroy.
     */
    private boolean hasTopView;

    public AlimamaSplashAdn(AdnInfo adnInfo, AdRequestTask adRequestTask) {
        super(adnInfo, adRequestTask);
        // SDK setup finishes in the background, so the constructor returns before the SDK is
        // ready; loadAd and fetchPriceFromAdBody later block in isInitialized.
        AlimamaSdkInitializer.init2(adRequestTask.getActivityRef(), adRequestTask.getAdEngine().getSdkConfig().getOaid(),
                adnConfig.getAdnAppKey(), adRequestTask.getAdEngine().getSdkConfig().getUseHttps());
        businessLoader = new AlimamaBusinessLoader.SplashBusinessLoader(adSlot,adnConfig);
        businessLoader.setActionListener(this);
    }

    @Override
    protected void initAdn() {
        // The result is discarded; the only effect is that the SplashAdListener2 class is
        // referenced here.
        SplashAdListener2.class.getName();
    }


    @Override
    public void destroy() {
        // Once these fields are null, isReadyForShowImpl and canFillAdAtOnce return false, and
        // fetchPriceFromAdBody returns without making a request.
        splashAd = null;
        businessLoader = null;
        hasTopView = false;
    }

    @Override
    public boolean isReadyForShowImpl() {
        // Showing needs both a loaded displayer and the adapter.
        return adAdapter != null && splashAd != null;
    }

    @Override
    public boolean canFillAdAtOnce() {
        return (businessLoader != null && businessLoader.isAdReady());
    }

    @Override
    public void show(ViewGroup container) {
        if (splashAd == null || adAdapter == null) {
            return;
        }
        // The show is reported from the view's attach callback, so it fires when the view attaches
        // to a window, not when show is called.
        ShowMonitorView splashView = new ShowMonitorView(context, new ShowMonitorView.OnAttachShowListener() {
            @Override
            public void onAttachShow() {
                if (adAdapter != null) {
                    adAdapter.onShowFromSdk();
                }
            }
        });
        container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        splashAd.renderTo(splashView);
    }

    @Override
    public void showTopViewAd(ViewGroup container) {
        if (splashAd == null || adAdapter == null) {
            return;
        }
        final ShowMonitorView splashView = new ShowMonitorView(context, new ShowMonitorView.OnAttachShowListener() {
            @Override
            public void onAttachShow() {
                if (adAdapter != null) {
                    adAdapter.onShowFromSdk();
                }
            }
        });
        //TopView代理类
        final SplashAdListener2 listener = new SplashAdListener2() {
            @Override
            public void onAdStarted(View view, AdInfo info) {
                if (focusAdController != null && info != null) {
                    focusAdController.onAdStart(info.getIdentifier());
                }
                onAdEvent(adAdapter, 33, null);
            }

            @Override
            public void onAdShowError(AdInfo badVideo, int errorCode,String errorMessage) {
                if (focusAdController != null && badVideo != null) {
                    focusAdController.onAdError(badVideo.getIdentifier(),errorCode,errorMessage);
                }
                // Wraps the SDK error code and message in an AdError whose first argument is fixed
                // at 1002.
                AdError error = new AdError(1002, errorCode, errorMessage);
                onAdEvent(adAdapter, 31, error);
            }

            @Override
            public void onAdInteractionStart(AdInfo info) {
                onAdEvent(adAdapter, 37, info);
            }

            @Override
            public void onAdInteractionClick(Context context, AdInfo info) {
                onAdEvent(adAdapter, 38, info);
            }

            @Override
            public void onAdInteractionEnd(AdInfo info) {
                onAdEvent(adAdapter, 39, info);
            }

            @Override
            public void onAdFinished(AdInfo info, long videoDuration) {
                if (focusAdController != null && info != null) {
                    focusAdController.onAdFinish(info.getIdentifier());
                }
                onAdEvent(adAdapter, 36, null);
            }

            @Override
            public void onAdClicked(final Context context, View view, final AdInfo info, long videoDuration) {
                if (focusAdController != null && info != null) {
                    focusAdController.onAdClick(info.getIdentifier());
                }
                onAdEvent(adAdapter, 34, null);
                // Passes isTopView as true, so plain landing URLs are reported as event 40 rather
                // than 24.
                openLandingPage(context, info, true);
            }

            @Override
            public void onAdClosed(AdInfo info, long videoDuration) {
                if (focusAdController != null && info != null) {
                    focusAdController.onAdSkip(info.getIdentifier());
                }
                onAdEvent(adAdapter, 35, null);
            }

            @Override
            public void onAdDownload(AdInfo adInfo) {

            }
        };
        // splashView is added to the container before the sub ad is fetched.
        container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (businessLoader != null) {
            businessLoader.fetchTopViewAd(new AlimamaBusinessLoader.SplashBusinessLoader.ILoadSubAdListener() {

                @Override
                public void onAdError() {
                    // A missing AdInfo takes the same path as a render error, giving event 31 with
                    // error code -1.
                    listener.onAdShowError(null, -1, "No AdInfo");
                }

                @Override
                public void onAdLoaded(final AdInfo adInfo, FocusAdController controller) {
                    // The controller is stored before rendering starts, so listener callbacks
                    // during playback can forward to it.
                    focusAdController = controller;
                    // Rendering is handed to ThreadUtil rather than run inside the loader
                    // callback.
                    ThreadUtil.execute(2, new Runnable() {
                        @Override
                        public void run() {
                            renderTopViewAd(container.getContext(), container, adInfo, listener);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void closeTopViewAd() {
        // Does nothing if no top-view ad was ever rendered.
        if (topViewAd != null) {
            topViewAd.close();
        }
    }

    @Override
    public boolean hasTopViewAd() {
        return hasTopView;
    }

    /**
     * Returns null when the slot has no activity reference or its activity has been collected.
     */
    private Activity getHostActivity() {
        WeakReference<Activity> activityRef = adSlot.getActivityRef();
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        // Every path returns true; failures are reported through onPriceError rather than through
        // the return value.
        super.fetchPriceFromAdBody();
        if (businessLoader == null) {
            return true;
        }
        // Can block the calling thread for up to ten seconds while SDK setup finishes.
        if (!AlimamaSdkInitializer.isInitialized()) {
            onPriceError();
            return true;
        }
        Activity activity = getHostActivity();
        if (null == activity) {
            onPriceError();
            return true;
        }

        // Request timeout comes from the "time_out" config for this slot and ADN; the default is
        // 15000, cast to int.
        int timeout = (int) ShowMonitorView.getLongConfig(getSlotKey(), getAdnInfo().getAdnId(), "time_out", 15000L);
        boolean supportSplashInteraction = adSlot.getRequestInfo().supportSplashInteraction;
        boolean supportSplashTopView = adSlot.getRequestInfo().supportSplashTopView;// 设置是否支持半屏开屏
        businessLoader.fetchSplashPrice(activity, adnConfig.getPlacementId(),timeout,supportSplashInteraction,
                supportSplashTopView,new AlimamaBusinessLoader.IBusinessLoaderPriceCallBack<SplashAdDisplayer>() {
                    @Override
                    public void onRequestAd() {
                        reportAdSend();
                    }

                    @Override
                    public void onPriceCallBack(SplashAdDisplayer splashAdE,int code, String errorMessage) {
                        if (splashAdE != null) {
                            // The price is taken from getPrice and tagged as RMB.
                            priceInfo = new PriceInfo(getPrice(), "RMB", "", "");
                            handleLoadedAd(splashAdE);
                        } else {
                            onAdError2(new AdError(code, errorMessage));
                        }

                        // A successful load calls onPriceReceived. A failed load calls onAdError2
                        // and then, unless priceInfo was already set, onPriceError.
                        if (priceInfo != null) {
                            onPriceReceived(priceInfo);
                        } else {
                            onPriceError();
                        }
                    }
                });
        return true;
    }

    @Override
    public void loadAd(FetchAdListener fetchAdListener) {
        super.loadAd(fetchAdListener);
        // When an adapter already exists, no new request is made; verifyAd runs on the current ad
        // instead.
        if (adAdapter != null) {
            verifyAd("");
            return;
        }
        if (!AlimamaSdkInitializer.isInitialized()) {
            onLoadError2(new AdError("splash no init"));
            return;
        }
        Activity activity = getHostActivity();
        if (activity == null || businessLoader == null) {
            onLoadError2(new AdError("splash activity is null"));
            return;
        }
        // Uses the same timeout and top-view/interaction flags as the price path.
        int timeout = (int) ShowMonitorView.getLongConfig(getSlotKey(), getAdnInfo().getAdnId(), "time_out", 15000L);
        boolean supportSplashInteraction = adSlot.getRequestInfo().supportSplashInteraction;
        boolean supportSplashTopView = adSlot.getRequestInfo().supportSplashTopView;// 设置是否支持半屏开屏
        businessLoader.fetchSplashAd(activity, adnConfig.getPlacementId(),timeout,supportSplashInteraction,
                supportSplashTopView,new AlimamaBusinessLoader.IBusinessLoaderAdCallBack<SplashAdDisplayer>() {
                    @Override
                    public void onRequestAd() {
                        reportAdSend();
                    }

                    @Override
                    public void onAdLoaded(SplashAdDisplayer splashAdE) {
                        // A null displayer counts as a load error rather than a success.
                        if (splashAdE == null) {
                            onLoadError2(new AdError("splash loaded is null"));
                            return;
                        }
                        // The order matters: the displayer and product are set up before
                        // onAdReceived and verifyAd see them.
                        handleLoadedAd(splashAdE);
                        onAdReceived(false);
                        verifyAd("");
                    }

                    @Override
                    public void onError(String errorMessage) {
                        onLoadError2(new AdError("splash error:" + errorMessage));
                        LogUtil.logDetail("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG,
                                "onAdError", "error code:" + errorMessage);
                    }
                });
    }

    private void handleLoadedAd(SplashAdDisplayer splashAdE) {
        // Once adAdapter exists, any later displayer is ignored, so the first loaded ad wins.
        if (adAdapter != null) {
            return;
        }
        LogUtil.logDetail("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "onAdLoaded");
        splashAd = splashAdE;

        /** 摇一摇相关配置 */
        int duration = adSlot.getAdEngine().getConfig().getAdnIntConfig(
                adSlot.getSlotKey(),
                adnConfig.getAdnId(), "sdk_shake_accelertion", 13);
        // Values of 10 or less fall back to 13; for example, a config of 8 becomes 13, while 15 is
        // kept.
        if (duration <= 10) {
            duration = 13;
        }

        splashAd.setDuration(duration);

        int allowSkip = adSlot.getAdEngine().getConfig().getAdnIntConfig(
                adSlot.getSlotKey(), adnConfig.getAdnId(), "sdk_shake_clickable", 1);
        // Skipping is allowed only when the config equals 1; 0 or 2 both give false.
        splashAd.setAllowSkip(allowSkip == 1);
        // Must run after splashAd is assigned, because isInteractionTemplate reads splashAd.
        int type = getSplashType();
        splashAd.setMode(type);

        if (splashAd.getAdInfo() != null) {
            hasTopView = splashAdE.getAdInfo().isTopViewTemplate();
        }
        Bitmap adMark = BitmapFactory.decodeResource(
                context.getResources(), ResUtil.getDrawableId(context, "mm_ad_tag"));
        // 取广告播放时长
        final long adPlayTime = splashAdE.getAdInfo() != null ? splashAdE.getAdInfo().getDuration() * 1000L : -1L;

        // The shake flag and a type == 3 flag are passed into the product.
        final AdnProduct product = createAdapterProduct("", getPrice(), 7, null, null, adMark, splashAdE.hasShakeAd(),
                -1, type == 3, adPlayTime, null);

        // Key 1029 holds the inverse of hasShakeAd; key 1030 holds the bottom margin computed from
        // the context.
        product.putValue(1029,!splashAdE.hasShakeAd());
        product.putValue(1030, splashAdE.getBottomMargin(context));
    }

    /**
     * Reads "splash_showtype" (default 3). Only when that value is 4 and the ad is not an
     * interaction template is it replaced by "splash_showtype_reveal" (default 3). For example,
     * showtype 4 with template 168 but an interaction type other than 42 yields the reveal value.
     */
    private int getSplashType() {
        LogUtil.logDetail("AlimamaSplashAdn", "", "", "", "splash_type adm 打包配置的开屏默认值:" + 3);
        int type = adSlot.getAdEngine().getConfig().getSlotIntConfig(adSlot.getSlotKey(), "splash_showtype", 3);
        int reveal = adSlot.getAdEngine().getConfig().getSlotIntConfig(adSlot.getSlotKey(), "splash_showtype_reveal", 3);
        if (type == 4 && !isInteractionTemplate()) {
            type = reveal;
        }
        LogUtil.logDetail("AlimamaSplashAdn", "", "", "", "splash_type adm 确定最终决定的展示样式:" + type);
        return type;
    }

    /**
     * True only when the template id is 168 or 169 and the interaction type is 42. A missing
     * displayer, AdInfo or interaction info gives false.
     */
    private boolean isInteractionTemplate() {
        if (splashAd != null && splashAd.getAdInfo() != null) {
            AdInfo adInfo = splashAd.getAdInfo();
            if ((adInfo.getTemplateId() == 168 ||adInfo.getTemplateId() == 169) &&
                    adInfo.getInteractionInfo() != null && adInfo.getInteractionInfo().getType() ==
                    42) {
                return true;
            }
        }
        return false;

    }

    @Override
    public void onDismiss() {
        LogUtil.logDetail("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "splash dismissed");
        if (dismissed) {
            return;
        }
        dismissed = true;
        ViewGroup container = adSlot.getContainer();
        // After a click, if the container's activity class differs from the name ActivityUtil
        // returns for this context, the method returns without any event. dismissed is already
        // true, so no later dismissal is reported either.
        if (container != null && clicked) {
            final String activityName = ActivityUtil.getActivityName(context);
            if (!container.getContext().getClass().getName().equals(activityName)) {
                return;
            }
        }

        LogUtil.logDetail("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG,
                "showtime = " + (System.currentTimeMillis() - exposeTime));
        // More than 4000 ms on screen, or any click, reports 11. Otherwise it reports 10; for
        // example, dismissal 2500 ms after exposure with no click gives 10.
        if (System.currentTimeMillis() - exposeTime > 4000) {
            onAdEvent(adAdapter, 11, null);
        } else if (clicked) {
            onAdEvent(adAdapter, 11, null);
        } else {
            onAdEvent(adAdapter, 10, null);
        }
    }

    @Override
    public void onExposed() {
        LogUtil.logDetail("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "onAdExposure");
        // The exposure time is recorded before onAdShown, ready for the duration check in
        // onDismiss.
        exposeTime = System.currentTimeMillis();
        onAdShown(adAdapter);
    }

    @Override
    public void onTimeOver() {
        // Running out the timer reports the same event 11 as a long or clicked dismissal.
        onAdEvent(adAdapter, 11, null);
    }

    @Override
    public void onClicked(Context context, AdInfo info) {
        LogUtil.logDetail("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), LOG_TAG, "onAdClicked");
        // Only the first click is reported and opens a landing page; later clicks are ignored.
        if (!clicked) {
            clicked = true;
            onAdClicked2(adAdapter);
            openLandingPage(context, info, false);
        }
    }

    @Override
    public void onAdInteractionStart(AdInfo info) {
        // Regular splash interaction events use codes 21 to 23, while the top-view listener uses
        // 37 to 39.
        onAdEvent(adAdapter, 21, info);
    }

    @Override
    public void onAdInteractionClick(AdInfo info) {
        onAdEvent(adAdapter, 22, info);
    }

    @Override
    public void onAdInteractionEnd(AdInfo info) {
        onAdEvent(adAdapter, 23, info);
    }

    /**
     * Walks the landing entries in order. A type-12 entry with a URL is launched as an intent, and
     * the first one that resolves ends the walk. Every other non-empty URL is reported through
     * onAdEvent rather than opened.
     */
    private void openLandingPage(Context context, AdInfo adInfo, boolean isTopView) {
        if (context == null || adInfo == null) {
            return;
        }
        for (LandingInfo landingInfo : (List<LandingInfo>) (List) adInfo.getLandingInfoList()) {
            if (landingInfo == null) {
                continue;
            }
            int type = landingInfo.getType();
            final String url = landingInfo.getUrl();
            if (type == 12 && !TextUtils.isEmpty(url)) {
                Logger3.debug(
                        "SplashAdManager", "start activity " + url);
                try {
                    // If parsing fails or no activity resolves, the exception is printed and the
                    // loop moves on to the next entry.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector means the parsed URI cannot name an
                    // explicit target; only activities matching the browsable category can
                    // resolve.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The intent is started only if the package manager resolves an activity for
                    // it.
                    if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                        // can find activity, jump to this activity
                        context.startActivity(intent);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(url)) {
                Logger3.debug(
                        "SplashAdManager", "start url: " + url);
                // The event code depends only on which caller opened the page: top view gives 40,
                // the regular splash gives 24.
                if (isTopView) {
                    onAdEvent(adAdapter, 40, url);
                } else {
                    onAdEvent(adAdapter, 24, url);
                }
            }
        }
    }
    /*********************************START 双开屏相关实现****************************************/
    private void renderTopViewAd(Context context, ViewGroup container, AdInfo adInfo, SplashAdListener2 listener) {
        // The listener's onAdDownload is empty, so this call has no effect here.
        listener.onAdDownload(adInfo);
        // Asset type "1" builds an image view and "2" a video view. Any other type reports an
        // error and leaves topViewAd as it was.
        if (TextUtils.equals(adInfo.getAssetType(), "1")) {
            topViewAd = new TopImageAdView(context);
        } else if (TextUtils.equals(adInfo.getAssetType(), "2")) {
            topViewAd = new TopVideoAdView(context);
        } else {
            listener.onAdShowError(adInfo, 0, "ERROR_RS_NOT_SUPPORTED");
        }

        if (topViewAd != null && container != null) {
            // Sized to the container's current pixel size rather than MATCH_PARENT, so a container
            // that has not been laid out yet gives 0x0.
            container.addView(topViewAd, new ViewGroup.LayoutParams(
                    container.getWidth(), container.getHeight()));
            //设置回调函数
            topViewAd.setRenderCallback(listener);
            // The render callback is already set when the AdInfo is applied and start is called.
            topViewAd.setAdInfo(adInfo);
            //开始广告曝光
            topViewAd.start();
        }
    }
    /*********************************END 双开屏相关实现****************************************/
}

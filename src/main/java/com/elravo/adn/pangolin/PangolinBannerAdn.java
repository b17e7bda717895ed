/*
 * Adapts an express banner ad from the bundled ad SDK to the BannerAdnBase contract, in two
 * possible phases. fetchPriceFromAdBody requests an ad only to read its price, binds it through
 * handleAdResponse without rendering, and reports either the price or a price error. loadAd then
 * renders that bound ad, or, if none is bound, requests a new one and renders it after binding.
 * handleAdResponse is the shared step: it keeps the first ad in expressAd, registers an adapter,
 * and wires the click, show, render, download and dislike callbacks to the base class
 * notifications. destroy releases the ad and the loader, after which canFillAdAtOnce reports false
 * and neither request path uses the loader.
 */
package com.elravo.adn.pangolin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.BannerAdnBase;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PangolinBannerAdn extends BannerAdnBase {
    public static final String TAG = "PangolinBannerAdn";
    private static final float DEFAULT_PRICE = 6.4f;

    /**
     * Issues price and ad requests; destroy sets it to null, which disables every path that checks
     * it.
     */
    private PangolinBusinessLoader.BannerBusinessLoader bannerLoader;
    /**
     * The first ad of the latest bound response, shared by handleAdResponse, loadAd, view and
     * destroy; it is null until an ad is bound and again after destroy.
     */
    private TTNativeExpressAd expressAd;

    public PangolinBannerAdn(AdnInfo adnInfo, AdRequestTask requestTask) {
        super(adnInfo, requestTask);
        // SDK initialization runs on every construction, using the location flag and extra data
        // from the engine's SDK config, and it runs before the loader is built.
        boolean useLocation = adTask.getAdEngine().getSdkConfig().useLocation();
        String extraData = adTask.getAdEngine().getSdkConfig().getExtraDataString();
        PangolinHelper.init(this.adnInfo.getAdnAppKey(), this.adnInfo.getAppName(), useLocation, extraData);
        bannerLoader = new PangolinBusinessLoader.BannerBusinessLoader(adTask, this.adnInfo);
    }

    @Override
    protected void initAdn() {
        // Only references the listener class; the result is unused.
        TTAdNative.NativeExpressAdListener.class.getName();
    }

    @Override
    public View view() {
        // Returns null until handleAdResponse has bound an ad, and again after destroy.
        if (expressAd != null) {
            return expressAd.getExpressAdView();
        }
        return null;
    }

    @Override
    public View adChoiceView() {
        // A fresh ImageView is built on each call; FIT_XY stretches the logo to whatever bounds
        // the caller gives it, and the drawable is looked up by resource name at run time.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "noah_pangolin_logo"));
        imageView.setImageBitmap(logo);
        return imageView;

    }

    @Override
    public void destroy() {
        // Nulling bannerLoader as well makes canFillAdAtOnce return false and keeps later fetch or
        // load calls from issuing requests.
        if (expressAd != null) {
            expressAd.destroy();
        }
        expressAd = null;
        bannerLoader = null;
    }

    private Context getSlotContext() {
        // Prefers the task's activity, so the SDK gets an activity context; when no reference
        // exists or it has been cleared, the application context is used instead.
        Activity activity = null;
        if (adTask.getActivityRef() != null) {
            activity = (Activity) adTask.getActivityRef().get();
        }
        if (activity == null) {
            return EngineContext.getApplicationContext();
        }
        return activity;
    }

    private double resolvePrice(TTNativeExpressAd expressAd) {
        // A positive price from getPrice wins; only when it is zero or negative is the price read
        // from the ad itself, so a getPrice of 0 falls through to getPriceFromAd.
        return getPrice() > 0 ? getPrice() : getPriceFromAd(expressAd);
    }

    @Override
    protected double getOriginPrice(Object obj) {
        // Reads the "price" entry of the ad's media extra info, and only an Integer value counts:
        // 120 gives 120.0, while a missing map, a missing key or a non-Integer value such as a
        // Long or String gives -1.
        if (obj instanceof TTNativeExpressAd) {
            TTNativeExpressAd expressAd = (TTNativeExpressAd) obj;
            Map<String, Object> map = expressAd.getMediaExtraInfo();
            if (map != null) {
                Object result = map.get("price");
                if (result instanceof Integer) {
                    return ((Integer) result).intValue();
                }
            }
        }
        return -1;
    }

    @Override
    public boolean canFillAdAtOnce() {
        return (bannerLoader != null && bannerLoader.isAdReady());
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        // The base call runs first; its result is ignored, and this method returns true whether or
        // not a price request was sent.
        super.fetchPriceFromAdBody();

        if (PangolinHelper.checkInit() && bannerLoader != null) {
            // When no requested size is set, the loader gets -1 for both width and height.
            int requestAdWidth = adTask.getSize() != null ? adTask.getSize().x : -1;
            int requestAdHeight = adTask.getSize() != null ? adTask.getSize().y : -1;
            bannerLoader.fetchBannerPrice(getSlotContext(), adnInfo.getPlacementId(), requestAdWidth, requestAdHeight,
                    new PangolinBusinessLoader.IBusinessLoaderPriceCallBack<List<TTNativeExpressAd>>() {
                        @Override
                        public void onRequestAd() {
                            reportAdSend();
                        }

                        @Override
                        public void onPriceCallBack(List<TTNativeExpressAd> ads, int errorCode, String errorMessage) {
                            // Only the first ad is priced. A positive price is stored as RMB and
                            // the ad is bound with needRender false, so it waits for loadAd to
                            // render it; an ad priced at zero or below is left unbound.
                            if (ads != null && !ads.isEmpty()) {
                                TTNativeExpressAd expressAd = ads.get(0);
                                if (expressAd != null) {
                                    double price = resolvePrice(expressAd);
                                    if (price > 0) {
                                        priceInfo = new PriceInfo(price, "RMB", "", "");
                                        handleAdResponse(ads, requestAdWidth, requestAdHeight, false);
                                    }
                                }
                            } else {
                                // A null or empty list is reported as an ad error with the SDK's
                                // code and message. After either branch, the outcome depends on
                                // whether priceInfo is set, so a missing or non-positive price
                                // ends in onPriceError.
                                notifyAdError(new AdError(errorCode, errorMessage));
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
        // When the price phase already bound an ad, loading only renders it in a posted task;
        // render results then arrive through the interaction listener set in handleAdResponse.
        if (adAdapter != null && expressAd != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    expressAd.render();
                }
            });
            return;
        }

        // This API level check applies only to fresh loads, because an ad bound during the price
        // phase is rendered and returned above before this point is reached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notifyLoadError(new AdError("banner ad no support api level"));
            LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "pangolin banner not support below android 5.0");
            return;
        }

        if (PangolinHelper.checkInit() && bannerLoader != null) {
            LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "pangolin load banner ad.");

            int requestAdWidth = adTask.getSize() != null ? adTask.getSize().x : -1;
            int requestAdHeight = adTask.getSize() != null ? adTask.getSize().y : -1;
            bannerLoader.fetchBannerAd(getSlotContext(), adnInfo.getPlacementId(), requestAdWidth, requestAdHeight,
                    new PangolinBusinessLoader.IBusinessLoaderAdCallBack<List<TTNativeExpressAd>>() {
                        @Override
                        public void onRequestAd() {
                            reportAdSend();
                        }

                        @Override
                        public void onAdLoaded(List<TTNativeExpressAd> ads) {
                            LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "pangolin banner loaded");
                            // Ads from this path are bound with needRender true, so
                            // handleAdResponse renders them; onAdReceived is called right after
                            // binding, before any render result arrives.
                            handleAdResponse(ads, requestAdWidth, requestAdHeight, true);
                            onAdReceived(false);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "pangolin banner error code = " + errorCode + " message = " + errorMessage);
                            notifyLoadError(new AdError("banner ad error : code = " + errorCode + " msg = " + errorMessage));
                        }
                    });
        } else {
            LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "pangolin banner is not initialized");
            notifyLoadError(new AdError("banner ad no init"));
        }
    }

    private void handleAdResponse(List<TTNativeExpressAd> ads, final int requestAdWidth, final int requestAdHeight, final boolean needRender) {
        // Once an adapter exists, later responses are ignored; onRenderFail clears adAdapter so
        // that a new response can be bound again.
        if (adAdapter != null) {
            return;
        }
        if (ads == null || ads.size() == 0) {
            notifyLoadError(new AdError("banner ad response is empty"));
            return;
        }

        // Only the first ad in the list is used, and a null first entry is treated like an empty
        // response.
        expressAd = ads.get(0);
        if (expressAd == null) {
            notifyLoadError(new AdError("banner ad response is empty"));
            return;
        }

        // The creative id stays empty when no response content can be read from the ad.
        String creativeId = "";
        JSONObject responseContent = PangolinHelper.getResponseContent(expressAd, PangolinHelper.mediaInfoPath);
        if (responseContent != null) {
            creativeId = PangolinHelper.getAdId(responseContent);
        }
        JSONObject backUpInfo = PangolinHelper.getAdSimpleJson(8, expressAd.getInteractionType(), null, null, null, responseContent);
        // The adapter records the same resolved price that the price phase used, along with the
        // requested size and backup info built from the response content.
        addProductAdapter(8, creativeId, resolvePrice(expressAd), requestAdWidth, requestAdHeight, backUpInfo, responseContent);
        // Copied to a final local so that the anonymous listener can pass it to verifyAd once
        // rendering succeeds.
        final String finalCreativeId = creativeId;
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "pangolin banner onAdClicked");
                notifyAdClicked(adAdapter);
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "pangolin banner onAdShow");
                onAdShown(adAdapter);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "pangolin banner onRenderFail: " + code + " " + msg);
                // Dropping the adapter and clearing the list undo the registration from
                // addProductAdapter, so the early return at the top of handleAdResponse no longer
                // blocks a later response.
                adAdapter = null;
                adapterList.clear();
                notifyLoadError(new AdError("banner ad render error: code = " + code + " msg = " + msg));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                verifyAd(finalCreativeId);
            }
        });
        // interaction type 4: download ad
        if (expressAd.getInteractionType() == 4) {
            expressAd.setDownloadListener(new TTAppDownloadListener() {
                                              @Override
                                              public void onIdle() {
                                                  // Only the idle, failed and finished download states
                                                  // are forwarded, as events 5, 6 and 7 against the
                                                  // current adapter; the active, paused and installed
                                                  // states are ignored.
                                                  onAdEvent(adAdapter, 5, null);
                                              }


                                              @Override
                                              public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                                              }


                                              @Override
                                              public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                                              }


                                              @Override
                                              public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                                                  onAdEvent(adAdapter, 6, null);

                                              }

                                              @Override
                                              public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                                  onAdEvent(adAdapter, 7, null);
                                              }

                                              @Override
                                              public void onInstalled(String fileName, String appName) {


                                              }
                                          }

            );
        }
        // Dislike setup and rendering run in one posted task, so the dislike callback is
        // registered before render starts; without a live activity no dislike callback is set, but
        // the ad still renders when needRender is true.
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                Activity activity = null;
                if (adTask.getActivityRef() != null) {
                    activity = (Activity) adTask.getActivityRef().get();
                }
                if (activity != null) {
                    expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                            // Any dislike selection closes the ad through notifyAdClosed, whatever
                            // the position or value; cancel and show do nothing.
                            notifyAdClosed(adAdapter);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onShow() {

                        }
                    });

                }
                if (needRender) {
                    expressAd.render();
                }
            }
        });

    }
}

/*
 * Loads one HMS native ad for a slot through the business loader, turns the first returned
 * NativeAd into an AdnProduct wrapped by HuaWeiNativeAdapter, and binds it to a NativeView when
 * the view is registered. The constructor starts SDK init in the background; loadAd and
 * fetchPriceFromAdBody then block in checkInit before requesting. reportAdReceive is the only
 * place that sets nativeAd and adAdapter, and it returns early once an adapter exists, so an ad
 * obtained by a price fetch is reused by a later load. Click and impression callbacks from the
 * loader, and video lifecycle events, are forwarded to the base reporting methods.
 */
package com.elravo.adn.huawei;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.VideoOperator;
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;
import com.elravo.api.AdError;
import com.elravo.api.delegate.ImageBitmapListener;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.ad.BaseMediaView;
import com.elravo.sdk.business.ad.MediaViewConfig;
import com.elravo.sdk.business.ad.SdkAssets;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.VideoAdnBase;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.ui.CoverView;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HuaWeiNativeAdn extends VideoAdnBase implements HuaWeiBusinessLoader.NativeBusinessLoader.IActionListener {

    private static final String TAG3 = "HuaWeiNativeAdn";
    private HuaWeiBusinessLoader.NativeBusinessLoader businessLoader;

    private NativeAd nativeAd;
    private MediaView mediaView;
    private HuaWeiNativeAdLoadedListener huaweiNativeAdLoadedCallBack;

    public HuaWeiNativeAdn(AdnInfo adnInfo, AdRequestTask slot) {
        super(adnInfo, slot);
        // Init runs asynchronously here, so a request made right after construction relies on
        // checkInit waiting for it.
        HuaWeiHelper.init(EngineContext.getApplicationContext());
        businessLoader = new HuaWeiBusinessLoader.NativeBusinessLoader(adSlot, adnConfig);
        businessLoader.setActionListener(this);
    }

    @Override
    protected void initAdn() {
        // Only resolves the class name and discards it; no SDK setup happens in this method.
        NativeAd.NativeAdLoadedListener.class.getName();
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, View... clickViews) {
        // The click views are converted to a list, but the three-argument overload uses neither
        // list.
        registerViewForInteraction(container, Arrays.asList(clickViews), null);
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, BaseMediaView mediaView, MediaViewConfig mediaViewConfig, View... clickableViews) {
        // The media view and config are ignored; binding always goes through the NativeView path.
        registerViewForInteraction(container, clickableViews);
    }

    @Override
    public void registerViewForInteraction(ViewGroup adView, List<View> clickableViews, List<View> exclusionViews) {
        // Binding needs a received ad, an adapter and a NativeView container such as
        // getAdContainer returns; otherwise the call does nothing. The MediaView, if one was
        // created by getMediaView, is attached before setNativeAd.
        if (nativeAd != null && adAdapter != null && adView instanceof NativeView) {
            NativeView nativeView = (NativeView) adView;
            if (mediaView != null) {
                nativeView.setMediaView(mediaView);
            }
            nativeView.setNativeAd(nativeAd);
        }
    }

    @Override
    public View getMediaView() {
        View adTempView = null;
        if (nativeAd != null && adAdapter != null) {
            // Create type 3, which getSdkCreateType gives for creative 7 or 108 without video,
            // shows a CoverView of the covers and creates no MediaView. Any other type builds a
            // new MediaView on each call and replaces the field that registration attaches.
            if (adAdapter.getAdnProduct().getCreateType() == 3) {
                adTempView = new CoverView(getAppContext(), adAdapter.getAdnProduct().getCovers());
            } else {
                mediaView = new MediaView(getAppContext());
                mediaView.setMediaContent(nativeAd.getMediaContent());
                adTempView = mediaView;
            }
        }
        return adTempView;
    }

    @Override
    public ViewGroup getAdContainer(boolean setFullScreen) {
        // Each call returns a fresh NativeView and ignores setFullScreen.
        return new NativeView(getAppContext());
    }

    @Override
    public void unregister() {
        // Nothing to do
    }

    @Override
    public void destroy() {
        // adAdapter and priceInfo are not cleared here, so a later loadAd takes the verify path
        // and makes no new request.
        videoLifeCallback = null;
        mediaView = null;
        if (businessLoader != null) {
            businessLoader.destroy();
            businessLoader = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public boolean calculateFriendlyObstructions(View exclusionView) {
        return true;
    }

    @Override
    public void destroyAdIconView(View adIconView) {

    }

    @Override
    public View getAdIconView() {
        // A new empty view on each call; the icon is filled in by setNativeAdToAdIconView.
        return new ImageView(context);
    }

    @Override
    public View getAdChoicesView() {
        return null;
    }

    @Override
    public void setNativeAdToAdIconView(final View adIconView) {
        // Only ImageView targets with a non-empty icon URL from the product are loaded. The bitmap
        // is applied only when loading succeeded and it is present and not recycled.
        if (adAdapter != null && adIconView instanceof ImageView) {
            SdkAssets.Image iconAssets = adAdapter.getAdnProduct().getIcon();
            if (iconAssets != null && StringUtils2.isNotEmpty(iconAssets.getUrl())) {
                EngineContext.getGlobalConfig().getImgLoaderAdapter().loadImageBitmap(iconAssets.getUrl(), (ImageView) adIconView, ImageView.ScaleType.CENTER_CROP, new ImageBitmapListener() {
                    @Override
                    public void onImageFinish(String s, boolean b, Bitmap bitmap) {
                        if (b && bitmap != null && !bitmap.isRecycled()) {
                            ((ImageView) adIconView).setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setNativeAdToChoiceView(View choiceView) {

    }

    @Override
    public void setNativeAdToMediaView(View mediaView) {

    }

    @Override
    public void onAdClicked() {
        onAdClicked2(adAdapter);
    }

    @Override
    public void onAdImpression() {
        onAdShown(adAdapter);
    }

    @Override
    public void onAdOpened() {
        // Nothing to do
    }

    @Override
    public void onAdClosed() {
        // Nothing to do
    }

    @Override
    public void onAdLeave() {
        // Nothing to do
    }

    @Override
    public void play(View mediaView) {
        // Nothing to do
    }

    @Override
    public void pause(View mediaView) {
        // Nothing to do
    }

    @Override
    public void setMute(View mediaView, boolean isMute) {
        // Nothing to do
    }

    @Override
    public void replay(View mediaView) {
        // Nothing to do
    }

    private Context getAppContext() {
        return EngineContext.getApplicationContext();
    }

    @Override
    public boolean canFillAdAtOnce() {
        // False after destroy, because the loader reference is cleared there.
        return businessLoader != null && businessLoader.isAdReady();
    }

    /**
     * A positive price from the base class wins; otherwise the real-time price is computed from
     * the item.
     */
    private double resolvePrice(NativeAd item) {
        double price = super.getPrice();
        if (price > 0) return price;
        return getRealTimePrice(item);
    }

    @Override
    protected double getOriginPrice(Object adObject) {
        // Parses the ad's price string with -1.0 as the parse fallback. Non-NativeAd objects and
        // an empty price give -1.
        if (adObject instanceof NativeAd) {
            String price = ((NativeAd) adObject).getPrice();
            if (StringUtils2.isNotEmpty(price)) {
                return StringUtils2.parseDouble(price, -1.0);
            }
        }

        return -1;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        super.fetchPriceFromAdBody();
        // If init has not completed within the checkInit wait, no request is made and no price
        // callback follows, yet the method still returns true.
        if (HuaWeiHelper.checkInit() && businessLoader != null) {
            businessLoader.fetchNativePrice(getAppContext(), adnConfig.getPlacementId(), new HuaWeiBusinessLoader.IBusinessLoaderPriceCallBack<List<NativeAd>>() {
                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onPriceCallBack(List<NativeAd> ad, int errorCode, String errorInfo) {
                    // Only the first ad is priced. A positive price becomes a PriceInfo in RMB,
                    // and the whole list is passed to reportAdReceive to build the product. A null
                    // or empty list is reported as an ad error with the loader's code and message.
                    if (ad != null && !ad.isEmpty()) {
                        NativeAd item = ad.get(0);
                        if (item != null) {
                            //价格通过onPriceReceived 告诉上层
                            double price = resolvePrice(item);
                            if (price > 0) {
                                priceInfo = new PriceInfo(price, "RMB", "", "");
                            }
                        }
                        reportAdReceive(ad);
                    } else {
                        onAdError2(new AdError(errorCode, errorInfo));
                    }
                    // priceInfo is a field, so a value set by an earlier fetch also leads to
                    // onPriceReceived.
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
    public void loadAd(FetchAdListener listener) {
        super.loadAd(listener);
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG3, "huawei native start load");
        // An ad already built, for example by the price fetch, is verified by its unique id
        // without a new request.
        if (adAdapter != null) {
            //已有广告，直接校验
            verifyAd(nativeAd != null ? nativeAd.getUniqueId() : "");
            return;
        }

        if (HuaWeiHelper.checkInit() && businessLoader != null) {
            MediaViewConfig.put(getSlotKey(), getAdnInfo().getAdnId(), "admob_cce_poi", 2);
            businessLoader.fetchNativeAd(getAppContext(), adnConfig.getPlacementId(), new HuaWeiBusinessLoader.IBusinessLoaderAdCallBack<List<NativeAd>>() {

                @Override
                public void onRequestAd() {
                    reportAdSend();
                }

                @Override
                public void onAdLoaded(List<NativeAd> ads) {
                    // reportAdReceive runs first so that nativeAd is set before its id is read. If
                    // it rejected the response, nativeAd stays null and an empty id is verified.
                    reportAdReceive(ads);
                    onAdReceived(false);
                    //广告返回后，校验广告
                    String uid = "";
                    if (nativeAd != null) {
                        uid = nativeAd.getUniqueId();
                    }
                    verifyAd(uid);
                }

                @Override
                public void onError(int errorCode, String errorInfo) {
                    onLoadError2(new AdError("native ad error: code = " + errorCode + " msg = " + errorInfo));
                    LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG3, "huawei native error: code = " + errorCode + " message = " + errorInfo);
                }
            });
        } else {
            // Reached when init timed out or failed within checkInit, or after destroy cleared the
            // loader.
            onLoadError2(new AdError("native ad no init"));
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG3, "huawei native is not initialized");
        }

    }

    private void reportAdReceive(List<NativeAd> ads) {
        // Once an adapter exists, later responses, including the list from a price fetch followed
        // by a load, are ignored.
        if (adAdapter != null)
            return;//已经验证过响应的有效性

        if (ads != null && !ads.isEmpty()) {
            NativeAd item = ads.get(0);
            if (item == null) {
                onLoadError2(new AdError("native ad response is empty"));
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG3, "huawei load native ad empty");
                return;
            }
            // An item whose create type is -1 has an unsupported creative or no image, so it is
            // rejected before any state changes.
            int sdkCreateType = HuaWeiHelper.getSdkCreateType(item);
            if (sdkCreateType < 0) {
                onLoadError2(new AdError("native ad style invalid"));
                LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG3, "huawei load native mode error");
                return;
            }

            final int interactionType = HuaWeiHelper.getInteractionType(item);
            // nativeAd is assigned only after validation, so a rejected response leaves no ad
            // behind.
            nativeAd = item;
            List<SdkAssets.Image> imgList = null;
            AdnProduct product = createBaseAdnProduct();
            product.putValue(AdnProduct.KEY_AD_STYLE, HuaWeiHelper.getAdStyle(item.getCreativeType(), interactionType));
            // An empty description falls back to the ad source.
            product.putValue(AdnProduct.KEY_DESCRIPTION, StringUtils2.isNotEmpty(nativeAd.getDescription()) ? nativeAd.getDescription() : nativeAd.getAdSource());
            product.putValue(AdnProduct.KEY_TITLE, nativeAd.getTitle());
            product.putValue(AdnProduct.KEY_AD_LOGO, null);
            product.putValue(AdnProduct.KEY_CREATE_TYPE, sdkCreateType);
            product.putValue(AdnProduct.KEY_ORIGIN_CALL_TO_ACTION, nativeAd.getCallToAction());
            // The original call to action is kept as is, even when empty, while the displayed one
            // falls back to localized text: play gives huawei_play and detail gives huawei_detail.
            product.putValue(AdnProduct.KEY_CALL_TO_ACTION, StringUtils2.isNotEmpty(item.getCallToAction()) ? item.getCallToAction() : HuaWeiHelper.getCtaText(context, interactionType));
            // Play interaction maps to 1 and detail to 2, the same values that getInteractionType
            // returns.
            product.putValue(AdnProduct.KEY_APP_OR_WEB_TYPE, interactionType == 1 ? 1 : 2);
            product.putValue(AdnProduct.KEY_RATING, nativeAd.getRating());
            // Uses the same resolution as the price fetch, so both paths agree on the value.
            product.putValue(AdnProduct.KEY_PRICE, resolvePrice(item));
            product.putValue(AdnProduct.KEY_ASSET_ID, nativeAd.getUniqueId());
            //设置图标
            Image imageIcon = nativeAd.getIcon();
            if (imageIcon != null) {
                product.putValue(AdnProduct.KEY_ICON, new SdkAssets.Image(imageIcon.getUri().toString(), imageIcon.getWidth(), imageIcon.getHeight()));
            }
            //设置大图
            List<Image> images = nativeAd.getImages();
            // A null list leaves KEY_COVERS unset, while an empty list stores an empty cover list.
            if (images != null) {
                imgList = new ArrayList<>();
                for (Image image : images) {
                    imgList.add(new SdkAssets.Image(image.getUri().toString(), image.getWidth(), image.getHeight()));
                }
                product.putValue(AdnProduct.KEY_COVERS, imgList);
            }
            //广告标志
            product.putValue(AdnProduct.KEY_SOURCE, nativeAd.getAdSource());
            boolean isHaveVideo = item.getVideoOperator().hasVideo();
            product.putValue(AdnProduct.KEY_IS_VIDEO, isHaveVideo);
            // Because of the guard at the top, at most one adapter is created and added for each
            // adn instance.
            adAdapter = new HuaWeiNativeAdapter(product, this, adSlot);
            adapterList.add(adAdapter);

            if (isHaveVideo) {
                //视频静音
                nativeAd.getVideoOperator().mute(true);
                nativeAd.getVideoOperator().setVideoLifecycleListener(new VideoOperator.VideoLifecycleListener() {
                    @Override
                    public void onVideoStart() {
                        if (videoLifeCallback != null) {
                            videoLifeCallback.onVideoStart();
                        }
                        //上报视频开始播放事件
                        onAdEvent(adAdapter, 1, null);
                    }

                    @Override
                    public void onVideoPlay() {
                        super.onVideoPlay();
                    }

                    @Override
                    public void onVideoPause() {
                        if (videoLifeCallback != null) {
                            videoLifeCallback.onVideoPause();
                        }
                        //上报视频暂停事件
                        onAdEvent(adAdapter, 8, null);
                    }

                    @Override
                    public void onVideoEnd() {
                        if (videoLifeCallback != null) {
                            videoLifeCallback.onVideoEnd();
                        }
                        //上报视频播放完毕事件
                        onAdEvent(adAdapter, 4, null);
                    }
                    @Override
                    public void onVideoMute(boolean isMute) {
                        super.onVideoMute(isMute);
                    }
                });
            }
        } else {
            // A null or empty list is a load error, unlike a null first item, which is logged with
            // a different message.
            onLoadError2(new AdError("native ad response is empty"));
            LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotId(), TAG3, "huawei load native ads empty");
        }
    }
}

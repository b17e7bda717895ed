/*
 * Adapts a single Pangolin (ByteDance open ad SDK) native feed ad to the host SDK's video ad base
 * class. The constructor initialises PangolinHelper and builds a NativeBusinessLoader. A bidding
 * price fetch (fetchPriceFromAdBody) or a normal load (loadAd) then requests ads through that
 * loader. The first returned TTNativeAd goes through processNativeAds, which validates it, fills
 * an AdnProduct and wraps it in a MediaAdapter held in adAdapter; it also attaches download and
 * video listeners that forward to onAdEvent and videoLifeCallback. The rendering methods
 * (getMediaView, getAdChoicesView, setNativeAdToAdIconView, registerViewForInteraction) depend on
 * nativeAd and adAdapter being set by that step, so they do nothing or return null before it.
 */
package com.elravo.adn.pangolin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.elravo.api.AdError;
import com.elravo.api.delegate.ImageBitmapListener;
import com.elravo.sdk.business.ad.AdChoicesView;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.ad.BaseMediaView;
import com.elravo.sdk.business.ad.MediaViewConfig;
import com.elravo.sdk.business.ad.SdkAssets;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.VideoAdnBase;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.ui.DensityUtil;
import com.elravo.sdk.ui.ImageCoverView;
import com.elravo.sdk.util.ImagePreloadUtil;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Play, pause, replay, mute, unregister and the media and choice view setters have empty bodies,
 * so video state reaches the host only through the TTFeedAd listener attached in processNativeAds.
 */
public class PangolinNativeAdn extends VideoAdnBase {
  private static final String TAG = "PangolinNativeAdn";

  /**
   * Assigned only in processNativeAds, after the image mode and interaction type checks pass; it
   * stays null until then, and each view or interaction method checks it.
   */
  private TTNativeAd nativeAd;
  /**
   * Set when getMediaView builds a video container; the video listener uses it to hide the cover
   * with action 1 on start and action 2 on completion.
   */
  private IPangolinVideoCallBack videoCallback;
  /**
   * Nulled in destroy, so a later loadAd reports "native ad no init", and a later price fetch
   * sends no request and fires no callback.
   */
  private PangolinBusinessLoader.NativeBusinessLoader nativeLoader;

  public PangolinNativeAdn(AdnInfo adnConfig, AdRequestTask adSlot) {
    super(adnConfig, adSlot);
    boolean useLocation = adSlot.getAdContext().getSdkConfig().useLocation();
    String extraData = adSlot.getAdContext().getSdkConfig().getExtraDataString();
    // Runs on every construction, using the app id and name from this network's config and the
    // location flag and extra data from the SDK config.
    PangolinHelper.init(adnConfig.getAppId(), adnConfig.getAppName(), useLocation, extraData);
    nativeLoader = new PangolinBusinessLoader.NativeBusinessLoader(adSlot, adnConfig);
  }

  @Override
  protected void getLoaderClassPath() {
    // The name string is discarded; touching the class literal makes the JVM resolve the SDK
    // class, which throws NoClassDefFoundError if the SDK is absent.
    TTAdNative.FeedAdListener.class.getName();
  }

  @Override
  public void registerViewForInteraction(ViewGroup container, View... views) {
    // Passes null clickable views, so the merge step in the list overload is skipped and only the
    // container and views reach the SDK.
    registerViewForInteraction(container, Arrays.asList(views), null);
  }

  @Override
  public void registerViewForInteraction(ViewGroup container, BaseMediaView mediaView, MediaViewConfig mediaViewConfig, View... views) {
    // The media view and its config are ignored; registration is the same as the plain varargs
    // form.
    registerViewForInteraction(container, views);
  }

  @Override
  public void registerViewForInteraction(ViewGroup container, List<View> views, List<View> clickableViews) {
    // Each registered view is appended to the caller's clickable list unless already present, so
    // the list is changed in place and must support add.
    if (clickableViews != null) {
      for (View view : views) {
        if (!clickableViews.contains(view)) {
          clickableViews.add(view);
        }
      }
    }
    // Before processNativeAds has produced an ad and adapter, registration does nothing and no
    // click or show events can arrive.
    if (nativeAd != null && adAdapter != null) {
      AdnProduct product = adAdapter.getAdnProduct();
      // Lifts the ad choices badge above the template's bottom info bar when skipping is enabled,
      // using the product's bar height in dp.
      if (product.isSkipEnabled()) {
        adjustAdChoicesMargin(container, adAdapter.getAdnProduct().getAdTemplateBottomInfoHeight());
      }
      // Both SDK click callbacks report the same click to the host, and onAdShow becomes the host
      // impression.
      nativeAd.registerViewForInteraction(container, views, clickableViews, new TTNativeAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
          onAdClicked2(adAdapter);
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
          onAdClicked2(adAdapter);
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
          onAdShown(adAdapter);
        }
      });
    }
  }

  @Override
  public boolean calculateFriendlyObstructions(View view) {
    return true;
  }

  @Override
  public void destroyMediaView(View view) {

  }

  @Override
  public void unregister() {

  }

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
  public View getAdChoicesView() {
    // Returns the logo decoded in processNativeAds in a stretched ImageView; with no adapter or no
    // logo it returns null and the new ImageView is dropped.
    ImageView titleIconImage = new ImageView(context);
    if (adAdapter != null) {
      Bitmap adLogo = adAdapter.getAdnProduct().getAdLogo();
      if (adLogo != null) {
        titleIconImage.setScaleType(ImageView.ScaleType.FIT_XY);
        titleIconImage.setImageBitmap(adLogo);
        return titleIconImage;
      }
    }
    return null;
  }

  @Override
  public void setNativeAdToChoiceView(View choiceView) {

  }

  @Override
  public View getMediaView() {
    if (nativeAd != null && adAdapter != null) {
      // image modes 5 and 15 are video creatives
      if (nativeAd.getImageMode() == 5 || nativeAd.getImageMode() == 15) {
        // The SDK ad view and its cover image go into a PangolinAdContainer, which is kept as
        // videoCallback so playback start and end can hide the cover.
        PangolinAdContainer adContainer = new PangolinAdContainer(context, nativeAd.getAdView(), nativeAd.getVideoCoverImage());
        videoCallback = adContainer;
        return adContainer;
      } else {
        // Non-video modes show the cover images collected in processNativeAds.
        return new ImageCoverView(context, adAdapter.getAdnProduct().getCovers());
      }
    }
    return null;
  }

  @Override
  public void setNativeAdToMediaView(View choiceView) {

  }

  @Override
  public void destroy() {
    // Only the callbacks and loader are cleared; adAdapter and the nativeAd reference stay, while
    // the SDK ad itself is destroyed.
    videoLifeCallback = null;
    nativeLoader = null;
    if (nativeAd != null) {
      nativeAd.destroy();
    }
  }

  @Override
  public View getAdIconView() {
    // A blank ImageView; its image is filled later by setNativeAdToAdIconView.
    return new ImageView(context);
  }

  @Override
  public void destroyAdIconView(View adIconView) {

  }

  @Override
  public void setNativeAdToAdIconView(View adIconView) {
    if (adAdapter != null) {
      if (adIconView instanceof ImageView) {
        SdkAssets.Image adIcon = adAdapter.getAdnProduct().getIcon();
        if (adIcon != null && StringUtils2.isNotEmpty(adIcon.getUrl())) {
          // Loads the icon URL through the global image loader, cropped to the view.
          EngineContext.getGlobalConfig().getImgLoaderAdapter().loadImageBitmap(adIcon.getUrl(), (ImageView) adIconView, ImageView.ScaleType.CENTER_CROP, new ImageBitmapListener() {
            @Override
            public void onImageFinish(String url, boolean isCache, Bitmap bmp) {
              // This callback applies the bitmap only when it came from cache and is not recycled;
              // otherwise it leaves the view unchanged.
              if (isCache && bmp != null && !bmp.isRecycled()) {
                ((ImageView) adIconView).setImageBitmap(bmp);
              }
            }
          });
        }
      }
    }
  }

  /**
   * Prefers the Activity held by the slot's reference, and falls back to the application context
   * when there is no reference or it no longer holds an Activity.
   */
  private Context getActivityContext() {
    Context activity;
    if (adSlot.getActivityReference() == null) {
      activity = null;
    } else {
      activity = (Activity) adSlot.getActivityReference().get();
    }
    return activity == null ? EngineContext.getApplicationContext() : activity;
  }

  @Override
  public boolean canFillAdAtOnce() {
    // True only while the loader exists and reports a ready ad, so it is false after destroy.
    return nativeLoader != null && nativeLoader.isAdReady();
  }

  @SuppressWarnings("all")
  private double resolvePrice(TTNativeAd ad) {
    // A positive configured price wins; with 0 or less the price is taken from the ad itself.
    if (getPrice() > 0) {
      return getPrice();
    }
    return getRealTimePrice(ad);
  }

  // Bid price from the ad's media extra info, -1 when absent
  @Override
  protected double getOriginPrice(Object instance) {
    // Only an Integer value counts: {"price": 1200} gives 1200.0, while a Long or String price
    // gives -1.
    if (instance instanceof TTNativeAd) {
      Map<String, Object> map = ((TTNativeAd) instance).getMediaExtraInfo();
      if (map != null && map.get("price") instanceof Integer) {
        return (int) map.get("price");
      }
    }
    return -1;
  }

  @Override
  protected boolean fetchPriceFromAdBody() {
    // The parent runs first and its result is ignored; this always returns true, even when the
    // helper is not initialised and no request is made.
    super.fetchPriceFromAdBody();
    if (PangolinHelper.checkInit() && nativeLoader != null) {
      // Treats the ad as advanced only when the slot's use_native value is exactly 1; a missing
      // key yields -1, giving false.
      boolean isAdv = adSlot.getAdContext().getConfig().getLong(adSlot.getSlotKey(), "use_native", -1L) == 1L;
      nativeLoader.fetchNativePrice(getActivityContext(), isAdv, adnConfig.getPlacementId(), new PangolinBusinessLoader.IBusinessLoaderPriceCallBack<List<TTNativeAd>>() {
        @Override
        public void onRequestAd() {
          reportAdSend();
        }

        @Override
        public void onPriceCallBack(List<TTNativeAd> loaderList, int code, String msg) {
          // Only the first ad is priced. The list is also processed, so a later loadAd finds
          // adAdapter set and just verifies it instead of requesting again.
          if (loaderList != null && !loaderList.isEmpty()) {
            TTNativeAd ad = loaderList.get(0);
            if (ad != null) {
              double price = resolvePrice(ad);
              if (price > 0) {
                // A price of 0 or below leaves priceInfo unset; a positive one is recorded in RMB.
                priceInfo = new PriceInfo(price, "RMB", "", "");
              }
            }
            processNativeAds(loaderList);
          }
          // Without a price the host gets both an ad error with the SDK code and a price error;
          // with a price it gets only onPriceReceived.
          if (priceInfo == null) {
            onAdError2(new AdError(code, msg));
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
  public void loadAd(FetchAdListener loader) {
    super.loadAd(loader);
    LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"pangolin native start load"});
    // An adapter built by an earlier price fetch is reused; only its asset id is verified, and no
    // new request is sent.
    if (adAdapter != null) {
      verifyAd(adAdapter.getAdnProduct().getAssetId());
      return;
    }
    if (PangolinHelper.checkInit() && nativeLoader != null) {
      // Same use_native rule as the price fetch.
      boolean isAdv = adSlot.getAdContext().getConfig().getLong(adSlot.getSlotKey(), "use_native", -1L) == 1L;
      nativeLoader.fetchNativeAd(getActivityContext(), isAdv, adnConfig.getPlacementId(), new PangolinBusinessLoader.IBusinessLoaderAdCallBack<List<TTNativeAd>>() {
        @Override
        public void onRequestAd() {
          reportAdSend();
        }

        @Override
        public void onAdLoaded(List<TTNativeAd> loaderList) {
          // Order matters: processing first fills adAdapter, so verifyAd can read the asset id. If
          // processing rejected the ad, onLoadError2 has already fired and an empty id is
          // verified.
          processNativeAds(loaderList);
          onAdReceived(false);
          verifyAd(adAdapter != null? adAdapter.getAdnProduct().getAssetId() : "");
        }

        @Override
        public void onError(int code, String message) {
          onLoadError2(new AdError("native ad error : code = " + code + " msg = " + message));
          LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"pangolin native error: code = " + code + " message = " + message});
        }
      });
    } else {
      // Reached when the helper is not initialised or the loader was cleared by destroy.
      onLoadError2(new AdError("native ad no init"));
      LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"pangolin native is not initialized"});
    }
  }

  private void adjustAdChoicesMargin(ViewGroup container, int bottomInfoHeight) {
    // Only the last child is checked, so the badge must be added last with FrameLayout params. A
    // positive existing bottom margin is kept, so repeated registrations do not stack the offset.
    int childCount = container.getChildCount();
    if (childCount <= 0) {
      return;
    }
    View button = container.getChildAt(container.getChildCount() - 1);
    if (button instanceof AdChoicesView) {
      ViewGroup.LayoutParams params = button.getLayoutParams();
      if (params instanceof FrameLayout.LayoutParams) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) params;
        if (p.bottomMargin <= 0) {
          p.bottomMargin = DensityUtil.dpToPx(bottomInfoHeight);
          button.setLayoutParams(params);
        }
      }
    }
  }

  private void processNativeAds(List<TTNativeAd> tmpList) {
    // Once an adapter exists, later lists are ignored; this keeps the ad chosen during the price
    // fetch when loadAd follows.
    if (adAdapter != null) {
      return;
    }
    if (tmpList == null || tmpList.isEmpty()) {
      onLoadError2(new AdError("native ad response is empty"));
      LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"pangolin load native ads empty"});
    } else {
      // Only the first ad in the response is used; any others are dropped.
      TTNativeAd ad = tmpList.get(0);
      if (ad == null) {
        onLoadError2(new AdError("native ad response is empty"));
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"pangolin load native ad empty"});
        return;
      }
      int imageMode = ad.getImageMode();
      // A negative render type means the helper has no rendering for this image mode, so the ad is
      // rejected.
      int renderType = PangolinHelper.getSdkCreateType(imageMode);
      if (renderType < 0) {
        onLoadError2(new AdError("native ad no support style"));
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"pangolin load native mode error"});
        return;
      }
      int interactionType = ad.getInteractionType();
      // Interaction types 5 and -1 are rejected before any state is stored.
      if (interactionType == 5 || interactionType == -1) {
        onLoadError2(new AdError("native ad no support action type"));
        LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"pangolin load native interactionType error"});
        return;
      }
      nativeAd = ad;
      AdnProduct adnProduct = createBaseAdnProduct();
      String adId = "";
      // The raw response JSON is optional; without it the asset id stays "" and no original JSON
      // is stored.
      JSONObject nativeAdInfo = PangolinHelper.getResponseContent(nativeAd, PangolinHelper.fullScreenCreativePaths);
      if (nativeAdInfo != null) {
        adId = PangolinHelper.getAdId(nativeAdInfo);
        adnProduct.putValue(AdnProduct.KEY_EXTRA_JSON_ORIGIN, nativeAdInfo);
      }
      adnProduct.putValue(AdnProduct.KEY_AD_STYLE, PangolinHelper.getAdStyle(imageMode, interactionType));
      adnProduct.putValue(AdnProduct.KEY_DESCRIPTION, nativeAd.getDescription());
      adnProduct.putValue(AdnProduct.KEY_TITLE, nativeAd.getTitle());
      // The logo is decoded from the app drawable named noah_pangolin_logo; getAdChoicesView
      // returns this bitmap.
      adnProduct.putValue(AdnProduct.KEY_AD_LOGO, BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(context, "noah_pangolin_logo")));
      adnProduct.putValue(AdnProduct.KEY_CREATE_TYPE, renderType);
      adnProduct.putValue(AdnProduct.KEY_CALL_TO_ACTION, PangolinHelper.getCtaText(context, interactionType));
      // interaction type 4 is an app download (1), anything else opens a page (2)
      adnProduct.putValue(AdnProduct.KEY_APP_OR_WEB_TYPE, interactionType == 4 ? 1 : 2);
      adnProduct.putValue(AdnProduct.KEY_RATING, nativeAd.getAppScore());
      // Uses the same price rule as the bidding path, so a configured price overrides the ad's own
      // price.
      adnProduct.putValue(AdnProduct.KEY_PRICE, resolvePrice(ad));
      adnProduct.putValue(AdnProduct.KEY_ASSET_ID, adId);
      TTImage ttImage = nativeAd.getIcon();
      if (ttImage != null) {
        adnProduct.putValue(AdnProduct.KEY_ICON, new SdkAssets.Image(ttImage.getImageUrl(), ttImage.getWidth(), ttImage.getHeight()));
      }
      List<SdkAssets.Image> images = new ArrayList<>();
      List<TTImage> creativeList = nativeAd.getImageList();
      // Covers are stored only when the SDK returns a list; an empty list stores no images, and a
      // null list leaves the key unset.
      if (creativeList != null) {
        for (TTImage image : creativeList) {
          // Each image carries the helper's default aspect ratio for this image mode.
          images.add(new SdkAssets.Image(image.getImageUrl(), image.getWidth(), image.getHeight(), PangolinHelper.getDefaultRate(imageMode)));
        }
        adnProduct.putValue(AdnProduct.KEY_COVERS, images);
      }
      String source = nativeAd.getSource();
      adnProduct.putValue(AdnProduct.KEY_SOURCE, source);
      // Same video test as getMediaView, so the product flag and the chosen view agree.
      boolean hasVideo = imageMode == 5 || imageMode == 15;
      adnProduct.putValue(AdnProduct.KEY_IS_VIDEO, hasVideo);
      adnProduct.putValue(AdnProduct.KEY_EXTRA_JSON, PangolinHelper.getAdSimpleJson(renderType, interactionType, nativeAd.getTitle(), source, images, nativeAdInfo));
      // The adapter is created only after the product is complete; assigning adAdapter is what
      // makes later processNativeAds calls return early.
      adAdapter = new MediaAdapter(adnProduct, this, adSlot);
      adapterList.add(adAdapter);
      // Idle, failed and finished download states are forwarded as host events 5, 6 and 7; active,
      // paused and installed are only logged.
      nativeAd.setDownloadListener(new TTAppDownloadListener() {
        @Override
        public void onIdle() {
          LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"pangolin native ad click apk download start"});
          onAdEvent(adAdapter, 5, null);
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
          LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"pangolin native ad click apk active"});
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
          LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"pangolin native ad click apk paused"});
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
          LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"pangolin native ad click apk download failed"});
          onAdEvent(adAdapter, 6, null);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
          LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"pangolin native ad click apk download finished"});
          onAdEvent(adAdapter, 7, null);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
          LogUtil.log("Noah-Core", adSlot.getSessionId(), adSlot.getSlotKey(), TAG, new String[]{"pangolin native ad click apk installed"});
        }
      });
      if (hasVideo) {
        // Video listeners need a TTFeedAd; any other ad returns here, so it is never preloaded and
        // raises no video events.
        if (!(nativeAd instanceof TTFeedAd)) {
          return;
        }
        ((TTFeedAd) nativeAd).setVideoAdListener(new TTFeedAd.VideoAdListener() {
          @Override
          public void onVideoError(final int errorCode, final int extraCode) {
            // Lifecycle callbacks are posted through ThreadUtil and null-checked when they run, so
            // a destroy before they run drops them. The onAdEvent calls in these handlers run at
            // once, on the SDK's callback thread.
            ThreadUtil.post(2, new Runnable() {
              @Override
              public void run() {
                if (videoLifeCallback != null) {
                  videoLifeCallback.onVideoError();
                }
              }
            });
          }

          @Override
          public void onVideoAdStartPlay(TTFeedAd ad) {
            if (videoCallback != null) {
              videoCallback.onHideCover(adSlot, 1);
            }
            ThreadUtil.post(2, new Runnable() {
              @Override
              public void run() {
                if (videoLifeCallback != null) {
                  videoLifeCallback.onVideoStart();
                }
              }
            });
            onAdEvent(adAdapter, 1, null);
          }

          @Override
          public void onVideoAdPaused(TTFeedAd ad) {
            ThreadUtil.post(2, new Runnable() {
              @Override
              public void run() {
                if (videoLifeCallback != null) {
                  videoLifeCallback.onVideoPause();
                }
              }
            });
            onAdEvent(adAdapter, 8, null);
          }

          @Override
          public void onVideoAdContinuePlay(TTFeedAd ad) {
            ThreadUtil.post(2, new Runnable() {
              @Override
              public void run() {
                if (videoLifeCallback != null) {
                  videoLifeCallback.onVideoResume();
                }
              }
            });
            onAdEvent(adAdapter, 9, null);
          }

          @Override
          public void onProgressUpdate(final long current, final long duration) {
            ThreadUtil.post(2, new Runnable() {
              @Override
              public void run() {
                if (videoLifeCallback != null) {
                  videoLifeCallback.onProgress(current, duration);
                }
              }
            });
            // Progress as a fraction: current 3000 of duration 15000 gives 0.2. A zero duration
            // gives 0 rather than the NaN or Infinity of float division.
            float process = duration > 0 ? current * 1.0f / duration : 0f;
            onAdEvent(adAdapter, 2, process);
          }

          @Override
          public void onVideoLoad(TTFeedAd ad) {

          }

          @Override
          public void onVideoAdComplete(TTFeedAd ad) {
            if (videoCallback != null) {
              videoCallback.onHideCover(adSlot, 2);
            }
            ThreadUtil.post(2, new Runnable() {
              @Override
              public void run() {
                if (videoLifeCallback != null) {
                  videoLifeCallback.onVideoEnd();
                }
              }
            });
            onAdEvent(adAdapter, 4, null);
          }
        });
      } else {
        // Non-video covers are fetched ahead of display; the outcome is ignored, so a failed
        // preload does not block the ad.
        ImagePreloadUtil.preload(images, new ImagePreloadUtil.PreloadCallback() {
          @Override
          public void onLoadSuccess() {}

          @Override
          public void onLoadError() {}
        });
      }
    }

  }

  /**
   * Implemented by PangolinAdContainer, which getMediaView stores as videoCallback.
   */
  public interface IPangolinVideoCallBack {
    /**
     * 隐藏封面
     * @param slot 展示的广告
     * @param action 1-play，2-end
     */
    void onHideCover(AdRequestTask slot, int action);
  }
}

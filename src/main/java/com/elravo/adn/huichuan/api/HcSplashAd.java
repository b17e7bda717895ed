/*
 * Loads a splash ad for one slot and reports the outcome to a SplashAdListener2. loadAd checks the
 * config and slot id, then hands the request to AdRequester. handleResponse walks the response
 * down to the matching slot's ads, wraps each non-null ad in a SplashAdItem, settles the splash
 * type from the first item and loads that item's image before calling onAdLoaded. Each failure
 * goes through notifyError, and the listener is one field shared by all calls on the instance.
 */
package com.elravo.adn.huichuan.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elravo.adn.huichuan.constant.ErrorCode;
import com.elravo.adn.huichuan.data.AdContent;
import com.elravo.adn.huichuan.data.AdItem;
import com.elravo.adn.huichuan.data.AdResponse;
import com.elravo.adn.huichuan.data.SlotAd;
import com.elravo.adn.huichuan.net.AdRequester;
import com.elravo.adn.huichuan.net.HcAdCallback;
import com.elravo.adn.huichuan.utils.HcThreadUtils;
import com.elravo.adn.huichuan.utils.log.AdLog;
import com.elravo.adn.huichuan.view.splash.SplashAdItem;
import com.elravo.adn.huichuan.view.splash.SplashAdListener2;
import com.elravo.api.RequestInfo;
import com.elravo.api.delegate.ImageBitmapListener;
import com.elravo.sdk.business.ad.SdkAssets;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.common.glide.ImageLoadOptions;
import com.elravo.sdk.util.AssetsLoader;
import com.elravo.sdk.util.LogUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class HcSplashAd {
    private static final String TAG = "HCSplashAd";
    private static final boolean DEBUG = ApiConfig.DEBUG;
    private Context context;
    /**
     * Replaced on each loadAd call, so a later call redirects callbacks still pending from an
     * earlier one.
     */
    private SplashAdListener2 splashListener;

    public HcSplashAd(Context context) {
        this.context = context;
    }

    public void loadAd(final AdConfig2 adConfig, RequestInfo requestInfo,
                       SplashAdListener2 splashListener) {
        // With no listener there is nowhere to report, so the call ends silently before any
        // request is made.
        if (splashListener == null) {
            return;
        }
        this.splashListener = splashListener;
        if (adConfig == null) {
            if (DEBUG) {
                AdLog.e(TAG, "【HC】【SplashAd】adSlot is null");
            }
            notifyError(ErrorCode.AD_HCADSLOT_IS_NULL.getCode(),
                    ErrorCode.AD_HCADSLOT_IS_NULL.getMessage());
            return;
        }

        String slotId = adConfig.getSlotId();
        if (TextUtils.isEmpty(slotId)) {
            if (DEBUG) {
                AdLog.e(TAG, "【HC】【SplashAd】slotId is null");
            }
            notifyError(ErrorCode.AD_SLOTID_IS_EMPTY.getCode(),
                    ErrorCode.AD_SLOTID_IS_EMPTY.getMessage());
            return;
        }

        if (DEBUG) {
            AdLog.d(TAG, "【HC】【SplashAd】starting loadAd, slotId=" + slotId);
        }

        AdRequester.requestAd(adConfig, requestInfo, new HcAdCallback<AdResponse>() {

            @Override
            public void onSuccess(AdResponse response) {
                handleResponse(response, adConfig);
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                // Timeouts get their own code with the enum's fixed message; every other failure
                // uses the generic protocol code but passes the requester's own errorMsg through.
                if (throwable instanceof SocketTimeoutException) {
                    notifyError(ErrorCode.AD_HTTP_PROTOCOL_TIMEOUT.getCode(),
                            ErrorCode.AD_HTTP_PROTOCOL_TIMEOUT.getMessage());
                } else {
                    notifyError(ErrorCode.AD_HTTP_PROTOCOL_ERROR.getCode(), errorMsg);
                }
            }
        });
    }

    private void handleResponse(AdResponse response, final AdConfig2 adConfig) {
        if (response == null) {
            notifyError(ErrorCode.AD_RESPONSE_DATA_NULL.getCode(),
                    ErrorCode.AD_RESPONSE_DATA_NULL.getMessage());
            return;
        }

        List<SlotAd> slotAdList = response.slotAds;
        if (slotAdList == null || slotAdList.isEmpty()) {
            notifyError(ErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL.getCode(),
                    ErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL.getMessage());
            return;
        }

        // Takes the first non-null entry whose slotId equals the requested one; later entries with
        // the same id are ignored.
        SlotAd slotAd = null;
        for (SlotAd one : slotAdList) {
            if (one != null && TextUtils.equals(one.slotId, adConfig.getSlotId())) {
                slotAd = one;
                break;
            }
        }

        if (slotAd == null) {
            notifyError(ErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL.getCode(),
                    ErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL.getMessage());
            return;
        }
        final List<AdItem> adList = slotAd.ads;
        if (adList == null || adList.isEmpty()) {
            notifyError(ErrorCode.AD_RESPONSE_DATA_ADLIST_NULL.getCode(),
                    ErrorCode.AD_RESPONSE_DATA_ADLIST_NULL.getMessage());
            return;
        }

        // Null ads are skipped rather than failing; the memory-list error fires only when every
        // entry was null.
        final List<SplashAdItem> itemList = new ArrayList<>();
        for (AdItem one : adList) {
            if (one == null) {
                continue;
            }
            itemList.add(new SplashAdItem(context, adConfig, one));
        }
        if (itemList.isEmpty()) {
            notifyError(ErrorCode.AD_MEMORY_DATA_SLOTAD_NULL.getCode(),
                    ErrorCode.AD_MEMORY_DATA_SLOTAD_NULL.getMessage());
            return;
        }

        // Only this first item decides the splash type and the loaded image, though the whole list
        // goes to onAdLoaded.
        final SplashAdItem item = itemList.get(0);
        AdContent adContent = item.getAdItem().content;
        // Shake counts as supported only when content exists and canShake is exactly "1"; null
        // content or any other value means no support.
        boolean flag = (adContent != null && "1".equals(adContent.canShake));
        // 请求样式为 4 且广告不支持摇一摇时，改用降级样式
        int splashType = adConfig.getSplashType();
        int downGradeSplashType = adConfig.getDowngradeSplashType();
        // For example, requested type 4 with canShake "0" and downgrade type 1 gives 1; requested
        // 4 with canShake "1" stays 4; requested 2 stays 2 whatever canShake holds.
        splashType = splashType == 4 && !flag ? downGradeSplashType : splashType;
        LogUtil.log(TAG, "", "", "", new String[]{"splash_type hc 确定最终决定的展示样式:" + splashType});
        item.getSplashConfig().setSplashType(splashType);

        final List<SdkAssets.Image> imgAssetsList = new ArrayList<>();
        imgAssetsList.add(new SdkAssets.Image(item.getImageUrl(), 9, 16));

        // Built with the asset count, here one, and marked loaded when the asset loader succeeds;
        // it is attached to the item only once the bitmap is also in hand.
        final ImageLoadOptions imgOptions = new ImageLoadOptions(imgAssetsList.size());
        AssetsLoader.load(imgAssetsList, new AssetsLoader.AssetsListener() {
            @Override
            public void onLoadSuccess() {
                imgOptions.markLoaded();

                // A second fetch through the globally configured image loader produces the Bitmap
                // itself, and it starts only after the asset loader reported success.
                EngineContext.getGlobalConfig().getImgLoaderAdapter().loadImageBitmap(item.getImageUrl(), null, ImageView.ScaleType.CENTER_CROP, new ImageBitmapListener() {
                    @Override
                    public void onImageFinish(String errorMsg, boolean success, Bitmap bitmap) {
                        // A failed load, a missing bitmap or an already recycled one all count as
                        // a download error, and the item records the error before the listener
                        // hears of it.
                        if (!success || bitmap == null || bitmap.isRecycled()) {
                            item.setError(ErrorCode.AD_IMAGE_DOWNLOAD_ERROR);
                            notifyError(ErrorCode.AD_IMAGE_DOWNLOAD_ERROR.getCode(),
                                    ErrorCode.AD_IMAGE_DOWNLOAD_ERROR.getMessage());
                            return;
                        }
                        item.setBitmap(bitmap);
                        item.setImageLoadOptions(imgOptions);

                        // Success is reported straight from the image loader's callback, not
                        // through HcThreadUtils.post as errors are.
                        if (splashListener != null) {
                            splashListener.onAdLoaded(itemList);
                        }
                    }
                });
            }

            @Override
            public void onLoadError() {
                LogUtil.error("Noah-Core", TAG, "hc splash resource error");
                item.setError(ErrorCode.AD_IMAGE_DOWNLOAD_ERROR);
                notifyError(ErrorCode.AD_IMAGE_DOWNLOAD_ERROR.getCode(),
                        ErrorCode.AD_IMAGE_DOWNLOAD_ERROR.getMessage());
            }
        });
    }

    private void notifyError(final int code, final String message) {
        // The field is read inside run, so the error goes to whichever listener it holds when the
        // posted task executes; a null field drops the error.
        HcThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (splashListener != null) {
                    splashListener.onError(code, message);
                }
            }
        });
    }

}

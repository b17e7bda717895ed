/*
 * Loads a splash ad and makes sure its image is downloaded before reporting success. loadAd sends
 * the request through AdRequester. handleResponse checks that the response matches the slot and
 * has images, builds a SplashAd2, and posts an image download through ThreadManager2. The listener
 * gets onSplashAdLoad only when AdImageCache reports a successful download; a failed download
 * yields an error callback plus an event sent through EventReporter2. Errors pass through the two
 * notifyError overloads, which log and then call the listener on the UI thread.
 */
package com.norveza.controller.ad.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.controller.ad.common.constant.AdError;
import com.norveza.controller.ad.common.model.AdImage;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.report.AdEventData;
import com.norveza.controller.ad.common.report.EventReporter2;
import com.norveza.controller.ad.common.request.AdRequester;
import com.norveza.controller.ad.common.utils.DisplayUtils;
import com.norveza.controller.ad.common.utils.log.AppLog;
import com.norveza.controller.ad.common.view.splash.SplashAd2;
import com.norveza.controller.ad.common.view.splash.SplashAdListener2;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.typedcallback.TypedCallback;
import com.belnotec.adversdk.base.ThreadManager2;
import com.belnotec.adversdk.util.AdImageCache;
import com.belnotec.adversdk.util.AdLog;

import java.net.SocketTimeoutException;
import java.util.List;

/**
 * 为插槽位请求得开屏广告
 *
 */
public class SplashAdLoader {
    /**
     * Read when this class initializes, so AdSdkConfig2 must already have debug set by then for
     * the AppLog lines below to fire.
     */
    private static final boolean DEBUG = AdSdkConfig2.DEBUG;

    private SplashAdListener2 splashListener;

    /**
     * 加载广告
     *
     * @param adSlot   广告请求参数
     * @param listener 广告加载监听
     */
    public void loadAd(final Context context, final AdRequest adSlot, SplashAdListener2 listener) {
        // Replaced on every call; callbacks posted for an earlier call reach whichever listener is
        // stored when they run.
        splashListener = listener;
        AdRequester.requestAd(adSlot, new TypedCallback<AdInfo2>() {
            @Override
            public void onFailure(HttpException e) {
                AdLog.logInfoTagged("CommonSplashAdNative", "load splash on fail, throwable is " + e);
                if (e != null && e.getException() instanceof SocketTimeoutException) {
                    notifyError(AdError.AD_HTTP_PROTOCOL_TIMEOUT);
                } else {
                    notifyError(AdError.AD_HTTP_PROTOCOL_ERROR);
                }
            }

            @Override
            public void onSuccess(HttpResult<AdInfo2> result) {
                // The Context from this call is captured for building SplashAd2 and for the image
                // download.
                handleResponse(result.getData(), adSlot, context);
            }
        });
    }

    private void handleResponse(final AdInfo2 adInfo, final AdRequest adSlot, final Context context) {
        if (adInfo == null) {
            // A null response is reported with the same code as a slot mismatch,
            // AD_RESPONSE_DATA_SLOTADLIST_NULL.
            notifyError(AdError.AD_RESPONSE_DATA_SLOTADLIST_NULL);
            return;
        }

        final String adCode = adInfo.getAdCode();
        final String slotId = adSlot.getSlotId();
        if (!TextUtils.equals(slotId, adCode)) {
            if (DEBUG) {
                AppLog.e("CommonSplashAdNative", "【CommonAPI】【SplashAd】response data slotAdList is null, slotId=" + slotId);
            }
            notifyError(AdError.AD_RESPONSE_DATA_SLOTADLIST_NULL);
            return;
        }

        List<AdImage> images = adInfo.getImages();
        // Only images count here; a response with videos but no images is rejected.
        if (images == null || images.isEmpty()) {
            if (DEBUG) {
                AppLog.e("CommonSplashAdNative", "【CommonAPI】【SplashAd】destSlotAd is null, slotId=" + slotId);
            }
            notifyError(AdError.AD_RESPONSE_DATA_SLOTAD_NULL);
            return;
        }
        if (DEBUG) {
            AppLog.d("CommonSplashAdNative", "【CommonAPI】【SplashAd】splashAdList is success, slotId=" + slotId);
        }
        // Built before the download so its image URL can be handed to AdImageCache and the same
        // object delivered on success.
        final SplashAd2 splashAd = new SplashAd2(adSlot, adInfo, context);

        // 下载开屏图片
        ThreadManager2.post(1, new Runnable() {
            @Override
            public void run() {
                AdImageCache.downloadImage(context, splashAd.getImageUrl(), new AdImageCache.DownloadResultListener() {
                    @Override
                    public void onResult(boolean success, String msg) {
                        // Success is signalled only from the download callback, so onSplashAdLoad
                        // is reached only after AdImageCache reports the image downloaded.
                        if (success) {
                            // 下载成功，通知广告加载完成。
                            DisplayUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (splashListener != null) {
                                        splashListener.onSplashAdLoad(splashAd);
                                    }
                                }
                            });
                        } else {
                            // 图片下载失败
                            AdError adError = AdError.AD_IMAGE_DOWNLOAD_ERROR;
                            // The download's own message replaces the AdError's default text in
                            // the error callback.
                            notifyError(adError, msg);

                            // The failure event carries the request, the response and the error,
                            // and is sent whether or not a listener is set.
                            AdEventData eventData = new AdEventData.Builder().setAdSlot(adSlot).
                                    setAdInfo(adInfo).setError(adError).setEventId(3).build();
                            EventReporter2.report(eventData);
                        }
                    }
                });
            }
        });
    }

    /**
     * A null AdError is dropped here with no log or callback; otherwise its default message is
     * used.
     */
    private void notifyError(final AdError adError) {
        if (adError != null) {
            notifyError(adError, adError.getMessage());
        }
    }

    /**
     * Logs before posting, so the log records the error even if no listener is set when the
     * Runnable runs.
     */
    private void notifyError(final AdError adError, final String msg) {
        AdLog.logInfoTagged("CommonSplashAdNative", "On error callback, errorCode is " + adError.getCode() +
                ", msg is " + msg);
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splashListener != null) {
                    splashListener.onError(adError.getCode(), msg);
                }
            }
        });
    }
}

/*
 * Loads one feed ad per call. loadAd checks the listener and the request, then sends the request
 * through AdRequester. handleResponse checks the returned AdInfo2 and wraps it in a single
 * FeedAdImpl. When the response carries an ad-source logo that is not yet in BitmapCache, the logo
 * is fetched and cached before the listener hears of success. Every outcome reaches the listener
 * through DisplayUtils.runOnUiThread, and the listener field is shared state that a later loadAd
 * call overwrites.
 */
package com.norveza.controller.ad.common.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.norveza.controller.ad.common.constant.AdError;
import com.norveza.controller.ad.common.model.AdImage;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.model.VideoInfo;
import com.norveza.controller.ad.common.request.AdRequester;
import com.norveza.controller.ad.common.utils.BitmapCache;
import com.norveza.controller.ad.common.utils.BitmapDecoder;
import com.norveza.controller.ad.common.utils.DisplayUtils;
import com.norveza.controller.ad.common.utils.log.AppLog;
import com.norveza.controller.ad.common.view.feed.FeedAd2;
import com.norveza.controller.ad.common.view.feed.FeedAdImpl;
import com.norveza.controller.ad.common.view.feed.FeedAdLoadListener;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.typedcallback.TypedCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * 为广告位请求广告
 *
 */
public class FeedAdLoader {

    /**
     * This is copied once when the class is initialized, so it reflects AdSdkConfig2.DEBUG only if
     * AdSdkConfig2.Builder.init() ran before this class was first used.
     */
    private static final boolean DEBUG = AdSdkConfig2.DEBUG;

    /**
     * Passed to each FeedAdImpl built from a response.
     */
    private Context mContext;

    public FeedAdLoader(Context context) {
        mContext = context;
    }

    private AdRequest adSlot;

    private FeedAdLoadListener feedListener;

    /**
     * 加载广告
     */
    public void loadAd(final AdRequest adSlot, FeedAdLoadListener listener) {
        // With no listener there is nowhere to report, so the call returns without sending a
        // request or making any callback.
        if (listener == null) {
            return;
        }
        // The listener is stored before the request is checked, so a null request can still be
        // reported through notifyError.
        feedListener = listener;

        if (adSlot == null) {
            notifyError(AdError.AD_COMMONADSLOT_IS_NULL.getCode(), AdError.AD_COMMONADSLOT_IS_NULL.getMessage());
            return;
        }

        // handleResponse compares against and builds FeedAdImpl from the request passed in, not
        // this field, which a later loadAd call replaces.
        this.adSlot = adSlot;
        if (TextUtils.isEmpty(adSlot.getSlotId())) {
            notifyError(AdError.AD_SLOTID_IS_EMPTY.getCode(), AdError.AD_SLOTID_IS_EMPTY.getMessage());
            return;
        }
        AdRequester.requestAd(adSlot, new TypedCallback<AdInfo2>() {
            @Override
            public void onFailure(HttpException e) {
                // A SocketTimeoutException wrapped in the HttpException maps to the timeout code;
                // a null exception or any other cause maps to the generic protocol error.
                if (e != null && e.getException() instanceof SocketTimeoutException) {
                    notifyError(AdError.AD_HTTP_PROTOCOL_TIMEOUT.getCode(), AdError.AD_HTTP_PROTOCOL_TIMEOUT.getMessage());
                } else {
                    notifyError(AdError.AD_HTTP_PROTOCOL_ERROR.getCode(), AdError.AD_HTTP_PROTOCOL_ERROR.getMessage());
                }
            }

            @Override
            public void onSuccess(HttpResult<AdInfo2> result) {

                handleResponse(result.getData(), adSlot);
            }
        });
    }

    private void handleResponse(final AdInfo2 adInfo, AdRequest adSlot) {
        if (adInfo == null) {
            notifyError(AdError.AD_RESPONSE_DATA_NULL.getCode(), AdError.AD_RESPONSE_DATA_NULL.getMessage());
            return;
        }
        final String adCode = adInfo.getAdCode();
        final String slotId = adSlot.getSlotId();
        // The response must belong to the requested slot. slotId "A1" with adCode "A1" continues,
        // while adCode "B2" or null is reported as a slot-list error.
        if (!TextUtils.equals(slotId, adCode)) {
            if (DEBUG) {
                AppLog.e("CommonFeedAdNative", "【CommonAPI】【FeedAd】response data slotAdList is null, slotId=" + slotId);
            }
            notifyError(AdError.AD_RESPONSE_DATA_SLOTADLIST_NULL.getCode(), AdError.AD_RESPONSE_DATA_SLOTADLIST_NULL.getMessage());
            return;
        }
        List<AdImage> images = adInfo.getImages();
        List<VideoInfo> videos = adInfo.getVideos();
        // Only a response with neither images nor videos is rejected; one image and no videos, or
        // the reverse, is enough.
        if ((images == null || images.isEmpty()) && (videos == null || videos.isEmpty())) {
            if (DEBUG) {
                AppLog.e("CommonFeedAdNative", "【CommonAPI】【FeedAd】destSlotAd is null, slotId=" + slotId);
            }
            notifyError(AdError.AD_RESPONSE_DATA_SLOTAD_NULL.getCode(), AdError.AD_RESPONSE_DATA_SLOTAD_NULL.getMessage());
            return;
        }
        final List<FeedAd2> feedAds = new ArrayList<>();
        feedAds.add(new FeedAdImpl(mContext, adSlot, adInfo));

        // 广告已经拿到了，但是解析到Ad类此时出错了
        if (feedAds.isEmpty()) {
            if (DEBUG) {
                AppLog.e("CommonFeedAdNative", "【CommonAPI】【FeedAd】feedAdList is null, slotId=" + slotId);
            }
            notifyError(AdError.AD_RESPONSE_DATA_ADLIST_NULL.getCode(), AdError.AD_RESPONSE_DATA_ADLIST_NULL.getMessage());
            return;
        }
        String adSourceLogo = adInfo.getAdSourceLogo();
        // If decoding returns null, the cache is left untouched and the ad is still delivered; the
        // logo is fetched again on the next response that names it.
        if (!TextUtils.isEmpty(adSourceLogo) && !BitmapCache.getInstance().isBitmapCached(adSourceLogo)) {
            Bitmap bitmap = BitmapDecoder.decodeByteArray(
                    NetFacade.createLoader(adSourceLogo).executeBytes().getData());
            if (null != bitmap) {
                BitmapCache.getInstance().cacheBitmap(adSourceLogo, bitmap);
            }
        }
        if (DEBUG) {
            AppLog.d("CommonFeedAdNative", "【CommonAPI】【FeedAd】feedAdList is success, slotId=" + slotId);
        }
        // feedAds is final so the posted Runnable can deliver it after handleResponse returns.
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (feedListener != null) {
                    feedListener.onFeedAdLoad(feedAds);
                }
            }
        });
    }

    /**
     * Posts to the UI thread and reads feedListener only when the Runnable runs, so if loadAd was
     * called again in the meantime, the error reaches the newer listener.
     */
    private void notifyError(final int code, final String msg) {
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (feedListener != null) {
                    feedListener.onError(code, msg);
                }
            }
        });
    }
}

/*
 * Builds the reader-page ad wrapper around SDK native ad data, and reports a successful ad request
 * to analytics. createReaderAd fills a NativeAdDataWrapper with the book's extra info and
 * localized labels, then hands it to ReadAdHelper for more filling. reportAdRequest sends one
 * "page_read" tracker event that describes the request. The two methods share no state and can be
 * called in either order.
 */
package com.norveza.y4.operation.ad;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.controller.main.R;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 书籍阅读页提示信息广告写入读取助手类
 */
public class AdReadHelper {


    /**
     * Click handling is switched off on the wrapper. Every label text comes from the context's
     * resources, so the context must be able to resolve them. ReadAdHelper.fillBannerFromOperation
     * runs last, after all fields here are set.
     */
    static NativeAdDataWrapper createReaderAd(Context context, NativeAdData nativeAdData
            , BookAppendExtInfo bookAppendExtInfo) {
        NativeAdDataWrapper nativeAdDataWrapper = new NativeAdDataWrapper(nativeAdData);
        Resources resources = context.getResources();
        nativeAdDataWrapper.setSourceTag(resources.getString(R.string.advert_txt));
        nativeAdDataWrapper.setClickEnabled(false);
        nativeAdDataWrapper.setBookAppendExtInfo(bookAppendExtInfo);
        nativeAdDataWrapper.setAdTag(resources.getString(R.string.advert_read_bottom_tip));
        nativeAdDataWrapper.setAdLabel(resources.getString(R.string.advert_read_bottom_btn));
        ReadAdHelper.fillBannerFromOperation(nativeAdDataWrapper);
        return nativeAdDataWrapper;
    }

    /**
     * adData is dereferenced for its slot id, request id and second slot id, so it must not be
     * null. is_cached is always reported as "0" from this method.
     */
    static void reportAdRequest(final int adMode, final NativeAdData adData, String bookId
            , String placeId, String deliveryId, String extData) {
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("feed_ad_request_succ_ad_exist")
                .setBookId(bookId)
                .putParam("ad_mode", String.valueOf(adMode))
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", placeId)
                .putParam("ad_code", adData.getSlotId())
                .putParam("delivery_id", deliveryId)
                .putParam("is_cached", "0")
                .putParam("ad_sdk_request_id", adData.getRequestId());
        // ext_data is added only when extData is non-null and non-empty. Otherwise the key is left
        // out of the event rather than sent blank.
        if (!TextUtils.isEmpty(extData)) {
            event.putParam("ext_data", extData);
        }
        event.putParam("huichuan_ad_code", adData.getHcSlotId());
        TrackerManager.getInstance().track(event);
    }
}

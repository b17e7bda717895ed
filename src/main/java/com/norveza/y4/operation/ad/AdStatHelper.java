/*
 * Builds the same reader-page ad wrapper as AdReadHelper, and reports a successful ad request from
 * a loaded INativeAd. createReaderAd and reportAdRequestSuccess are independent static helpers
 * with no shared state. Unlike the other helper, the report adds the ad's price and lets the
 * caller say whether the ad came from cache.
 */
package com.norveza.y4.operation.ad;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.ad.export.INativeAd;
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
public class AdStatHelper {

    /**
     * Same construction as AdReadHelper.createReaderAd: clicks are disabled, the source tag and
     * the bottom tip and button texts come from resources, and the book extra info is attached.
     * ReadAdHelper.fillBannerFromOperation is applied last, to the fully set wrapper.
     */
    static NativeAdDataWrapper createReaderAd(Context context, NativeAdData nativeAdData
            , BookAppendExtInfo bookAppendExtInfo) {
        NativeAdDataWrapper adDataWrapper = new NativeAdDataWrapper(nativeAdData);
        Resources resources = context.getResources();
        adDataWrapper.setSourceTag(resources.getString(R.string.advert_txt));
        adDataWrapper.setClickEnabled(false);
        adDataWrapper.setBookAppendExtInfo(bookAppendExtInfo);
        adDataWrapper.setAdTag(resources.getString(R.string.advert_read_bottom_tip));
        adDataWrapper.setAdLabel(resources.getString(R.string.advert_read_bottom_btn));
        ReadAdHelper.fillBannerFromOperation(adDataWrapper);
        return adDataWrapper;
    }

    /**
     * Mode, price and request id are read from nativeAd, so it must not be null. The ad code comes
     * from the caller, not from the ad. isCached maps true to "1" and false to "0".
     */
    static void reportAdRequestSuccess(final INativeAd nativeAd, String bookId, String placeId
            , String deliveryId, String adCode, String extData, boolean isCached) {
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("feed_ad_request_succ_ad_exist")
                .prepare()
                .setBookId(bookId)
                .putParam("ad_mode", String.valueOf(nativeAd.getMode()))
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", placeId)
                .putParam("ad_code", adCode)
                .putParam("delivery_id", deliveryId)
                .putParam("ad_price", String.valueOf(nativeAd.getCodePrice()))
                .putParam("is_cached", isCached ? "1" : "0")
                .putParam("ad_sdk_request_id", nativeAd.getRequestId());
        // ext_data is sent only when extData is not null or empty.
        if (!TextUtils.isEmpty(extData)) {
            event.putParam("ext_data", extData);
        }
        TrackerManager.getInstance().track(event);
    }
}

package com.norveza.y4.operation.ad;

import android.content.Context;

import com.bravadex.android.ad.controller.IAdController;
import com.bravadex.android.ad.controller.rtb.RtbAdPreLoader;
import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.export.INativeAd;
import com.bravadex.android.ad.listener.SimpleAdFeedListener;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.y4.operation.BookOperationInfo;

/**
 * 阅读页信息流广告的预加载：按聚合配置的广告源逐个拉取信息流广告，结果缓存待章末/翻页展示
 */
public class ReadFeedAdPreLoader extends RtbAdPreLoader {

    private final Context mContext;
    private BookInfo2 mBookInfo;
    private BookOperationInfo mOperationInfo;
    private BookAppendExtInfo mAppendExtInfo;

    public ReadFeedAdPreLoader(Context context) {
        super(context);
        mContext = context;
    }

    public void setBookInfo(BookInfo2 bookInfo) {
        mBookInfo = bookInfo;
    }

    public void setBookOperationInfo(BookOperationInfo operationInfo) {
        mOperationInfo = operationInfo;
    }

    public void setBookAppendExtInfo(BookAppendExtInfo appendExtInfo) {
        mAppendExtInfo = appendExtInfo;
    }

    @Override
    public String getRtbPrefix() {
        return "read_feed_";
    }

    @Override
    public void loadAd(final IAdController adController, final SlotInfo adItem,
                       final AdAggregationParam adAggregationParam) {
        adController.loadFeedAd(mContext, adItem, new SimpleAdFeedListener() {
            @Override
            public void onResult(INativeAd data) {
                dealOnResult(adController, adItem, data, adAggregationParam);
            }

            @Override
            public void onError(int errorCode, String message) {
                dealOnError(errorCode, message, adAggregationParam);
            }
        }, getUniqueId());
    }
}

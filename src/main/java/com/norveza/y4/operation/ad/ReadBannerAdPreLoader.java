package com.norveza.y4.operation.ad;

import android.content.Context;

import com.bravadex.android.ad.controller.IAdController;
import com.bravadex.android.ad.controller.rtb.RtbAdPreLoader;
import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.export.INativeAd;
import com.bravadex.android.ad.listener.SimpleAdFeedListener;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.y4.operation.BookOperationInfo;

/**
 * 阅读页底部 banner 广告的预加载：按聚合配置的广告源逐个拉取 banner 广告，结果缓存待轮播展示
 */
public class ReadBannerAdPreLoader extends RtbAdPreLoader {

    private final Context mContext;
    private ReadBookInfo mBookInfo;
    private BookOperationInfo mOperationInfo;

    public ReadBannerAdPreLoader(Context context) {
        super(context);
        mContext = context;
    }

    public void setBookInfo(ReadBookInfo bookInfo) {
        mBookInfo = bookInfo;
    }

    public void setBookOperationInfo(BookOperationInfo operationInfo) {
        mOperationInfo = operationInfo;
    }

    @Override
    public String getRtbPrefix() {
        return "read_banner_";
    }

    @Override
    public void loadAd(final IAdController adController, final SlotInfo adItem,
                       final AdAggregationParam adAggregationParam) {
        adController.loadBannerAd(mContext, adItem, new SimpleAdFeedListener() {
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

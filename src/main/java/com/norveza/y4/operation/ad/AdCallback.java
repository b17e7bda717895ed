package com.norveza.y4.operation.ad;

import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.reader.ad.NativeAdDataWrapper;

/**
 * 广告回调接口
 */
public interface AdCallback {

    /**
     * 根据书籍附加信息和广告信息重写后的广告信息
     *
     * @param appendExtInfo bookAppendExtInfo
     * @param adData        adData
     */
    void onAdBound(BookAppendExtInfo appendExtInfo, NativeAdDataWrapper adData);
}

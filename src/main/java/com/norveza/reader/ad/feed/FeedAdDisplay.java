/*
 * Contract for a view that shows a feed ad at a reading position and reports that position.
 */
package com.norveza.reader.ad.feed;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.reader.ad.NativeAdDataWrapper;

public interface FeedAdDisplay {

    // 展示Feed广告
    void showFeedAd(MarkInfo markInfo, NativeAdDataWrapper nativeAdDataWrapper);

    // 获取广告所在位置
    MarkInfo getFeedAdMarkInfo();
}

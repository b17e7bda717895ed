package com.norveza.y4.operation;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.android.reader.bean.BookAppendExtInfo;

/**
 * 阅读器中广告状态回调监听
 */
public interface AdEventListener {

    /**
     * 广告加载完成回调
     */
    void onAdLoaded(NativeAdData nativeInfo, int errorCode);

    /**
     * 广告加载失败回调
     */
    void onAdFailed(MarkInfo chapter, BookAppendExtInfo ext, int errorCode, String errorMsg);

    /**
     * 广告关闭回调
     */
    void onAdClosed(MarkInfo chapter, BookAppendExtInfo ext);

    /**
     * 广告点击回调
     */
    void onAdClicked(MarkInfo chapter, BookAppendExtInfo ext, NativeAdData nativeInfo);

    /**
     * 激励视频广告完成回调
     */
    void onAdRewarded(MarkInfo chapter, BookAppendExtInfo ext);

    /**
     * 激励视频广告开始回调
     */
    void onAdStarted(MarkInfo chapter, BookAppendExtInfo ext);

    /**
     * 激励视频广告暂停回调
     */
    void onAdPaused(MarkInfo chapter, BookAppendExtInfo ext);

    /**
     * 广告展示回调
     */
    void onAdShown(MarkInfo chapter, BookAppendExtInfo ext, NativeAdData nativeInfo);

    /**
     * 激励视频点击跳过回调
     */
    void onAdSkipped(MarkInfo chapter, BookAppendExtInfo ext);

}

package com.elravo.api;

import android.content.Context;
import android.util.AttributeSet;

import com.elravo.sdk.business.ad.BaseMediaView;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;

/**
 * 原生视频广告的媒体视图
 */
public class MediaView extends BaseMediaView {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 广告源给出媒体视图时放进本容器；非自渲染广告没有媒体视图
     */
    public void setNativeAd(NativeAd nativeAd) {
        if (nativeAd != null && nativeAd.mAdapter instanceof MediaAdapter) {
            setNativeAd((MediaAdapter) nativeAd.mAdapter, null);
        }
    }
}

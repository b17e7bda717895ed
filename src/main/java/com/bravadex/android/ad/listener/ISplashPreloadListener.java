package com.bravadex.android.ad.listener;

import com.bravadex.android.ad.data.SplashAd;

import java.util.List;

/**
 * 开屏广告 预加载广告回调监听
 *
 */

public interface ISplashPreloadListener {

    /**
     * 开屏广告 预加载广告结果回调
     *
     * @param list
     */
    void onSplashAdLoad(List<SplashAd> list);

    /**
     * 请求广告错误
     *
     * @param code
     * @param msg
     */
    void onError(int code, String msg);

}

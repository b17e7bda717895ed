package com.norveza.ad.splash;

import android.content.Context;

/**
 * 启动广告的事件回调机制
 */
public interface SplashHost {

    void onAdAttached(Context context, SplashAdData data, Object object);

    /**
     * 是否需要恢复启动页广告的事件
     *
     * @param needResume 是否需要恢复
     */
    void setNeedResume(boolean needResume);

    /**
     * 广告的跳转事件
     *
     * @param url 跳转链接
     */
    void jumpUrl(String url);
}

package com.norveza.controller.ad.common.view.splash;

/**
 * 切屏广告监听
 */
public interface SplashListener {
    /**
     * 广告点击
     */
    void onSplashClick();

    /**
     * 广告展示
     */
    void onSplashShow();

    /**
     * 点击跳过
     */
    void onSplashSkip();

    /**
     * 广告展示错误
     *
     * @param code
     * @param msg
     */
    void onShowError(int code, String msg);

    /**
     * 广告播放结束，或者播放超时
     */
    void onAdTimeOver();
}

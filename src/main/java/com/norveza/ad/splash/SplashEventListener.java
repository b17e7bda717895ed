package com.norveza.ad.splash;

/**
 * 启动广告的事件回调机制
 */
public interface SplashEventListener {

    /**
     * 广告请求成功的回调
     *
     * @param adData {@link SplashAdData}
     */
    void onRequestSucc(SplashAdData adData);

    /**
     * 广告请求成功且广告存在的回调
     *
     * @param adData {@link SplashAdData}
     */
    void onRequestSuccAdExist(SplashAdData adData);

    /**
     * 广告数据就绪、可展示的回调
     *
     * @param adData {@link SplashAdData}
     */
    void onCacheShow(SplashAdData adData);

    /**
     * 广告请求开始前的回调
     */
    void onLoadStart();

    /**
     * 广告关闭回调
     *
     * @param adData     {@link SplashAdData}
     * @param isStarted  启动页面是否已经启动
     * @param errorCode  关闭原因码
     * @param closeType  附加的类型码
     */
    void onSplashClosed(SplashAdData adData, boolean isStarted, int errorCode, int closeType);

    /**
     * 没有可展示广告的回调
     */
    void onNoAd();

    /**
     * 广告回调失败的回调
     *
     * @param adData    {@link SplashAdData}
     * @param errorCode 错误码
     * @param reason    失败原因
     */
    void onCallbackFail(SplashAdData adData, int errorCode, String reason);

    /**
     * 跳过按钮点击
     *
     * @param adData {@link SplashAdData}
     */
    void onSkipClick(SplashAdData adData);

    /**
     * 互动引导点击
     *
     * @param adData {@link SplashAdData}
     */
    void onInteractClick(SplashAdData adData);

    /**
     * 互动引导展示
     *
     * @param adData {@link SplashAdData}
     */
    void onInteractExpo(SplashAdData adData);

    /**
     * 广告展示回调
     *
     * @param adData {@link SplashAdData}
     */
    void onExpo(SplashAdData adData);

    /**
     * 广告点击回调
     *
     * @param adData {@link SplashAdData}
     */
    void onClick(SplashAdData adData);
}

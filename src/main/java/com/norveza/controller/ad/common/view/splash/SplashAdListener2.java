package com.norveza.controller.ad.common.view.splash;

import com.norveza.controller.ad.common.view.rewardvideo.RewardVideoErrorListener;

/**
 * 闪屏广告加载监听
 */
public interface SplashAdListener2 extends RewardVideoErrorListener {

    /**
     * 广告加载回调
     *
     * @param splashApi
     */
    void onSplashAdLoad(SplashAd2 splashApi);
}

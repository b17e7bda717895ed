package com.norveza.controller.ad.common.view.rewardvideo;

/**
 * Shared error callback inherited by both the load and interaction listeners.
 */
public interface RewardVideoErrorListener {
    /**
     * 请求广告发生异常时回调
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onError(int code, String message);
}

package com.norveza.service.push;

import android.content.Context;

/**
 * Implemented by the app and injected through PushCallbackHolder. If none is injected, the holder
 * answers 0, false or null and drops dispatches.
 */
public interface PushCallback {

    /**
     * 推送免打扰时间
     */
    boolean isInPushQuietPeriod();

    /**
     * 用户是否关闭了部分推送
     */
    boolean isUserOptedOut();

    /**
     * 最大推送数量
     */
    int getDayMaxPush();

    /**
     * 禁用推送
     */
    boolean isPushDisabled();

    /**
     * 达到推送上限
     */
    boolean isPushLimitReached();

    /**
     * 获取用户id
     */
    String getUserId();

    /**
     * 抖票推送回调
     *
     * @param context     上下文
     * @param pushInfo    推送信息
     * @param forceNotify 是否触发
     */
    void handleTicketPush(Context context, AgooPushInfo pushInfo, boolean forceNotify);

    /**
     * 自己处理推送事件
     */
    void handleAgooPush(Context context, AgooPushInfo pushInfo);
}

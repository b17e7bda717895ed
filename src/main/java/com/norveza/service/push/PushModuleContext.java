package com.norveza.service.push;

import android.content.Context;

/**
 * 推送模块使用的 Context 等信息
 **/
public class PushModuleContext {
    private static Context sAppContext;
    private static boolean sDebug = false;

    /**
     * Until this runs, getContext returns null. The reference is held statically for the process
     * lifetime.
     */
    public static void install(Context context) {
        sAppContext = context;
    }

    /**
     * 注入回调
     *
     * @param callback 推送消息的回调
     */
    public static void injectCallback(PushCallback callback) {
        PushCallbackHolder.injectCallback(callback);
    }

    /**
     * 设置 Notification 用的图标
     *
     * @param normalIconRes normalIconRes
     * @param smallIconRes  smallIconRes
     */
    public static void setNotificationIcon(int normalIconRes, int smallIconRes) {
        PushNotifyConfig.setNotificationIcon(normalIconRes, smallIconRes);
    }

    /**
     * 获取 推送模块可用的  Context 对象
     *
     * @return Context
     */
    public static Context getContext() {
        return sAppContext;
    }

    /**
     * Off by default. Only this setter changes it.
     */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}

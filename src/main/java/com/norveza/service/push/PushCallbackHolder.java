/*
 * Holds the single injected PushCallback and forwards push queries and push events to it. While
 * none is set, it answers false, 0 or null and drops events.
 */
package com.norveza.service.push;

import android.content.Context;

class PushCallbackHolder {

    private static PushCallback callback;

    static void injectCallback(PushCallback cb) {
        // A later call replaces the earlier callback, and passing null returns every query to its
        // default.
        callback = cb;
    }

    static int getDayMaxPush() {
        if (callback != null) {
            return callback.getDayMaxPush();
        }
        return 0;
    }

    static boolean isPushAllowed() {
        boolean disablePush = isPushDisabled();
        boolean quietPeriod = isInPushQuietPeriod();
        // All three callback queries run on every call, and push is allowed only when none of them
        // is true. With no callback all three are false, so push is allowed. The limit flag is not
        // part of this check.
        return !isUserOptedOut() && !disablePush && !quietPeriod;
    }

    static boolean isPushDisabled() {
        return callback != null && callback.isPushDisabled();
    }

    static boolean isInPushQuietPeriod() {
        return callback != null && callback.isInPushQuietPeriod();
    }

    static boolean isUserOptedOut() {
        return callback != null && callback.isUserOptedOut();
    }

    static boolean isPushLimitReached() {
        return callback != null && callback.isPushLimitReached();
    }

    public static String getUserId() {
        if (callback != null) {
            return callback.getUserId();
        }
        return null;
    }

    /**
     * 用于触发展现抖票推送
     */
    static void dispatchTicketPush(Context context, AgooPushInfo pushInfo, boolean forceNotify) {
        if (callback != null) {
            callback.handleTicketPush(context, pushInfo, forceNotify);
        }
    }

    /**
     * 用于处理推送事件
     */
    static void dispatchPush(Context context, AgooPushInfo pushInfo) {
        if (callback != null) {
            callback.handleAgooPush(context, pushInfo);
        }
    }

}

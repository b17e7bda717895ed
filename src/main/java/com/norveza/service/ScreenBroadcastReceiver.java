package com.norveza.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norveza.splash.UnlockSplashManager;

/**
 * 亮屏、熄屏与解锁广播接收器，记录屏幕状态供开屏判断；解锁时通知解锁开屏（事件 1），熄屏时重新计时（事件 3）。
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    private static boolean sScreenOff;
    /** 已亮屏但还未解锁 */
    private static boolean sScreenOnPending;
    private static boolean sUserPresent;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            sScreenOff = true;
            sScreenOnPending = false;
            sUserPresent = false;
            UnlockSplashManager.onScreenEvent(3);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            sScreenOff = false;
            sScreenOnPending = !sUserPresent;
            UnlockSplashManager.onScreenEvent(2);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            sScreenOff = false;
            sScreenOnPending = false;
            sUserPresent = true;
            UnlockSplashManager.onScreenEvent(1);
        }
    }

    public static boolean isScreenOff() {
        return sScreenOff;
    }

    public static boolean isScreenOnPending() {
        return sScreenOnPending;
    }

    public static boolean isUserPresent() {
        return sUserPresent;
    }
}

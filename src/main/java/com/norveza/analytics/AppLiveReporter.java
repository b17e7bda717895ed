/*
 * Reports the app's liveness once a minute while registered: register hooks a receiver to the
 * system time tick, and each tick runs reportLiveState until unRegister removes it. Each report
 * sorts the app into state 1 (no page back stack), 2 (back stack, foreground) or 3 (back stack,
 * background). It always sends a heart_beat event with that code. It sends a page_main_proc_state
 * event only when the version-plus-state string differs from the one saved in AppPrefs. Nothing is
 * reported while the privacy protocol still needs showing, and register must run before unRegister
 * has anything to remove.
 */
package com.norveza.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.bravadex.android.utils.AppInfo;
import com.norveza.bookshelf.protocol.ProtocolDisplayManager;
import com.norveza.common.utils.AppPrefs;
import com.norveza.launch.LaunchHelper;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.ForegroundMonitor;

/**
 * 用于统计 app 存活状态的工具类.
 */

public class AppLiveReporter {

    private Context mContext;
    /**
     * Held so unRegister removes the exact instance register added; null until register runs.
     */
    private BroadcastReceiver receiver;

    public AppLiveReporter(Context context) {
        mContext = context;
    }

    public void register() {
        receiver = new TimeTickReceiver();
        try {
            // ACTION_TIME_TICK arrives once a minute and reaches only receivers registered in
            // code, which is why registration happens here.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            mContext.registerReceiver(receiver, intentFilter);
        } catch (Throwable e) {
            AppLog.errorTrace("AppLiveReport", e);
        }
    }

    public void unRegister() {
        if (receiver != null) {
            try {
                mContext.unregisterReceiver(receiver);
            } catch (Throwable e) {
                AppLog.errorTrace("AppLiveReport", e);
            }
        }
    }

    private void reportLiveState() {
        if (ProtocolDisplayManager.needShowProtocol()) {
            // 尚未进行隐私协议的显示，直接不进行统计
            return;
        }

        String live = AppPrefs.getAppLive();

        boolean hasBackStack = LaunchHelper.hasBackStack();
        boolean isFront = false;

        if (hasBackStack) {
            // Foreground is queried only when there is a back stack; otherwise isFront stays false
            // and heart_beat reports background.
            isFront = ForegroundMonitor.getInstance().isForeground();
        }

        // 1: 无页面栈, 2: 前台, 3: 后台
        int finalState;
        String st;

        if (hasBackStack) {
            if (isFront) {
                finalState = 2;
            } else {
                finalState = 3;
            }
        } else {
            finalState = 1;
        }

        // For version V and state 3 this gives "V#3"; a new version or state makes it differ from
        // the saved value, so proc_state goes out once per change rather than every minute.
        String newSt = getAppLiveSt(AppInfo.getAppVersionName(), finalState);
        if (!TextUtils.equals(live, newSt)) {
            // Saved before the event is built, so a failure inside the try still counts as
            // reported and is not retried on the next tick.
            AppPrefs.setAppLive(newSt);
            try {
                NotificationManagerCompat manager = NotificationManagerCompat
                        .from(AppContextHolder.getApplication());
                boolean notificationPermission = manager.areNotificationsEnabled();

                TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
                event.setActionId("page_main_proc_state")
                        .setPageId("page_main")
                        .putParam("st", String.valueOf(finalState))
                        .putParam("push_status", notificationPermission ? "1" : "2");
                TrackerManager.getInstance().track(event);
            } catch (Throwable e) {
                AppLog.errorTrace("AppLiveReport", e);
            }
        }


        st = isFront ? "foreground" : "background";

        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        // Sent on every tick that passes the protocol check, outside the try that guards the
        // proc_state event.
        event.setActionId("heart_beat")
                .setPageId("page_main")
                .putParam("biz", String.valueOf(finalState))
                .putParam("state", st);
        TrackerManager.getInstance().track(event);

    }

    private String getAppLiveSt(String version, int isSplashFront) {
        return version + "#" + isSplashFront;
    }

    private class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            reportLiveState();
        }
    }
}

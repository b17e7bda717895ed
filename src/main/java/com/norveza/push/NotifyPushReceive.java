package com.norveza.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 保活唤醒广播的接收者：启动、任务、守护三种动作都视为一次唤醒。
 */
public class NotifyPushReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (PushManager.ACTION_START.equals(action)
                || "com.norveza.push.action.starttask".equals(action)
                || "com.norveza.push.action.startwatch".equals(action)) {
            PushManager.getInstance().onRevive();
        }
    }
}

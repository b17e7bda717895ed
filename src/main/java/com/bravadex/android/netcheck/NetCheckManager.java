/*
 * Starts a diagnosis of one URL as a background task and can cancel it. Cancelling clears the
 * shared running flag so that a new check can start.
 */
package com.bravadex.android.netcheck;

import android.content.Context;

/**
 * 输入链接地址，进行网络连接诊断
 */
public class NetCheckManager {

    private NetCheckTask task;

    public void startCheck(Context context, String url, int delay, NetCheckListener listener) {
        // Each call replaces the held task, so cancel reaches only the most recent one.
        task = new NetCheckTask(context, url);
        task.setListener(listener);
        task.setDelay(delay);
        task.execute();
    }

    public void cancel() {
        NetCheckTask.setRunning(false);
        if (task != null) {
            task.cancel(true);
        }
    }

}

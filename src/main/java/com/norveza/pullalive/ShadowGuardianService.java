package com.norveza.pullalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravadex.android.utils.SharedPrefsUtils;

/**
 * 守护服务；markProcessLaunch 记下本次主进程的启动时间（sp "pull_alive" 的 "process_launch_time"）。
 */
public class ShadowGuardianService extends Service {

    public static void markProcessLaunch() {
        SharedPrefsUtils.putLong("pull_alive", "process_launch_time", System.currentTimeMillis());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

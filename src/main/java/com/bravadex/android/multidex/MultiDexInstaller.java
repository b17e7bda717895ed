package com.bravadex.android.multidex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import androidx.multidex.MultiDex;

/**
 * 安装次级 dex。安装界面 DexInstallActivity 运行在名为 “:multidex” 的独立进程中。
 */
public class MultiDexInstaller {

    private static final String INSTALL_PROCESS_SUFFIX = ":multidex";

    public static void install(Context context) {
        MultiDex.install(context);
    }

    /**
     * @return 当前是安装进程时返回 true，调用方不再做其余初始化；否则需要时安装 dex 并返回 false
     */
    public static boolean attachBaseContextOrReturn(Context context) {
        if (isInstallProcess(context)) {
            return true;
        }
        if (DexConfig.isMultiDexEnabled()) {
            install(context);
        }
        return false;
    }

    public static boolean isInstallProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName != null && info.processName.endsWith(INSTALL_PROCESS_SUFFIX);
            }
        }
        return false;
    }

    /**
     * 安装完成后回到应用的启动页。
     */
    public static void onInstallFinished(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}

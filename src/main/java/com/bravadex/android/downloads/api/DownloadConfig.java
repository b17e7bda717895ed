/*
 * Holds process-wide download settings and the application context that other download code reads
 * statically. init runs once: it stores the context and package name, starts DownloadProvider, and
 * then copies only the builder values that are set, leaving the defaults below for the rest.
 */
package com.bravadex.android.downloads.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.bravadex.android.downloads.DownloadConstants;
import com.bravadex.android.downloads.DownloadProvider;

/**
 * 动态配置下载相关参数,**业务层应该设置**
 */
public final class DownloadConfig {

    /**
     * Reads FLAG_DEBUGGABLE from the stored context, so init must have run first; DownloadManager2
     * calls this while its class loads.
     */
    public static boolean isDebug() {
        return (sAppContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static class DownloadConfigBuilder {
        private int notifyIcon;
        private int doneIcon;
        private String downloadPath;

        public DownloadConfigBuilder setDownloadPath(String dp) {
            downloadPath = dp;
            return this;
        }

    }

    private static int doneIcon = android.R.drawable.stat_sys_download_done;
    private static int notifyIcon = android.R.drawable.stat_sys_download_done;
    private static String downloadPath = "/bravadex/downloads";

    public static int getDoneIcon() {
        return doneIcon;
    }

    public static String getDownloadPath() {
        return downloadPath;
    }

    private static Context sAppContext;
    public static volatile boolean sInit = false;

    public static void init(DownloadConfigBuilder builder, Context appContext, String packageName) {
        // Only the first call counts; later calls return at once, whatever builder or context they
        // pass.
        if (sInit) {
            return;
        }
        sInit = true;
        sAppContext = appContext;
        DownloadConstants.PACKAGE_NAME = packageName;
        DownloadProvider.init();
        if (builder != null) {
            if (builder.notifyIcon != 0) {
                notifyIcon = builder.notifyIcon;
            }
            if (builder.doneIcon != 0) {
                doneIcon = builder.doneIcon;
            }
            if (!TextUtils.isEmpty(builder.downloadPath)) {
                downloadPath = builder.downloadPath;
            }
        }
    }
}

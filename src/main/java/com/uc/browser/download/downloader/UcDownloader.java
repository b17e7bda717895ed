/*
 * Process-wide entry point that stores the application Context and the DownloadEnvironment. init
 * is synchronized and ignores every call after the first, so the first caller's context and
 * environment are kept, and a null environment is replaced by a default one. getEnvironment
 * returns null until init has run.
 */
package com.uc.browser.download.downloader;

import android.content.Context;

/**
 * 启动类
 */
public class UcDownloader {

    private static Context sAppContext;
    private static boolean isInited;
    /**
     * Volatile so that getEnvironment, which takes no lock, sees the value written inside the
     * synchronized init.
     */
    private static volatile DownloadEnvironment sEnv;

    public static Context getAppContext() {
        return sAppContext;
    }

    public static synchronized void init(Context context) {
        init(context, null);
    }

    public static synchronized void init(Context context, DownloadEnvironment env) {
        if (isInited) {
            return;
        }
        isInited = true;
        UcDownloader.sAppContext = context;
        UcDownloader.sEnv = env;
        if (UcDownloader.sEnv == null) {
            UcDownloader.sEnv = new DownloadEnvironment();
        }
    }

    public static void setCustomLogger(DownloadLog.DownloadLogImp logger) {
        DownloadLog.setDownloadLogImp(logger);
    }

    public static DownloadEnvironment getEnvironment() {
        return sEnv;
    }
}

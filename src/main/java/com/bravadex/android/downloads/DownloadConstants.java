package com.bravadex.android.downloads;

/**
 * 下载库的常量。
 */
public class DownloadConstants {

    /** 使用下载库的应用包名，由 DownloadConfig.init 设置 */
    public static String PACKAGE_NAME;

    public static final String AUTHORITY = "com.bravadex.android.downloads";

    /** 点击下载通知，发给 DownloadReceiver，再以本地广播转给发起下载的业务 */
    public static final String ACTION_NOTIFICATION_CLICKED = "com.bravadex.android.downloads.NOTIFICATION_CLICKED";
    /** 下载完成的本地广播 */
    public static final String ACTION_DOWNLOAD_COMPLETED = "com.bravadex.android.downloads.DOWNLOAD_COMPLETED";
    /** 下载状态变化的本地广播 */
    public static final String ACTION_DOWNLOAD_STATUS = "com.bravadex.android.downloads.DOWNLOAD_STATUS";
}

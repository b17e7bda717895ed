package com.bravadex.android.downloads;

/**
 * 下载库发出的广播。
 */
public class DownloadIntents {
    public static final String ACTION_NOTIFICATION_CLICKED = DownloadConstants.ACTION_NOTIFICATION_CLICKED;
}

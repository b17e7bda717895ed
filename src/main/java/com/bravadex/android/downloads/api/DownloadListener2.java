/*
 * Callback that DownloadManager2.dispatchDownload calls with each DownloadInfo2 it dispatches.
 */
package com.bravadex.android.downloads.api;

/**
 * 监听下载状态
 *
 */

public interface DownloadListener2 {
    void download(DownloadInfo2 info);
}

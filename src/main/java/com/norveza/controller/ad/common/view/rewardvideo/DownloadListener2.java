/*
 * Receives an app download's state changes (idle, active, paused, failed and finished), each with
 * byte counts, file name and app name.
 */
package com.norveza.controller.ad.common.view.rewardvideo;

public interface DownloadListener2 {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);
}

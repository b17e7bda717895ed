package com.norveza.service.down;

/**
 * 字体等文件下载的状态变化，uniqueKey 为任务的 key
 */
public interface DownloadListener2 {
    void onStateChanged(String uniqueKey, DownloadFileState downloadFileState);
}

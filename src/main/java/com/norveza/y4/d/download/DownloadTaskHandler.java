package com.norveza.y4.d.download;

/**
 * Runs one download task and reports its state through the given callback.
 */
public interface DownloadTaskHandler {
    /**
     * 启动下载任务。
     *
     * @param paramsObject 下载任务的参数对象，包含下载所需的必要信息，如用户ID、书籍ID、章节下载信息等。
     * @param callback 下载任务的回调接口，用于处理下载状态的变化。
     */
    void startDownload(ChapterDownloadParams paramsObject, DownloadCallback callback);

}

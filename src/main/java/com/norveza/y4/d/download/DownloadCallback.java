package com.norveza.y4.d.download;

/**
 * 下载任务的回调接口，用于处理下载状态的变化。
 */
public interface DownloadCallback {
    /**
     * 下载状态发生变化时调用此方法。
     *
     * @param downloadState 当前的下载状态
     * @param paramsObject  下载任务的参数对象，包含章节下载信息和其他必要信息。
     */
    void onStatusChanged(int downloadState, ChapterDownloadParams paramsObject);

    /**
     * @param paramsObject 下载任务的参数对象，包含章节下载信息和其他必要信息。
     */
    void onParamsChanged(ChapterDownloadParams paramsObject);
}

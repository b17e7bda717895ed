package com.norveza.download.file;

import com.norveza.download.database.DownloadInfo;

/**
 * 任务下载相关:定义接口规范
 */
public interface DownloadJob {

    /**
     * 取消任务
     */
    void cancel();

    /**
     * 是否是同一个任务
     *
     * @return true表示是同一个任务
     */
    boolean matches(DownloadInfo downloadInfo);
}

/*
 * Holds one file download's id, URL, file name, timing, status and error text. Equality and
 * hashing use only the task id, so two tasks with the same id match in sets and maps whatever
 * their other fields hold.
 */
package com.norveza.android.qigsaw.download;

import java.util.Objects;

/**
 * 文件下载任务
 */
public class DownloadTask {

    /**
     * 任务唯一标识
     */
    public int taskId;
    /**
     * 文件地址
     */
    public String url;
    /**
     * 文件名称
     */
    public String fileName;
    /**
     * 任务开始时间
     */
    public long startTime;
    /**
     * 任务结束时间
     */
    public long endTime;
    /**
     * 下载状态
     */
    public int status;
    /**
     * 下载失败错误原因
     */
    public String errorMsg;

    public DownloadTask(int taskId, String url, String fileName) {
        this.taskId = taskId;
        this.url = url;
        this.fileName = fileName;
    }

    /**
     * Gives end minus start: start 1000 and end 1500 give 500. When the end is before the start,
     * for example an unset end of 0 after a positive start, it gives -1.
     */
    public long getTimeCost() {
        if (endTime >= startTime) {
            return endTime - startTime;
        }
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DownloadTask download = (DownloadTask) o;
        return taskId == download.taskId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(taskId);
    }
}

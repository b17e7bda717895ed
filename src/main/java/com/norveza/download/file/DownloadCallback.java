/*
 * Adds two ways to queue work to the download state listener: a single url download with offset
 * and priority, or a named batch of general download objects.
 */
package com.norveza.download.file;

import com.norveza.download.database.GeneralDownloadObject;

import java.util.List;

/**
 * 下载回调接口
 *
 */
public interface DownloadCallback extends DownloadStateListener {

    void enqueueTask(
            String userId, String bookId, int downloadType, String downUrl,
            int retryCount, int downLength, int priority, boolean ensureTaskExecuted);

    void enqueueTasks(
            String userId, String bookId, int downloadType, String taskName,
            int retryCount, List<GeneralDownloadObject> taskList,
            boolean ensureTaskExecuted);

}

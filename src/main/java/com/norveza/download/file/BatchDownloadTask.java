/*
 * Runs a list of download objects as one batch. Each non-null object gets its own
 * FileDownloadThread, which is set up with the progress values stored by setProgressParams and
 * tagged with its index and the list size. All these threads are queued on an executor that
 * belongs to this task. setProgressParams must be called before run for those values to reach the
 * threads; otherwise they stay 0. pauseUnfinished stops the executor and then, on a work thread,
 * moves each matching record that is still at status 0 to status 2.
 */
package com.norveza.download.file;

import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.database.GeneralDownloadObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BatchDownloadTask implements Runnable {
    private final List<GeneralDownloadObject> downloadObjects;
    /**
     * Passed unchanged to every FileDownloadThread this batch creates.
     */
    private final byte downloadType;
    /**
     * Volatile so that pauseUnfinished, called from another thread, sees the executor that run
     * created.
     */
    private volatile ExecutorService executor;
    private int mPoolSize;
    private int progressType;
    private int progressUnit;


    /**
     * Package-private, so batches are built inside this package, as addBatchDownload does.
     */
    BatchDownloadTask(List<GeneralDownloadObject> downloadObjects, byte downloadType) {
        this.downloadObjects = downloadObjects;
        this.downloadType = downloadType;
    }

    @Override
    public void run() {
        // Created when absent or shut down. A single thread means objects download in list order.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        for (int i = 0; i < downloadObjects.size(); i++) {
            GeneralDownloadObject downloadObject = downloadObjects.get(i);
            if (downloadObject == null) {
                continue;
            }
            FileDownloadThread thread = new FileDownloadThread(downloadObject, "", downloadType,
                    downloadObject.getDownloadFilePath());
            thread.init(downloadObject.getDownloadUrl(), mPoolSize, progressType, progressUnit);
            // The index i also counts skipped null entries, so the reported position matches the
            // original list.
            thread.setBatchInfo(i, downloadObjects.size(), true);
            executor.execute(thread);
        }
        // Queued threads still run to the end, but no new ones are accepted; a later run builds a
        // fresh executor because isShutdown is then true.
        executor.shutdown();

    }

    public void setProgressParams(int mPoolSize, int progressType, int progressUnit) {
        this.mPoolSize = mPoolSize;
        this.progressType = progressType;
        this.progressUnit = progressUnit;
    }

    public void pauseUnfinished() {
        if (executor == null) {
            return;
        }
        // Interrupts the running thread and drops the queued ones; their records are reset below.
        executor.shutdownNow();
        new TaskManager("update_download_info").addTask(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                DownloadInfoDao downloadInfoDao = DownloadInfoDao.getInstance();

                for (GeneralDownloadObject downloadObject : downloadObjects) {
                    if (downloadObject == null) {
                        continue;
                    }
                    DownloadInfo downloadInfo = downloadInfoDao.getDownloadInfo(downloadObject.getUserId(), downloadObject.getBookId(), downloadObject.getDownLoadType(),
                            downloadObject.getDownloadKey());
                    // Only records still at status 0 change; missing records and any other status
                    // are left alone.
                    if (downloadInfo == null || downloadInfo.getDownloadStatus() != 0) {
                        continue;
                    }
                    downloadInfo.setDownloadStatus(2);
                    DownloadInfoDao.getInstance().update(downloadInfo);
                }
                return null;

            }
        }).execute();
    }

}

/*
 * Downloads one file over HTTP by splitting it into blocks that run on a fixed thread pool, then
 * checks and copies or unzips the result and reports each state change to DownloadManager2. The
 * constructor builds a DownloadInfo record when threadType is 0, and init must then set the URL,
 * thread count and notify rules and create the pool. run opens a connection only to read the
 * content length, and resumeDownload loads the stored record and per-block records from
 * DownloadInfoDao. BlockDownloader tasks report bytes back through onProgress, which updates the
 * shared downloadInfo under the object lock. stop shuts the pool and cancels the block tasks, and
 * run then saves the final status, notifies and removes the task.
 */
package com.norveza.download.file;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileUtils2;
import com.norveza.common.CommonConstants;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.download.util.DownloadUtil;
import com.norveza.support.global.AppLog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * 一个用于下载文件的线程类.<br>
 * 实现基于java.lang.Runnable接口<br>
 * 注意：使用该线程类前必须先调用init()方法进行属性的初始化
 */
public class FileDownloadThread implements ProgressListener, Runnable {

    private static final String TAG = CommonUtils.addSqPrefix("FileThread");

    /**
     * 线程池对象
     */
    private ExecutorService pool = null;

    /**
     * 下载线程数
     */
    private int threadCount = 1;

    /**
     * 文件总大小
     */
    private int totalLength = 0;

    /**
     * Parsed as an int only in resumeDownload and passed as skinType to saveBookMarkForDownload; a
     * non-numeric value is logged and 0 is used.
     */
    private String bookStatus;

    /**
     * Set only when threadType is 0, and then handed to getAllDownloadThreadInfo when the block
     * records are built.
     */
    private String bookName;

    private String bookDetails;

    /**
     * 上次更新通知UI的时间（毫秒）
     */
    private long lastNotifyTime = 0;

    // 通知UI方式，0：按百分比，1：按时间间隔
    private int notifyMode = 0;

    // 通知UI阈值，notifyMode=0时为百分比阈值，notifyMode=1时为时间间隔阈值（毫秒）
    private int notifyThreshold = 1;

    /**
     * 是否需要显示 tip
     */
    private boolean showToast = true;

    /**
     * Set by stop(); run uses it to pick the percent in its final notification, and
     * resumeDownload's finally block uses it to clear fileDownloading.
     */
    private boolean stopRequested = false;

    /**
     * Set true at the start of run and cleared only by resumeDownload's finally block; if it is
     * still true afterwards, run reports the download as failed.
     */
    private boolean fileDownloading;

    private boolean mIsRunning;

    private String firstChapterId;

    private String fileUrl;

    /**
     * Starts as the record built in the constructor, is replaced by the stored record in
     * resumeDownload, and may become null if the store has none.
     */
    private DownloadInfo downloadInfo;
    private String userId;
    private String bookId;
    /**
     * 下载类型
     */
    private int downloadType;

    private String downloadKey;
    /**
     * Only type 0 runs the download, post-processing and status saving; any other type only
     * connects and reads the length.
     */
    private byte threadType;
    /**
     * When true, notifications carry batchCount and batchIndex instead of a percent.
     */
    private boolean isBatchDownload = false;
    private int batchCount;
    private int batchIndex;
    // 存放所有的分块下载线程
    private List<BlockDownloader> blockThreads = new ArrayList<BlockDownloader>();

    FileDownloadThread(GeneralDownloadObject downloadObj, String bookDetail, byte threadType, String filePath) {
        bookId = downloadObj.getBookId();
        firstChapterId = downloadObj.getFirstChapterId();

        showToast = downloadObj.isShowToast();
        userId = downloadObj.getUserId();
        this.threadType = threadType;
        bookStatus = downloadObj.getBookStatus();
        downloadType = downloadObj.getDownLoadType();
        downloadKey = downloadObj.getDownloadKey();
        if (threadType == 0) {
            bookName = downloadObj.getBookName();
            bookDetails = downloadObj.getBookDetails();
            downloadInfo = new DownloadInfo();
            downloadInfo.setUserId(userId);
            downloadInfo.setBookId(bookId);
            downloadInfo.setDownloadType(downloadType);
            downloadInfo.setDownloadKey(downloadKey);
            downloadInfo.setDownloadFilePath(filePath);
            downloadInfo.setFormat(downloadObj.getFormat());
            downloadInfo.setChapterCount(downloadObj.getChapterCount());
            downloadInfo.setStartCid(downloadObj.getStartCid());
            downloadInfo.setEndCid(downloadObj.getEndCid());

            // Format "2" sets needUnzip to 0, which later sends the finished file down the
            // check-and-copy path instead of the unzip path.
            if (TextUtils.equals(downloadObj.getFormat(), "2")) {
                downloadInfo.setNeedUnzip(0);
            }
        } else {

            AppLog.debug(CommonUtils.addSqPrefix(TAG), "FileThread is default.");
        }
    }

    /**
     * 初始化方法
     *
     * @param fileUrl         文件下载地址
     * @param threadCount     多线程模式有效，下载线程数，1~5，其余情况默认为1
     * @param notifyMode      通知UI方式，0：按百分比，1：按时间间隔
     * @param notifyThreshold notifyMode=0时为百分比阈值（0~100），notifyMode=1时为时间间隔阈值（毫秒）
     */
    protected void init(final String fileUrl,
                        final int threadCount, final int notifyMode,
                        final int notifyThreshold) {
        this.fileUrl = fileUrl;
        // The requested thread count is honoured only on Wi-Fi or 3G; otherwise it stays 1, and
        // values outside 1 to 5 also leave 1 (for example 8 gives 1).
        if (DownloadUtil.isWifiOr3gNet()) {
            // 仅当线程数合理时才按该线程数，否则按1处理
            this.threadCount = (threadCount > 0 && threadCount <= 5) ? threadCount
                    : this.threadCount;
        }
        // Any mode other than 1 falls back to percent mode.
        this.notifyMode = (notifyMode == 1) ? 1 : 0;
        if (this.notifyMode == 0) {
            // In percent mode a threshold outside 1 to 100 keeps the default of 1 percent.
            if (notifyThreshold > 0 && notifyThreshold <= 100) {
                this.notifyThreshold = notifyThreshold;
            }
        } else {
            // In time mode a threshold outside 100 to 30000 ms becomes 1000 ms; for example 50
            // gives 1000.
            if (notifyThreshold >= 100 && notifyThreshold <= 30000) {
                this.notifyThreshold = notifyThreshold;
            } else {
                this.notifyThreshold = 1000;
            }
        }
        // The pool is sized only after threadCount is settled, so it has exactly as many workers
        // as block tasks can run at once.
        pool = Executors.newFixedThreadPool(this.threadCount);
    }

    protected DownloadInfo getDownloadInfo3() {
        return downloadInfo;
    }

    @Override
    public void run() {
        mIsRunning = true;
        // Without init there is no pool, so run only logs and sends no notification.
        if (pool == null) {
            DownloadUtil.log("下载线程池不存在（可能未调用init()方法进行初始化）");
        } else {
            fileDownloading = true;
            long startTime = System.currentTimeMillis();
            DownloadUtil.log("<<<运行文件下载线程（" + fileUrl);
            HttpURLConnection conn = DownloadUtil
                    .connectWithRetry(fileUrl, null,
                            1,
                            2);
            if (conn != null) {
                try {
                    // getContentLength returns -1 when the length is unknown or does not fit in an
                    // int; any value below 1 is thrown and caught below, skipping the download.
                    totalLength = conn.getContentLength();
                    DownloadUtil.log("接收总数据大小（" + totalLength);
                    if (totalLength < 1) {
                        throw new Exception("接收数据大小异常");
                    }
                    if (threadType == 0) {
                        resumeDownload();
                    }
                } catch (Exception e) {
                    DownloadUtil.log("下载文件发生异常（" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    conn.disconnect();
                }
            } else {
                DownloadUtil.log("下载文件网络连接获取失败（" + fileUrl);
            }
            // After resumeDownload, a null downloadInfo means the store had no record, so the task
            // reports state 2 with 0 percent, leaves the queue and returns early.
            if (threadType == 0) {
                if (downloadInfo == null) {
                    notifyDownloadState(userId, bookId, downloadType, downloadKey,
                            2, 0, showToast);
                    //除去下载队列
                    DownloadManager2.getInstance().removeTask(userId + "_" + bookId + "_" + downloadType + downloadKey);
                    mIsRunning = false;
                    return;
                }
                // A status-5 record is written to the database before its notification; every
                // other status is written after it.
                boolean saveDb = true;
                // fileDownloading still true means resumeDownload did not end in a settled state,
                // so -1 is reported and the status becomes 2.
                if (fileDownloading) {
                    notifyDownloadState(userId, bookId, downloadType, downloadKey,
                            -1, -1, showToast);
                    downloadInfo
                            .setDownloadStatus(2);
                } else {
                    if (downloadInfo.getDownloadStatus() == 5) {
                        saveDb = false;
                        DownloadInfoDao.getInstance().updateNorveZaBookCatalog(
                                downloadInfo);
                        notifyDownloadState(
                                userId,
                                bookId,
                                downloadType,
                                downloadKey,
                                downloadInfo
                                        .getDownloadStatus(),
                                downloadInfo
                                        .getDownloadPercent(),
                                showToast);
                    } else {
                        notifyDownloadState(
                                userId,
                                bookId,
                                downloadType,
                                downloadKey,
                                downloadInfo
                                        .getDownloadStatus(),
                                downloadInfo
                                        .getDownloadPercent(),
                                showToast);
                    }
                }
                if (saveDb) {
                    DownloadInfoDao.getInstance().updateNorveZaBookCatalog(
                            downloadInfo);
                }
                DownloadUtil.log("将文件下载状态写入数据库（" + downloadInfo);
            }
            long endTime = System.currentTimeMillis();
            // Throughput is bytes per second; 1000L keeps the product in long range, and the check
            // on elapsed time avoids dividing by zero.
            DownloadUtil.log("文件下载线程执行完毕（大小：" + totalLength + "字节，耗时：" + (endTime - startTime)
                    + (endTime > startTime ? (totalLength * 1000L) / (endTime - startTime) : 0) + fileUrl);

            // The queue key is userId_bookId_ followed by the type and key with no separator
            // between those two.
            DownloadManager2.getInstance().removeTask(userId + "_" + bookId + "_" + downloadType + downloadKey);
            // A second state-2 notification, without a toast, follows unless the file was
            // finished; its percent is the real one only after stop().
            if (downloadInfo != null && downloadInfo.getDownloadStatus() != 5) {
                notifyDownloadState(userId, bookId, downloadType, downloadKey,
                        2, stopRequested ? downloadInfo.getDownloadPercent() : -1, false);
            }
        }
        mIsRunning = false;
    }


    /**
     * In batch mode downloadPercent is ignored and the batch position is sent instead.
     */
    public void notifyDownloadState(String userId, String bodyId, int downloadType, String downloadKey, int downLoadState,
                                    float downloadPercent, boolean showToast) {
        if (isBatchDownload) {
            Log.e("download_test", "notifyDownloadState " + downLoadState);
            DownloadManager2.getInstance().onDownloadStateChanged(userId, bodyId, downloadType, downloadKey, downLoadState, batchCount, batchIndex, showToast);
        } else {
            DownloadManager2.getInstance().notifyDownState(userId, bodyId, downloadType, downloadKey, downLoadState,
                    downloadPercent, showToast);
        }
    }

    @Override
    public synchronized void onProgress(int length, byte type) {
        if (type == 0) {
            // 累加已下载长度
            downloadInfo.setDownLength(downloadInfo.getDownLength() + length);
            float currentPercent = DownloadUtil.getPercent(
                    downloadInfo.getDownLength(), totalLength);
            long currentTime = System.currentTimeMillis();
            // 判断是否需要通知UI
            boolean notify = (notifyMode == 0 && (currentPercent - downloadInfo
                    .getDownloadPercent()) >= notifyThreshold);
            boolean notify1 = (notifyMode == 1 && (currentTime - lastNotifyTime) >= notifyThreshold);
            // Reaching the total length always notifies, whatever the threshold.
            boolean notify2 = (downloadInfo.getDownLength() >= totalLength);
            if (notify || notify1 || notify2) {
                // 100 is shown as 99.99 so that only the later copy or unzip step can report 100
                // with status 5.
                downloadInfo.setDownloadPercent((currentPercent == 100f) ? 99.99f
                        : currentPercent);
                lastNotifyTime = currentTime;
                // 更新进度到广播通知UI
                notifyDownloadState(
                        userId,
                        bookId,
                        downloadInfo.getDownloadType(),
                        downloadInfo.getDownloadKey(),
                        downloadInfo.getDownloadStatus(),
                        downloadInfo.getDownloadPercent(),
                        showToast);
            }
        }
    }

    /**
     * 停止线程方法。注意，该方法只会停止该线程的相关线程执行，无法达到准确的暂停控制<br>
     * 如果需要重启，需要重新实例化
     */
    public void stop() {
        stopRequested = true;
        if (pool != null && !pool.isTerminated()) {
            // shutdownNow interrupts the running block tasks, which also ends the awaitTermination
            // wait in resumeDownload; the pool cannot be reused afterwards.
            pool.shutdownNow();
            DownloadUtil.log("停止下载线程");
        }
        // Only block tasks that match the current downloadInfo are cancelled.
        for (DownloadJob task : blockThreads) {
            boolean t1 = task.matches(downloadInfo);
            if (t1) {
                task.cancel();
            }
        }
    }

    /**
     * 文件下载恢复方法
     */
    private void resumeDownload() {
        try {

            // This first lookup is used only to find the stored file path; an empty path falls
            // back to a name built from user, book and type.
            downloadInfo = DownloadInfoDao.getInstance().getDownloadInfo(userId, bookId, downloadType, downloadKey);

            String downloadPath = downloadInfo.getDownloadFilePath();
            if (TextUtils.isEmpty(downloadPath)) {
                downloadPath = CommonConstants.chapterDirAlias + DownloadUtil.buildFileName(userId, bookId, downloadType);
            }

            // 获取每个下载线程的下载信息
            List<DownloadInfo> threadInfos = DownloadInfoDao.getInstance().getAllDownloadThreadInfo(userId, bookId, downloadType, downloadKey, bookName, bookDetails, fileUrl,
                    totalLength, threadCount, downloadPath);
            // The record is loaded again after the block records are fetched, so downloadInfo
            // holds what the store has after that call.
            downloadInfo = DownloadInfoDao.getInstance().getDownloadInfo(userId, bookId, downloadType, downloadKey);
            if (downloadInfo != null) {
                DownloadUtil.log("已恢复文件原下载状态（" + downloadInfo);
                // Only status 0 or 2 starts a download; any other status goes straight to
                // notification and post-processing.
                if (downloadInfo.getDownloadStatus() == 0
                        || downloadInfo.getDownloadStatus() == 2) {
                    if (threadInfos != null && threadInfos.size() > 0) {
                        // 标识“正在下载”
                        downloadInfo
                                .setDownloadStatus(1);
                        // 创建N个线程进行下载
                        if (blockThreads.isEmpty()) {
                            for (DownloadInfo info : threadInfos) {
                                if (info.getDownloadStatus() != 1) {
                                    DownloadUtil.log("下载线程数据块（"
                                            + info.getPosStart() + "-"
                                            + info.getPosEnd()
                                            + info.getFileUrl());
                                    BlockDownloader dt = new BlockDownloader(FileDownloadThread.this, info, (byte) 0);
                                    blockThreads.add(dt);
                                    pool.execute(dt);
                                }
                            }
                        } else {
                            for (BlockDownloader dt : blockThreads) {
                                pool.execute(dt);
                            }
                        }
                    }
                    // The calling thread blocks here until every block task ends, stop()
                    // interrupts it, or a day passes; with no block records the pool ends at once.
                    pool.shutdown();
                    pool.awaitTermination(86400, TimeUnit.SECONDS);
                    DownloadUtil.log("文件下载结束（已下载："
                            + downloadInfo.getDownLength()
                            + totalLength
                            + downloadInfo.getDownloadPercent());
                    // 下完后应该是下载完成了才对
                    if (downloadInfo.getDownLength() >= totalLength) {
                        downloadInfo
                                .setDownloadStatus(3);
                    } else {
                        downloadInfo
                                .setDownloadStatus(2);
                    }
                }
                notifyDownloadState(userId, bookId, downloadInfo.getDownloadType(),
                        downloadInfo.getDownloadKey(),
                        downloadInfo.getDownloadStatus(),
                        downloadInfo.getDownloadPercent(), showToast);
                // Status 4 is post-processed as well, so a file that failed a check or unzip
                // before is tried again.
                if ((downloadInfo.getDownloadStatus() == 3 || downloadInfo
                        .getDownloadStatus() == 4)) {

                    if (downloadInfo.getNeedUnzip() == 0) {
                        File tempFile = new File(downloadPath);
                        // The string "null" or "sha1" is passed as the check type, and "sha1" is
                        // used only when a check code is stored.
                        String checkMD5 = "null";
                        if (!TextUtils.isEmpty(downloadInfo.getCheckCode())) {
                            checkMD5 = "sha1";
                        }
                        // shouldDownload returning false means the file on disk matches the
                        // expected size and check, so it can be kept.
                        boolean isCorrect = !DownloadUtil.shouldDownload(downloadPath,
                                totalLength, checkMD5, downloadInfo.getCheckCode());
                        if(isCorrect) {
                            // The finished file is copied under bookDir/userId/bookId and the
                            // temporary file is then deleted.
                            File oldFile = new File(CommonConstants.bookDir + "/" + userId + "/" + bookId + "/" + DownloadUtil.buildEpubFileName(userId, bookId, downloadType));
                            if (!oldFile.exists()) {
                                FileUtils2.createFileWithParents(oldFile.getPath());
                            }

                            FileUtils2.copyRecursively(tempFile, oldFile);
                            tempFile.delete();
                            downloadInfo
                                    .setDownloadPercent(100f);
                            downloadInfo
                                    .setDownloadStatus(5);
                            if (downloadType != 0) {
                                try {
                                    Integer.parseInt(bookStatus);
                                } catch (NumberFormatException e) {
                                    AppLog.error(TAG, e.getMessage());
                                }
                            }
                        }else{
                            // On a failed check the temporary file is deleted and the status
                            // becomes 4.
                            downloadInfo
                                    .setDownloadStatus(4);
                            tempFile.delete();
                        }
                    } else {
                        DownloadUtil.log("开始解压文件");
                        boolean unzipResult = DownloadUtil
                                .unzipWithRetry(downloadPath, CommonConstants.bookDir + userId + "/" + bookId + "/",
                                        true, 2);
                        if (unzipResult) { // 解压成功
                            DownloadUtil.log("文件解压完成");
                            downloadInfo
                                    .setDownloadPercent(100f);
                            downloadInfo
                                    .setDownloadStatus(5);

                            if (downloadType != 0) {

                                // Defaults to 0 when bookStatus is not a number.
                                int skinType = 0;
                                try {
                                    skinType = Integer.parseInt(bookStatus);
                                } catch (NumberFormatException e) {
                                    AppLog.error(TAG, e.getMessage());
                                }
                                DownloadUtil.saveBookMarkForDownload(bookId,
                                        userId, firstChapterId, skinType, downloadInfo.getFormat());
                            }
                        } else { // 解压失败
                            DownloadUtil.log("文件解压失败（" + downloadPath);
                            downloadInfo
                                    .setDownloadStatus(4);
                        }
                    }
                }
            } else {
                DownloadUtil.log(userId + bookId + ",norvezaDownLoadType:" + downloadType);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            downloadInfo.setDownloadStatus(2);
            notifyDownloadState(userId, bookId, downloadType, downloadKey, 2, -1, showToast);
        } finally {
            // fileDownloading is cleared only when a record exists and either stop was asked for
            // or the status is not 2, which tells run the outcome is settled.
            if (downloadInfo != null && (stopRequested || downloadInfo.getDownloadStatus() != 2)) {
                fileDownloading = false;
            } else {
                DownloadUtil.log("下载发生未知异常");
            }
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void setBatchInfo(int maxPosition, int currentPosition, boolean isBatchDownload) {
        // maxPosition is the last index, so positions 0 to 4 give a batchCount of 5.
        batchCount = maxPosition + 1;
        batchIndex = currentPosition;
        this.isBatchDownload = isBatchDownload;
    }
}

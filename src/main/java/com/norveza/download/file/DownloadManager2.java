/*
 * Central singleton that tracks book downloads. addDownloadTask registers a single download as a
 * FileDownloadThread, keyed by uid, bid, type and download key, and executeDownload starts it on a
 * shared pool of three threads. addBatchDownload registers a batch, and updateBatchProgress starts
 * it. Registration writes a DownloadInfo record first; stop, cancel and delete remove the thread
 * and then update or delete that record. State changes go out to registered DownloadStateListener
 * objects, with DownloadCallback listeners also getting count-based and batch updates, and
 * end-of-download analytics events are tracked along the way.
 */
package com.norveza.download.file;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerManager;
import com.norveza.analytics.TrackerManager.CtrlEvent;
import com.norveza.common.CommonConstants;
import com.norveza.download.batch.BatchDownloadObject;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.download.util.DownloadThreadPool;
import com.norveza.download.util.DownloadUtil;
import com.norveza.support.global.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载管理（通用）类：管理所有的下载任务
 *
 */
public class DownloadManager2 {

    /**
     * 下载线程池
     */
    private ThreadPoolExecutor threadPool;

    /**
     * 记录下载的线程
     * key: uid + "_" + bid + "_" + downLoadType + downloadKey
     */
    private Hashtable<String, FileDownloadThread> runningTasks;

    /**
     * 批量下载任务
     */
    private Hashtable<String, BatchDownloadTask> batchTasks;

    /**
     * 下载回调监听列表
     */
    private List<DownloadStateListener> listeners;

    /**
     * 单例
     */
    private static DownloadManager2 instance;

    private static Map<String, Long> lastRequestTimes = Collections.synchronizedMap(new HashMap<String, Long>());


    /**
     * 注册监听器
     *
     * @param listener
     */
    public void addListener(DownloadStateListener listener) {
        // The contains check keeps a listener from being registered twice, so it is never notified
        // twice for one event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            DownloadUtil.log("监听器注册成功（" + listener + "）");
        }
    }

    /**
     * 删除监听器
     *
     * @param listener
     */
    public void removeListener(DownloadStateListener listener) {
        // Removing a listener that was never registered does nothing and logs nothing.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
            DownloadUtil.log("监听器删除成功（" +
                    listener + "）");
        }
    }

    /**
     * 从任务队列中移走对应下载任务
     */
    public void removeTask(String key) {
        // Removing a key that isn't present is a no-op.
        if (runningTasks == null) return;
        if (runningTasks.containsKey(key)) {
            runningTasks.remove(key);
        }
    }

    /**
     * 回传下载状态与数据
     *
     * @param uid        uid
     * @param bid        bid
     * @param state      下载状态
     * @param downLoadType      类型
     * @param downLoadKey cid or otherKey
     */
    public void notifyDownState(String uid, String bid, int downLoadType, String downLoadKey, int state, float progress, boolean pushNotifyWhenError) {
        DownloadUtil.log("回传下载状态（uid:" + uid + ",bid:" + bid + ",downLoadType:" + downLoadType + ",state:" + state + ",percent:" + progress + "）");
        // listeners is a CopyOnWriteArrayList, so this loop walks a snapshot; a listener added or
        // removed during the loop doesn't disturb it.
        for (DownloadStateListener listener : listeners) {
            listener.updateDownState(uid, bid, downLoadType, downLoadKey, state, progress, pushNotifyWhenError);
        }
    }

    /**
     * Forwards a count-based state to DownloadCallback listeners. For states 2, -1, 4 and -2 it
     * first pauses the matching batch, if one is registered. It then rewrites the state to -3 and
     * tracks a fail event. A state of 5 with curCount equal to totalCount tracks a success event
     * after the callbacks.
     */
    public void onDownloadStateChanged(String uid, String bid, int downLoadType, String downLoadKey, int state, int curCount, int totalCount, boolean pushNotifyWhenError) {
        Log.e("download_progress", "notifyDownloadState --   " + curCount + " " + totalCount + " " + state);
        if (state == 2 || state == -1
                || state == 4 || state == -2) {
            // The batch key leaves out downLoadKey, so there is at most one batch per user, book
            // and type.
            BatchDownloadTask batchTask = batchTasks.get(buildTaskKey(uid, bid, downLoadType));
            if (batchTask != null) {
                batchTask.pauseUnfinished();
                // -3 is set only when a batch exists; single downloads keep their original state.
                state = -3;
            }
            Log.e("download_progress", "notifyDownloadState ==   " + curCount + " " + totalCount + " " + state);
            // Analytics errors are swallowed so they can't stop the listener calls below.
            try {
                CtrlEvent endEvent = new CtrlEvent();
                endEvent.setPageId("page_read");
                endEvent.setActionId("download_end_books_content_clk");
                endEvent.putParam("result", "fail");

                endEvent.putParam("book_id", bid);
                TrackerManager.getInstance().track(endEvent);
            } catch (Exception ignore) {
            }
        }

        // Only DownloadCallback listeners get count updates; other listeners are skipped here.
        for (DownloadStateListener listener : listeners) {
            if (listener instanceof DownloadCallback) {
                ((DownloadCallback) listener).enqueueTask(uid, bid, downLoadType, downLoadKey, state, curCount, totalCount, pushNotifyWhenError);
            }
        }
        // Example: curCount 10, totalCount 10 and state 5 track success; curCount 9 with state 5
        // tracks nothing.
        if (curCount == totalCount && state == 5) {
            try {
                CtrlEvent endEvent = new CtrlEvent();
                endEvent.setPageId("page_read");
                endEvent.setActionId("download_end_books_content_clk");
                endEvent.putParam("result", "success");

                endEvent.putParam("book_id", bid);
                TrackerManager.getInstance().track(endEvent);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Sends a batch-wide state and the object list to DownloadCallback listeners; state -3 also
     * tracks an end event, which carries no book id.
     */
    public void notifyBatchState(String uid, String bid, int downLoadType, String downLoadKey, List<GeneralDownloadObject> objectList, int state) {
        if (state == -3) {
            try {
                CtrlEvent endEvent = new CtrlEvent();
                endEvent.setPageId("page_read");
                endEvent.setActionId("download_end_books_content_clk");
                endEvent.putParam("result", "fai");
                TrackerManager.getInstance().track(endEvent);
            } catch (Exception ignore) {
            }
        }
        for (DownloadStateListener listener : listeners) {
            if (listener instanceof DownloadCallback) {
                ((DownloadCallback) listener).enqueueTasks(uid, bid, downLoadType, downLoadKey, state, objectList, true);
            }
        }
    }

    /**
     * 单例模式
     */
    private DownloadManager2() {
        // Three core and three max threads with an unbounded queue, so tasks beyond the three
        // running ones wait for a free thread instead of being dropped.
        threadPool = new DownloadThreadPool(
                3, 3, 3L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.DiscardPolicy());
        // Keys are uid_bid_type followed directly by the download key with no separator, e.g.
        // "u1_b9_3" + "c42" gives "u1_b9_3c42".
        runningTasks = new Hashtable<String, FileDownloadThread>();
        // Keyed by buildTaskKey, which leaves out the download key.
        batchTasks = new Hashtable<String, BatchDownloadTask>();
        // Copy-on-write so the notify loops can iterate while listeners register or unregister.
        listeners = new CopyOnWriteArrayList<DownloadStateListener>();
    }

    /**
     * 获取管理器实例
     *
     * @return
     */
    public static synchronized DownloadManager2 getInstance() {
        // getInstance is synchronized, so concurrent first calls still build only one instance.
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    /**
     * 创建下载信息
     *
     * @param downloadObject 要下载的对象
     * @return 是否创建成功
     * @see DownloadInfo
     */
    private boolean createDownloadInfo(GeneralDownloadObject downloadObject, byte downloadType, long workId, String downloadFilePath) {
        final String uid = downloadObject.getUserId();
        final String bid = downloadObject.getBookId();
        final int downLoadType = downloadObject.getDownLoadType();
        final String downloadKey = downloadObject.getDownloadKey();
        final String optionalValue = downloadObject.getCheckCode();
        final String format = downloadObject.getFormat();
        final String downloadStartCpId = downloadObject.getStartCid();
        final String downloadEndCpId = downloadObject.getEndCid();
        final int chapterCount = downloadObject.getChapterCount();

        // Only downloadType 0 reads or creates records; any other value returns false.
        // addDownloadTask then registers nothing, and a batch leaves that object out.
        if (downloadType != 0) {
            return false;
        }
        DownloadInfoDao downloadInfoDao = DownloadInfoDao.getInstance();
        // An existing record is reused as it is; its stored path and check code are not
        // overwritten.
        DownloadInfo downloadInfo = downloadInfoDao.getDownloadInfo(uid, bid, downLoadType, downloadKey);
        // 无该信息新建信息并加入到数据库中
        if (!DownloadUtil.isEmpty(uid) && !DownloadUtil.isEmpty(bid) && downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.setUserId(uid);
            downloadInfo.setBookId(bid);
            downloadInfo.setRecordType(1);
            downloadInfo.setDownloadType(downLoadType);
            downloadInfo.setDownloadKey(downloadKey);
            downloadInfo.setCheckCode(optionalValue);
            downloadInfo.setDownloadFilePath(downloadFilePath);
            downloadInfo.setFormat(format);
            downloadInfo.setChapterCount(chapterCount);
            downloadInfo.setStartCid(downloadStartCpId);
            downloadInfo.setEndCid(downloadEndCpId);
            if (TextUtils.equals(downloadObject.getFormat(), "2") ) {
                // Format "2" sets needUnzip to 0; other formats keep the DownloadInfo default.
                downloadInfo.setNeedUnzip(0);
            }
            downloadInfoDao.save(downloadInfo);
        }
        // True when a record already existed or was just saved; an empty uid or bid with no record
        // gives false.
        return downloadInfo != null;
    }

    /**
     * 添加下载任务
     *
     * @param downloadObject      下载对象
     * @param downloadType        下载类型
     * @param downloadStateListen 下载状态监听器
     */
    public synchronized void addDownloadTask(GeneralDownloadObject downloadObject, byte downloadType, String downloadStateListen, long workId) {
        // Registers a download but doesn't start it; executeDownload with the same uid, bid, type
        // and download key starts it. Being synchronized keeps the check-then-put on runningTasks
        // atomic against the other synchronized methods.
        final String uid = downloadObject.getUserId();
        final String bid = downloadObject.getBookId();
        // The first chapter id appears only in the log line below; the task key uses
        // getDownloadKey.
        final String downloadKey = downloadObject.getFirstChapterId();
        final int downLoadType = downloadObject.getDownLoadType();
        final String downloadKeyOrOther = downloadObject.getDownloadKey();
        final boolean pushNotifyWhenError = downloadObject.isShowToast();

        // chapterDirAlias plus a name built from uid, bid and type; deleteDownload falls back to
        // the same formula when no stored path exists.
        String filePath = CommonConstants.chapterDirAlias +
                DownloadUtil.buildFileName(uid, bid, downLoadType);
        if (TextUtils.equals(downloadObject.getFormat(), "2")){
            filePath = CommonConstants.chapterDirAlias +
                    DownloadUtil.buildFileName(uid, bid, downLoadType);
        }
        // 未添加该下载时添加并创建相关信息
        if (runningTasks == null || runningTasks.containsKey(uid + "_" + bid + "_" + downLoadType + downloadKeyOrOther)) {
            // A duplicate key returns without notifying listeners, so the existing task is
            // untouched.
            DownloadUtil.log("下载任务已存在（uidOrOther:" + uid
                    + ",bidOrOther:" + bid + ",downLoadType:"
                    + downLoadType + ",downLoadKey:" + downloadKeyOrOther + "）");
            return;
        }

        AppLog.d("DownloadManager", "接受添加下载命令（uidOrOther:" + uid + "cidOrOther : " + downloadKey + ",bidOrOther:" + bid + ",downLoadType:" + downLoadType +
                ",downLoadKey:" + downloadKeyOrOther + "）");
        // 创建下载信息
        if (createDownloadInfo(downloadObject, downloadType, workId, filePath)) {
            // The thread is only stored here; it reaches the pool in executeDownload.
            FileDownloadThread thread = new FileDownloadThread(downloadObject, downloadStateListen,
                    downloadType, filePath);
            runningTasks.put(uid + "_" + bid + "_" + downLoadType + downloadKeyOrOther, thread);
            // 添加任务成功，回传到前端更新进度
            notifyDownState(uid, bid, downLoadType, downloadKeyOrOther, 0, -1, pushNotifyWhenError);
        } else {
            DownloadUtil.log("下载任务创建失败（uidOrOther:" + uid
                    + ",bidOrOther:" + bid + ",downLoadType:" + downLoadType + ",downLoadKey:" + downloadKeyOrOther + "）");
        }
    }

    /**
     * Builds one BatchDownloadTask from the objects whose records could be created, each with its
     * own file path named by its start and end chapter ids. Like addDownloadTask, it only
     * registers; updateBatchProgress starts it.
     */
    public void addBatchDownload(BatchDownloadObject batchDownloadObject, int downLoadType, List<GeneralDownloadObject> downloadObjects, byte downloadType, String downloadStateListen, long workId) {
        if (runningTasks == null || runningTasks.containsKey(buildTaskKey(batchDownloadObject.getUid(), batchDownloadObject.getBookId(), downLoadType))) {
            DownloadUtil.log("下载任务已存在（uidOrOther:" + batchDownloadObject.getUid()
                    + ",bidOrOther:" + batchDownloadObject.getBookId() + "）");
            return;
        }
        String filePath;
        List<GeneralDownloadObject> successList = new ArrayList<>();
        for (GeneralDownloadObject downloadObject : downloadObjects) {
            if (downloadObject == null) {
                continue;
            }
            String startCid = downloadObject.getStartCid();
            String endCid = downloadObject.getEndCid();
            String prefix = CommonConstants.chapterDirAlias;
            String suffix = DownloadUtil.buildFileNameWithSuffix(batchDownloadObject.getUid(), batchDownloadObject.getBookId(), startCid,
                    endCid, downLoadType);
            filePath = prefix + suffix;
            // The path is written into the object itself, and BatchDownloadTask later gives it to
            // each FileDownloadThread through getDownloadFilePath.
            downloadObject.setDownloadFilePath(filePath);

            // Objects whose record can't be created are left out of the batch, but they keep the
            // path just set on them.
            if (createDownloadInfo(downloadObject, downloadType, workId, filePath)) {
                successList.add(downloadObject);
            }
        }

        // When no record is created, nothing is registered, so a later updateBatchProgress for
        // this key reports state 2.
        if (!successList.isEmpty()) {
            BatchDownloadTask batchDownloadTask = new BatchDownloadTask(successList, downloadType);
            // The key uses the batch object's own download type, which callers of
            // updateBatchProgress and onDownloadStateChanged must pass to find it; putting under
            // an existing key replaces the earlier batch.
            batchTasks.put(buildTaskKey(batchDownloadObject.getUid(), batchDownloadObject.getBookId(), batchDownloadObject.getDownloadType()), batchDownloadTask);
        } else {
            DownloadUtil.log("下载任务创建失败（uidOrOther:" + batchDownloadObject.getUid() + ",bidOrOther:" + batchDownloadObject.getBookId() + ",downLoadType:" + downLoadType + "）");
        }
    }

    /**
     * Example: uid "u1", bid "b9" and type 3 give "u1_b9_3".
     */
    private String buildTaskKey(String uid, String bid, int downloadType) {
        return uid + "_" + bid + "_" + downloadType;
    }

    /**
     * 下载任务取消
     *
     * @param uid                 用户id
     * @param bid                 书籍id
     * @param downLoadType               下载类型
     * @param workId              工作id
     * @param pushNotifyWhenError 是否发送错误提示
     */
    public synchronized void cancelDownload(String uid, String bid, int downLoadType,
                                    String downloadKey, byte workId, boolean pushNotifyWhenError) {
        // Listeners get state 2 even when no such task is registered. A registered task is dropped
        // from the map after stop is called on its thread, and its record is set to 2.
        DownloadUtil.log("接受移除下载命令（uid:" + uid + ",bid:" + bid + ",downLoadType:" + downLoadType + "）");
        // 通知监听器下载状态变更
        notifyDownState(uid, bid, downLoadType, downloadKey, 2, -1, pushNotifyWhenError);
        // 删除队列中任务并修改数据库中状态
        if (runningTasks != null && runningTasks.containsKey(uid + "_" + bid + "_" + downLoadType + downloadKey)) {
            // remove returns the stored thread, so lookup and removal happen in one call.
            FileDownloadThread runnable = runningTasks.remove(uid + "_" + bid + "_" + downLoadType + downloadKey);
            if (runnable != null) {
                runnable.stop();
            }
            DownloadInfoDao downloadInfoDao = DownloadInfoDao.getInstance();
            // The DAO updates the status by key fields, without reading the record first.
            downloadInfoDao.update(uid, bid, downLoadType, 2, downloadKey);
        }
    }

    /**
     * 执行下载
     *
     * @param uid                 用户id
     * @param bid                 书籍id
     * @param downLoadType               下载类型
     * @param downLoadKey               数值
     * @param downloadUrl         下载地址
     * @param threadCount         下载线程数
     * @param progressType        进度类型
     * @param progressUnit        进度单位
     * @param downloadType        下载类型
     * @param pushNotifyWhenError 是否发送错误提示
     */
    public synchronized void executeDownload(String uid, String bid, int downLoadType, String downLoadKey,
                                             String downloadUrl, int threadCount, int progressType,
                                             int progressUnit, byte downloadType, boolean pushNotifyWhenError) {
        // A null map returns silently, with no listener call.
        if (runningTasks == null) return;
        if (!runningTasks.containsKey(uid + "_" + bid + "_" + downLoadType + downLoadKey)) {
            // 没有添加下载
            DownloadUtil.log("下载任务未添加（uid:" + uid + ",bid:" + bid
                    + ",downLoadType:" + downLoadType + "）");
            // A start request for an unregistered key is reported to listeners as state 2.
            notifyDownState(uid, bid, downLoadType, downLoadKey, 2, -1, pushNotifyWhenError);
        } else {
            DownloadUtil.log("接受执行下载命令（uid:" + uid + ",bid:" + bid + ",downLoadType:"
                    + downLoadType + ",url:" + downloadUrl
                    + ",poolSize:" + threadCount + ",progressType:" + progressType +
                    ",progressUnit:" + progressUnit + "）");
            FileDownloadThread runnable = runningTasks.get(uid + "_" + bid + "_" + downLoadType + downLoadKey);
            if (runnable == null) return;
            // A thread that is already running is left alone, so repeated start calls don't submit
            // it twice.
            if (runnable.isRunning()) return;

            // init must come before execute so the thread has its URL, pool size and progress
            // settings when it runs.
            runnable.init(downloadUrl, threadCount, progressType, progressUnit);
            runningTasks.put(uid + "_" + bid + "_" + downLoadType + downLoadKey, runnable);
            // Runs on the same shared pool as the batch tasks that updateBatchProgress submits.
            threadPool.execute(runnable);
        }
    }

    /**
     * Starts a registered batch: it stores the pool size and progress settings and submits the
     * task to the shared pool, where its run queues each file on the batch's own single-thread
     * executor. Without a registered batch it reports state 2 with counts 0 and 0 through
     * onDownloadStateChanged, which also tracks a fail event.
     */
    public synchronized void updateBatchProgress(String uid, String bid, int downLoadType, String downLoadKey, int threadCount, int progressType, int progressUnit, boolean pushNotifyWhenError) {
        if (batchTasks == null) {
            return;
        }
        if (!batchTasks.containsKey(buildTaskKey(uid, bid, downLoadType))) {
            onDownloadStateChanged(uid, bid, downLoadType, downLoadKey, 2, 0, 0, pushNotifyWhenError);
        } else {
            BatchDownloadTask task = batchTasks.get(buildTaskKey(uid, bid, downLoadType));
            if (task == null) {
                return;
            }
            task.setProgressParams(threadCount, progressType, progressUnit);
            batchTasks.put(buildTaskKey(uid, bid, downLoadType), task);
            // Each call submits the same task object again; its run builds a new executor if the
            // previous one is shut down.
            threadPool.execute(task);
        }
    }

    /**
     * 执行下载
     *
     * @param uid                 用户id
     * @param bid                 书籍id
     * @param downLoadType               下载类型
     * @param downLoadKey               数值
     * @param downloadUrl         下载地址
     * @param threadCount         下载线程数
     * @param downloadType        下载类型
     * @param pushNotifyWhenError 是否发送错误提示
     */
    public synchronized void executeDownloadDefault(String uid, String bid, int downLoadType,
                                                    String downLoadKey, String downloadUrl,
                                                    int threadCount, byte downloadType, boolean pushNotifyWhenError) {
        // Passes 0 for both progressType and progressUnit.
        executeDownload(uid, bid, downLoadType, downLoadKey, downloadUrl, threadCount, 0, 0, downloadType, pushNotifyWhenError);
    }

    /**
     * 停止下载
     *
     * @param uid                 用户id
     * @param bid                 书籍id
     * @param downLoadType               下载类型
     * @param downloadKey         下载key
     * @param pushNotifyWhenError 是否发送错误提示
     */
    public void stopDownload(String uid, String bid, int downLoadType, String downloadKey, boolean pushNotifyWhenError) {
        // Always asks stopTask to update the database and notify listeners.
        stopTask(uid, bid, downLoadType, downloadKey, true, pushNotifyWhenError);
    }

    /**
     * 停止下载
     *
     * @param uid             用户id
     * @param bid             书籍id
     * @param downLoadType           下载类型
     * @param downLoadKey      下载key
     * @param isUpdateDatabase 是否更新数据库
     * @param pushNotifyWhenError
     */
    public void stopTask(String uid, String bid, int downLoadType, String downLoadKey, boolean isUpdateDatabase, boolean pushNotifyWhenError) {
        // 本地删除任务
        DownloadUtil.log("接受停止下载命令（uid:" + uid + ",bid:" + bid + ",downLoadType:" + downLoadType
                + "）");
        // Status 2 is written when no task is registered for the key; stopping a registered task
        // writes status 0 instead.
        int downloadStatus = 2;

        if (runningTasks != null && runningTasks.containsKey(uid + "_" + bid + "_" + downLoadType + downLoadKey)) {
            FileDownloadThread runnable = runningTasks
                    .get(uid + "_" + bid + "_" + downLoadType + downLoadKey);
            /* 先令任务停止 */
            if (runnable != null) {
                runnable.stop();
            }
            runningTasks.remove(uid + "_" + bid + "_" + downLoadType + downLoadKey);
            downloadStatus = 0;
        }
        /* 再更新数据库 */
        if (isUpdateDatabase) {
            // 获取该信息并进行更新
            DownloadInfo downloadInfo = DownloadInfoDao.getInstance().getDownloadInfo(uid, bid, downLoadType, downLoadKey);
            // A missing record is skipped, but listeners are still notified with the chosen
            // status.
            if (downloadInfo != null) {
                downloadInfo.setDownloadStatus(downloadStatus);
                DownloadInfoDao.getInstance().update(downloadInfo);
            }

            // Listeners are notified only when isUpdateDatabase is true.
            notifyDownState(uid, bid, downLoadType, downLoadKey, downloadStatus, -1, pushNotifyWhenError);
        }
    }

    /**
     * 删除下载任务
     *
     * @param uid          用户id
     * @param bid          书籍id
     * @param downLoadType        下载类型
     * @param deleteFileOK 是否删除文件
     */
    public void deleteDownload(String uid, String bid, int downLoadType, String downloadKey, byte deleteFileOK) {
        // 本地删除任务
        DownloadUtil.log("接受删除下载命令（uid:" + uid + ",bid:" + bid + ",downLoadType:" + downLoadType
                + "）");
        // Stops the task, writes its record status and notifies listeners without an error prompt,
        // all before the record is deleted below.
        stopDownload(uid, bid, downLoadType, downloadKey, false);

        // Only deleteFileOK 0 removes the record and file; any other value only stops the task.
        if (deleteFileOK == 0) {
            // The record is read before deleteDownloadInfo so that its file path is still
            // available.
            DownloadInfo downloadInfo = DownloadInfoDao.getInstance().getDownloadInfo(uid, bid, downLoadType, downloadKey);
            String suffix;
            suffix = CommonConstants.chapterDirAlias + DownloadUtil.buildFileName(uid, bid, downLoadType);
            // The stored path wins; with no record or an empty path, the default formula from
            // addDownloadTask is used.
            String downloadFilePath = downloadInfo == null || TextUtils.isEmpty(downloadInfo.getDownloadFilePath()) ?
                    suffix : downloadInfo.getDownloadFilePath();
            // 本地删除数据库中对应记录
            DownloadInfoDao.getInstance().deleteDownloadInfo(uid, bid, downLoadType, downloadKey);
            // 删除文件
            File file = new File(downloadFilePath);
            if (file.exists()) {
                // A failed delete is only logged; the record is already gone by then.
                boolean deleteFile = file.delete();
                if (deleteFile) {
                    AppLog.d(CommonUtils.addSqPrefix("DownloadManager"), "删除文件成功");
                } else {
                    AppLog.d(CommonUtils.addSqPrefix("DownloadManager"), "删除文件失败");
                }
            }
        }
    }

    /**
     * 获取DownInfo信息
     *
     * @param uid         用户id
     * @param bid         书籍id
     * @param downLoadType       下载类型
     * @param downloadKey 具体值
     * @return DownloadInfo
     */
    public synchronized DownloadInfo getDownloadInfo2(String uid, String bid, int downLoadType, String downloadKey) {
        // A live thread's info is preferred over the database, so in-progress values come from the
        // thread.
        DownloadInfo downloadInfo = null;
        if (runningTasks != null) {
            FileDownloadThread runnable = runningTasks.get(uid + "_" + bid
                    + "_" + downLoadType + downloadKey);
            if (runnable != null) {
                downloadInfo = runnable.getDownloadInfo3();
            }
        }

        // 若从run中无法获取，则从数据库获取
        if (downloadInfo == null) {
            // Also reached when a registered thread returns null info.
            downloadInfo = DownloadInfoDao.getInstance().getDownloadInfo(uid, bid, downLoadType, downloadKey);
        } else {
            DownloadUtil.log("从线程中获取到下载信息");
        }

        return downloadInfo;
    }

    public boolean hasDownloadingForCurrentUser() {
        if (runningTasks == null || runningTasks.isEmpty()) {
            return false;
        }
        // Iterating a Hashtable's entry set needs a lock on the table itself; other Hashtable
        // methods lock the same monitor, so entries can't change during the loop.
        synchronized (runningTasks) {
            for (Map.Entry<String, FileDownloadThread> entry : runningTasks.entrySet()) {
                FileDownloadThread task = entry.getValue();
                DownloadInfo downloadInfo = task != null ? task.getDownloadInfo3() : null;
                // A missing thread or missing info gives an empty id, which the isEmpty check
                // rejects, so such entries never match.
                String userId = downloadInfo != null ? downloadInfo.getUserId() : "";
                if (!TextUtils.isEmpty(userId) && TextUtils.equals(userId, AccountUtil.getCurrentUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Database-only check: true when any record for the user has status -1, -2, 6, 2 or 4; running
     * threads aren't consulted.
     */
    public boolean hasActiveDownloads(String userId) {
        List<DownloadInfo> infoList = DownloadInfoDao.getInstance().getAllDownloadInfo(userId);
        if (infoList == null || infoList.isEmpty()) {
            return false;
        }
        for (DownloadInfo info : infoList) {
            int downloadState = info.getDownloadStatus();
            if (downloadState == -1 || downloadState == -2
                    || downloadState == 6 || downloadState == 2
                    || downloadState == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty list counts as all completed; one record not at status 5 makes the result
     * false.
     */
    public boolean allDownloadsCompleted(String userId) {
        List<DownloadInfo> infoList = DownloadInfoDao.getInstance().getAllDownloadInfo(userId);
        if (infoList == null || infoList.isEmpty()) {
            return true;
        }
        for (DownloadInfo info : infoList) {
            int downloadState = info.getDownloadStatus();
            if (downloadState != 5) {
                return false;
            }
        }
        return true;
    }

}

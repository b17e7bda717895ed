/*
 * Coordinates book downloads through one app-wide instance. It checks the network, fetches a
 * download URL or makes sure the book's catalog is stored, queues and starts tasks in
 * DownloadManager2, and reports results through small callback interfaces. There are two
 * single-book flows: downloadBook asks for the URL first and queues the task only after it
 * arrives, while prepareDownload queues first, checks the catalog, then fetches a chapter-range
 * URL. Batch downloads follow the queue-first order but start through updateBatchProgress instead
 * of a URL request. Each status change goes both to DownloadManager2 listeners and to the stored
 * DownloadInfo row, and bookmark records may be written as tasks are queued.
 */
package com.norveza.model.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.bookmark.BookMarkSyncManager;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.common.FileCleaner;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.batch.BatchDownloadObject;
import com.norveza.download.batch.BatchDownloadRequests;
import com.norveza.download.batch.SaveMarkEvent;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.download.file.DownloadManager2;
import com.norveza.download.file.DownloadStateListener;
import com.norveza.model.bean.BookDownLoadInfo;
import com.norveza.model.bean.CatalogData;
import com.norveza.model.bean.CatalogInfoData;
import com.norveza.model.bean.EpubBookDetail;
import com.norveza.model.bean.VerifyBookDownUrlInfo;
import com.norveza.response.ApiResponse;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.MyTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍下载管理类
 */
public class BookDownloadManager {
    /**
     * Single shared instance, created lazily by getInstance; the private constructor keeps other
     * code from making another.
     */
    private static BookDownloadManager instance;

    private BookDownloadManager() {
    }

    /**
     * Receives the outcome of a single-book request: success with a fixed text, or failure with a
     * network, URL or task error text.
     */
    public interface DownloadCallback {
        void onDownloadResult(boolean success, String message);
    }

    /**
     * Outcome of a batch request; after the offline check, downloadBatchWithCallback reads it only
     * through a WeakReference, so an instance with no other strong reference may be collected and
     * its result dropped.
     */
    public interface ResultCallback {
        void onResult(boolean success, String message);
    }

    /**
     * Result of checkCatalogThenCallback: available is true when the catalog is already stored or
     * has just loaded, and false when loading failed; uid and bookId are handed back so the caller
     * acts on the same task.
     */
    private interface CheckCallback {
        void onCheckFinished(boolean available, String uid, String bookId);
    }

    /**
     * When success is false, size is always 0.
     */
    public interface FileSizeCallback {
        void onSizeResult(boolean success, int size);
    }

    /**
     * 添加下载任务监听者
     */
    public void addDownloadListener(DownloadStateListener listener) {
        // Registration is delegated to DownloadManager2, which calls updateDownState on registered
        // listeners; removeDownloadListener undoes it.
        DownloadManager2.getInstance().addListener(listener);
    }

    /**
     * 移除下载任务监听者
     */
    public void removeDownloadListener(DownloadStateListener listener) {
        DownloadManager2.getInstance().removeListener(listener);
    }

    /**
     * Tests instance before and again after taking the class lock, so construction only happens
     * while the lock is held.
     */
    public static BookDownloadManager getInstance() {
        if (instance == null) {
            synchronized (BookDownloadManager.class) {
                if (instance == null) {
                    instance = new BookDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Same as downloadBook with isResetUrl false. With checkDownResult true, the callback reports
     * the final state of the transfer instead of only that the task was queued.
     */
    public synchronized void startDownload(final String type,
                                           final GeneralDownloadObject downInfo,
                                           final DownloadCallback callback,
                                           final boolean checkDownResult) {
        downloadBook(type, downInfo, callback, checkDownResult, false);
    }

    /**
     * URL-first flow: marks the task with status 0 and fails at once when offline; otherwise it
     * requests the book detail and, once a URL arrives, sets the checksum, queues the task, may
     * save a bookmark and starts the transfer. The method is synchronized, but the URL reply is
     * handled later in the callback, so the lock only covers the setup.
     */
    public synchronized void downloadBook(String type, final GeneralDownloadObject downInfo,
                                          final DownloadCallback callback,
                                          final boolean checkDownResult, boolean isResetUrl) {
        // Status 0 is sent to listeners and the stored row before the network check, so an offline
        // device gets it replaced by -1 right away.
        updateDownloadStatus(downInfo, 0);
        if (!NetworkUtils.isNetworkConnected()) {
            // callback is used without a null check on this path, so callers must pass a non-null
            // one.
            callback.onDownloadResult(false, getNetErrorMessage());
            updateDownloadStatus(downInfo, -1);
            return;
        }
        AppLog.debug("DownLoadNorvezaBook", "首章节id  :  " + downInfo.getFirstChapterId());
        // fileSize and fileKey from the reply are not read below; handleDownloadUrlResult has
        // already stored the key before this callback runs.
        requestDownloadUrlAsync(isResetUrl, downInfo, type, new UrlCallback() {
            @Override
            public void onUrlReady(boolean success, final String url, int fileSize, String fileKey, String sha1) {
                // uid and bookId are captured so the listener below can tell this task's events
                // apart from those of other books or users.
                final String uid = downInfo.getUserId();
                final String bookId = downInfo.getBookId();
                if (success) {
                    // The SHA-1 is set before addDownloadTask, so the object handed to
                    // DownloadManager2 already carries it.
                    downInfo.setCheckCode(sha1);
                    DownloadManager2.getInstance().addDownloadTask(downInfo,
                            (byte) 0,
                            null, -1L);
                    // With checkDownResult, a one-shot listener reports the end state; without it,
                    // the callback fires right after the transfer is started below.
                    if (checkDownResult) {
                        DownloadManager2.getInstance().addListener(
                                new DownloadStateListener() {

                                    @Override
                                    public void updateDownState(String callUid,
                                                                String callBookId, int downType,
                                                                String downloadKey,
                                                                int downState,
                                                                float percent,
                                                                boolean isSaveDiscontinueDownload) {
                                        // Events for other books are ignored silently; events for
                                        // this book under another uid are logged and ignored, and
                                        // the listener stays registered.
                                        if(callBookId.equals(bookId)) {
                                            if(!callUid.equals(uid)) {
                                                AppLog.debug("DownLoadNorvezaBook", "uid is not match: current Uid:" + uid + ",but called is:" + callUid);
                                                return;
                                            }
                                            if (callback != null) {
                                               // -2, -1, 2 and 4 report failure and 5 reports
                                               // success. Any other state is ignored, so the
                                               // callback may not fire at all; after the first
                                               // result the listener is removed.
                                               if(downState == -2 ||
                                                        downState == -1 ||
                                                       downState == 2 ||
                                                       downState == 4) {
                                                    callback.onDownloadResult(false, "下载任务失败");
                                               } else if(downState == 5) {
                                                   callback.onDownloadResult(true, "下载任务成功");
                                               }
                                            }
                                            if (downState == -2 || downState == -1
                                                    || downState == 2 || downState == 4
                                                    || downState == 5) {
                                                DownloadManager2.getInstance().removeListener(this);
                                            }
                                        }
                                    }
                                });
                    }
                    // Here a bookmark is written only for download type 0 with format "2";
                    // downloadBookInternal writes one for every type 0 download regardless of
                    // format.
                    if (downInfo.getDownLoadType() == 0) {
                        if (TextUtils.equals(downInfo.getFormat(), "2")) {
                            saveBookMark(downInfo);
                        }
                    }
                    // The listener above is added before this call, so a state change raised while
                    // the transfer starts still reaches it.
                    DownloadManager2.getInstance().executeDownloadDefault(uid, bookId,
                            downInfo.getDownLoadType(),
                            downInfo.getDownloadKey(),
                            url, 3, (byte) 0,
                            downInfo.isShowToast());
                    if (!checkDownResult) {
                        if (callback != null) {
                            callback.onDownloadResult(true, "下载任务添加成功");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onDownloadResult(false, getNetErrorMessage());
                        updateDownloadStatus(downInfo, -1);
                    }
                }
            }
        });
    }

    /*
     * 预下载，先将任务添加到队列中，再去请求URL
     * */
    public synchronized void prepareDownload(String type,
                                             GeneralDownloadObject downInfo,
                                             DownloadCallback callback) {
        downInfo.getFormat();
        // Queue-first flow: the task is visible in DownloadManager2 before the catalog check and
        // URL request finish, and it is cancelled if either of them fails.
        downloadBookInternal(type, downInfo, callback);
    }

    /**
     * Passes a null ResultCallback, so batch results are seen only through download listeners and
     * the stored statuses.
     */
    public synchronized void downloadBatch(BatchDownloadObject helper,
                                           String type,
                                           List<GeneralDownloadObject> items) {
        downloadBatchWithCallback(helper, type, items, null);
    }

    /**
     * Sets every item to status 0, and when offline marks them -3 and returns; otherwise queues
     * the batch, writes the bookmark and checks the catalog before starting. Batch failures record
     * -3, while single-book failures record -1.
     */
    private void downloadBatchWithCallback(final BatchDownloadObject helper,
                                           String type,
                                           final List<GeneralDownloadObject> items,
                                           final ResultCallback callback) {
        updateBatchDownloadStatus(helper.getUid(), helper.getBookId(), helper.getDownloadType(),
                helper.getDownloadKey(), items, 0);
        // Only the offline branch below uses the strong parameter; the check callback reads
        // through callbackRef and skips the result if the callback has been collected.
        WeakReference<ResultCallback> callbackRef = new WeakReference<>(callback);
        if (!NetworkUtils.isNetworkConnected()) {
            if (callback != null) {
                callback.onResult(false, getNetErrorMessage());
            }
            updateBatchDownloadStatus(helper.getUid(), helper.getBookId(),
                    helper.getDownloadType(), helper.getDownloadKey(), items, -3);
            return;
        }
        // The batch is queued before the catalog check, so the unavailable branch has to cancel it
        // explicitly.
        DownloadManager2.getInstance().addBatchDownload(helper, helper.getDownloadType(), items, (byte) 0,
                null, -1L);
        saveBatchBookMark(helper);
        CheckCallback cb = new CheckCallback() {
            @Override
            public void onCheckFinished(boolean available, String uid, String bookId) {
                if (available) {
                    Log.e("download_reward", "开始下载");
                    // Starts the batch by updating its progress with an empty key and flag true
                    // instead of fetching a URL; 3, 0 and 0 are passed on as given.
                    DownloadManager2.getInstance().updateBatchProgress(uid, bookId,
                            helper.getDownloadType(), "", 3, 0, 0, true);
                    ResultCallback current = callbackRef.get();
                    if (current != null) {
                        current.onResult(true, "下载任务添加成功");
                    }
                } else {
                    // Cancels with the toast flag false, whereas single downloads pass the item's
                    // isShowToast.
                    DownloadManager2.getInstance().cancelDownload(uid, bookId,
                            helper.getDownloadType(), helper.getDownloadKey(),
                            (byte) 0, false);
                    ResultCallback currentCb = callbackRef.get();
                    if (currentCb != null) {
                        currentCb.onResult(false, getNetErrorMessage());
                    }
                    // uid and bookId come back from checkCatalogThenCallback and equal the
                    // helper's values passed to it.
                    updateBatchDownloadStatus(uid, bookId,
                            helper.getDownloadType(), helper.getDownloadKey(), items, -3);
                }
            }
        };
        checkCatalogThenCallback(helper.getUid(), helper.getBookId(), cb);
    }

    /**
     * Queues the task, saves a bookmark for type 0, then checks the catalog; only when it is
     * available is the chapter-range URL fetched, and the transfer starts on a non-empty URL. Each
     * failure cancels the queued task and records -1, with a URL error text for a missing URL and
     * a network text for a missing catalog.
     */
    private void downloadBookInternal(final String type,
                                      final GeneralDownloadObject downInfo,
                                      final DownloadCallback callback) {
        updateDownloadStatus(downInfo, 0);
        WeakReference<DownloadCallback> callbackRef = new WeakReference<>(callback);
        if (!NetworkUtils.isNetworkConnected()) {
            // Unlike the later callbacks, this path uses the strong reference with no null check,
            // so callback must be non-null.
            callback.onDownloadResult(false, getNetErrorMessage());
            updateDownloadStatus(downInfo, -1);
            return;
        }
        AppLog.debug("DownLoadNorvezaBook", "首章节id  :  " + downInfo.getFirstChapterId());
        DownloadManager2.getInstance().addDownloadTask(downInfo,
                (byte) 0, null, -1L);
        if (downInfo.getDownLoadType() == 0) {
            saveBookMark(downInfo);
        }
        CheckCallback cb = new CheckCallback() {
            @Override
            public void onCheckFinished(boolean available, final String uid, final String bookId) {
                if (available) {
                    fetchDownloadUrl(downInfo, type, new FileKeyCallback() {
                        @Override
                        public void onFileKeyReady(boolean success, String downloadUrl, int code) {
                            if (success) {
                                DownloadManager2.getInstance().executeDownloadDefault(uid,
                                        bookId, downInfo.getDownLoadType(),
                                        downInfo.getDownloadKey(), downloadUrl, 3,
                                        (byte) 0, downInfo.isShowToast());
                                DownloadCallback current = callbackRef.get();
                                if (current != null) {
                                    current.onDownloadResult(true, "下载任务添加成功");
                                }
                            } else {
                                DownloadManager2.getInstance().cancelDownload(uid, bookId,
                                        downInfo.getDownLoadType(), downInfo.getDownloadKey(),
                                        (byte) 0, downInfo.isShowToast());
                                DownloadCallback currentCb = callbackRef.get();
                                if (currentCb != null) {
                                    currentCb.onDownloadResult(false, getUrlErrorMessage());
                                }
                                updateDownloadStatus(downInfo, -1);
                            }
                        }
                    });
                } else {
                    DownloadManager2.getInstance().cancelDownload(uid, bookId,
                            downInfo.getDownLoadType(), downInfo.getDownloadKey(),
                            (byte) 0, downInfo.isShowToast());
                    DownloadCallback currentCb = callbackRef.get();
                    if (currentCb != null) {
                        currentCb.onDownloadResult(false, getNetErrorMessage());
                    }
                    updateDownloadStatus(downInfo, -1);
                }
            }
        };
        // When the catalog is already stored, cb runs inside this call, so the URL fetch can be
        // handed to MyTask before this method returns.
        checkCatalogThenCallback(downInfo.getUserId(), downInfo.getBookId(), cb);
        AppLog.debug("DownLoadNorvezaBook", "首章节id111111  :  " + downInfo.getFirstChapterId());
    }

    /**
     * Sends the status with percent -1 to listeners first, then writes it to the stored
     * DownloadInfo row if one exists; a task with no stored row only gets the notification.
     */
    private void updateDownloadStatus(GeneralDownloadObject info, int status) {
        DownloadManager2.getInstance().notifyDownState(info.getUserId(),
                info.getBookId(), info.getDownLoadType(), info.getDownloadKey(), status, -1.0F, info.isShowToast());
        DownloadInfo downloadInfo = DownloadInfoDao.getInstance().getDownloadInfo(info.getUserId(),
                info.getBookId(), info.getDownLoadType(), info.getDownloadKey());
        if (downloadInfo != null) {
            downloadInfo.setDownloadStatus(status);
            DownloadInfoDao.getInstance().update(downloadInfo);
        }
    }

    /**
     * Sends one notification for the whole batch, then updates a row per item, looking each up by
     * the item's own uid, book, type and key rather than the batch's. An empty list gives only the
     * notification.
     */
    private void updateBatchDownloadStatus(String uid, String bookId, int downType, String key,
                                           List<GeneralDownloadObject> items, int status) {
        DownloadManager2.getInstance().notifyBatchState(uid, bookId, downType, key, items, status);
        for (GeneralDownloadObject info : items) {
            DownloadInfo downloadInfo = DownloadInfoDao.getInstance().getDownloadInfo(info.getUserId(),
                    info.getBookId(), info.getDownLoadType(), info.getDownloadKey());
            if (downloadInfo != null) {
                downloadInfo.setDownloadStatus(status);
                DownloadInfoDao.getInstance().update(downloadInfo);
            }
        }
    }

    /**
     * The size is read from the detail result. If reading it or the success callback throws, the
     * error is logged and (false, 0) is reported instead.
     */
    public void fetchFileSize(String uid, String bookId, int downType, final FileSizeCallback callback) {
        requestFileSizeDetail(bookId, downType, new DetailCallback() {
            @Override
            public void onDetailLoaded(boolean success, VerifyBookDownUrlInfo urlInfo) {
                if (success) {
                    try {
                        callback.onSizeResult(true, (int) urlInfo.getFileSize());
                    } catch (Exception e) {
                        AppLog.errorTrace("DownLoadNorvezaBook", e);
                        callback.onSizeResult(false, 0);
                    }
                } else {
                    callback.onSizeResult(false, 0);
                }
            }
        });
    }

    /**
     * 暂停下载
     */
    public void pauseDownload(String uid, String bookId,
                              int downType, String downloadKey,
                              boolean isEpub) {
        // Delegates to DownloadManager2.stopDownload; restoreDownloads calls this with isEpub
        // false for every task it pauses.
        DownloadManager2.getInstance().stopDownload(uid, bookId, downType, downloadKey, isEpub);
    }

    /**
     * 恢复或暂停用户的下载任务
     */
    public void restoreDownloads(String uid, boolean isResume) {
        // With isResume, each stored task in status 4, 2, 6, -1 or -2 is rebuilt as a
        // GeneralDownloadObject and queued again through prepareDownload; otherwise tasks in
        // status 1 or 0 are paused. Tasks in any other status are left alone in both modes.
        List<DownloadInfo> allInfos = DownloadInfoDao.getInstance().getAllDownloadInfo(uid);
        // No stored rows, whether null or an empty list, means there is nothing to resume or
        // pause.
        if (allInfos == null || allInfos.isEmpty()) {
            return;
        }
        for (DownloadInfo info : allInfos) {
            int status = info.getDownloadStatus();
            if (isResume) {
                if (status == 4 ||
                        status == 2 ||
                        status == 6 ||
                        status == -1 ||
                        status == -2) {
                    GeneralDownloadObject downInfo = new GeneralDownloadObject();
                    downInfo.setBookId(info.getBookId());
                    downInfo.setUserId(info.getUserId());
                    downInfo.setDownloadKey(info.getDownloadKey());
                    downInfo.setBookStatus("");
                    downInfo.setBookName(info.getBookName());
                    downInfo.setDownloadUrl(info.getFileUrl());
                    downInfo.setBookDetails(info.getDownloadDetails());
                    downInfo.setFormat(info.getFormat());
                    try {
                        downInfo.setDownLoadType(info.getDownloadType());
                    } catch (Exception e) {
                        downInfo.setDownLoadType(0);
                    }
                    // Maps the stored numeric type to the request type string: 0 gives "2", 1
                    // gives "1", 2 gives "4", 3 gives "3", and anything else gives null.
                    String type = String.valueOf(info.getDownloadType());
                    String downType = "";
                    if (!TextUtils.isEmpty(type)) {
                        if ("0".equals(type)) {
                            downType = "2";
                        } else if ("1".equals(type)) {
                            downType = "1";
                        } else if ("2".equals(type)) {
                            // For type 2 the download key is split at its first underscore into
                            // start and end cid; for example "120_135" gives startCid "120" and
                            // endCid "135", which fetchDownloadUrl later sends. A key with no
                            // underscore leaves both unset.
                            String downloadKey = info.getDownloadKey();
                            if (!TextUtils.isEmpty(downloadKey)) {
                                int index = downloadKey.indexOf("_");
                                if (index != -1) {
                                    String startCid = downloadKey.substring(0, index);
                                    String endCid = downloadKey.substring(index + 1, downloadKey.length());
                                    downInfo.setStartCid(startCid);
                                    downInfo.setEndCid(endCid);
                                }
                            }
                            downType = "4";
                        } else if ("3".equals(type)) {
                            downType = "3";
                        } else {
                            downType = null;
                        }
                    }
                    // Each task is queued again on its own, with a callback that shows a toast
                    // only for a failure with a non-empty message; success is silent.
                    BookDownloadManager.getInstance().prepareDownload(downType, downInfo, new DownloadCallback() {
                        @Override
                        public void onDownloadResult(boolean success, String message) {
                            if (!success && !TextUtils.isEmpty(message)) {
                                ToastHelper.showShortToast(message);
                            }
                        }
                    });
                }
            } else {
                // Only tasks in status 1 or 0 are paused; tasks in any other status are not
                // touched.
                if (status == 1 ||
                        status == 0) {
                    pauseDownload(uid, info.getBookId(), info.getDownloadType(),
                            info.getDownloadKey(), false);
                }
            }
        }
    }

    /**
     * 删除下载任务
     *
     * @param uid        用户id
     * @param bookId     书籍id
     * @param downType   下载类型
     * @param downloadKey 下载key
     */
    public void removeDownload(String uid, String bookId, int downType, String downloadKey) {
        // Calls the shared method with no callback and reDownload false, so the task is deleted
        // but no local files are removed.
        addDownloadWithCallback(uid, bookId, downType, downloadKey, null, false);
    }

    /**
     * 删除下载任务，需要时再清理本地下载文件
     */
    public void addDownloadWithCallback(String uid, String bookId, int downType, String downloadKey,
                                        FileCleaner.CleanCallback callback, boolean reDownload) {
        // The task is always deleted from DownloadManager2. Only when reDownload is true are this
        // book's local chapter files for the type removed in a MyTask runnable, followed by
        // callback.onFinish; no new download is started here.
        DownloadManager2.getInstance().deleteDownload(uid, bookId, downType, downloadKey, (byte) 0);
        if (reDownload) {
            downloadSingleItem(uid, bookId, downType, callback);
        }
    }

    public DownloadInfo getDownloadInfo(String uid, String bookId, int downType, String downloadKey) {
        // Reads through DownloadManager2.getDownloadInfo2 rather than querying DownloadInfoDao
        // directly.
        return DownloadManager2.getInstance().getDownloadInfo2(uid, bookId, downType, downloadKey);
    }

    private synchronized void downloadSingleItem(final String uid, final String bookId,
                                                 final int downType, final FileCleaner.CleanCallback callback) {
        // Wraps the single book and type in a one-element list for prepareItemUrls.
        List<BookDownLoadInfo> number = new ArrayList<>();
        number.add(new BookDownLoadInfo(bookId, downType));
        prepareItemUrls(uid, number, callback);
    }

    private synchronized void prepareItemUrls(final String uid, final List<BookDownLoadInfo> items,
                                              final FileCleaner.CleanCallback callback) {
        // Deletes each item's chapter directory in turn. A failure on one item is printed and the
        // loop goes on, so callback.onFinish runs once after all items, whether or not the
        // deletions succeeded.
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                for (BookDownLoadInfo item : items) {
                    try {
                        FileCleaner.deleteRecursively(buildItemPath(uid, item));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                FileCleaner.CleanCallback current = callback;
                if (current != null) {
                    current.onFinish();
                }
            }
        }, true);
    }

    private String buildItemPath(String uid, BookDownLoadInfo info) {
        // The path depends on uid, book and type only, so it covers every download key of that
        // type. For uid "u1", book "b9" and type 2 it gives CHAPTER_DIR + "u1/b9/2"; no separator
        // is added after CHAPTER_DIR.
        return ChapterContentStore.CHAPTER_DIR + uid + "/"
                + info.getBookId() + "/" + info.getDownLoadType();
    }

    private synchronized void checkCatalogThenCallback(final String uid, final String bookId,
                                                       final CheckCallback callback) {
        BookCatalogDataHelper catalogDataHelper = BookCatalogDataHelper.getInstance();
        // A stored catalog count above 1 counts as present; 0 or 1 falls through to loading the
        // catalog from BookCatalogManager.
        long catalogSize = catalogDataHelper.isDownLoadNorvezaBookCatalog(uid, bookId);
        if (catalogSize > 1) {
            //说明找到了目录
            callback.onCheckFinished(true, uid, bookId);
            return;
        }
        BookCatalogManager.CatalogCallback cb = new BookCatalogManager.CatalogCallback() {
            @Override
            public void onBookCatalogLoaded(CatalogData info) {
                callback.onCheckFinished(true, uid, bookId);
            }

            @Override
            public void onCatalogLoaded(CatalogInfoData info) {

            }

            @Override
            public void onLoadFailed() {
                callback.onCheckFinished(false, uid, bookId);
            }
        };
        BookCatalogManager.getInstance().loadCatalog(bookId, uid, cb);
    }

    /**
     * Requests the batch for the book's start and end cid with the given type. Success needs a
     * successful response and a non-empty "data_key_url" extra, and the "data_key_file_size" extra
     * is passed on as code; any other outcome reports (false, "", 0).
     */
    private void fetchDownloadUrl(final GeneralDownloadObject downInfo, final String type, final FileKeyCallback callback) {
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = BatchDownloadRequests.requestChapterBatch(
                        downInfo.getBookId(), downInfo.getStartCid(),
                        downInfo.getEndCid(), type);
                if (response != null && response.isSuccess()) {
                    // A missing URL extra becomes an empty string, so the single isEmpty check
                    // below covers both a missing and an empty URL.
                    String downloadUrl = response.getExtra("data_key_url") == null ? ""
                            : String.valueOf(response.getExtra("data_key_url"));
                    int code = (Integer) response.getExtra("data_key_file_size");
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        callback.onFileKeyReady(true, downloadUrl, code);
                    } else {
                        callback.onFileKeyReady(false, "", 0);
                    }
                } else {
                    callback.onFileKeyReady(false, "", 0);
                }
            }
        }, true);
    }

    /**
     * Always asks for detail type "1". The detail's URL and size are copied into a
     * VerifyBookDownUrlInfo; when no detail comes back, the result's message is copied instead and
     * success is false.
     */
    private void requestFileSizeDetail(final String bookId, int downType, final DetailCallback callback) {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                HttpResult<EpubBookDetail> result = BatchDownloadRequests.getEpubBookDetail(bookId, "1");
                EpubBookDetail detail = result.getData();
                VerifyBookDownUrlInfo info = new VerifyBookDownUrlInfo();
                if (detail != null) {
                    info.setDownLoadUrl(detail.getDownloadUrl());
                    info.setFileSize(detail.getFileSize());
                    callback.onDetailLoaded(true, info);
                } else {
                    info.setMessage(result.getMessage());
                    callback.onDetailLoaded(false, info);
                }
            }
        });
    }

    /**
     * Nothing is saved without a batch, a book id and a user id. An existing bookmark is reused
     * only if its book type is 9 and its change type is not getBookShelfChangeType(3); then only
     * its download flag is set to 102 and it is saved with true, 0. Otherwise a new bookmark is
     * built and saved with true, 1, and a SaveMarkEvent follows either way.
     */
    private void saveBatchBookMark(BatchDownloadObject item) {
        if (item == null) {
            return;
        }
        String bookId = item.getBookId();
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(item.getUid())) {
            return;
        }
        BookMarkInfo bookMarkInfo = BookMarkSyncManager.findBookMark(item.getBookId());
        if(bookMarkInfo != null && bookMarkInfo.getBookType() != 9){
            bookMarkInfo = null;
        }
        BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(
                "", item.getBookId(), item.getUid());
        int defaultChapterCount = 0;
        if (bookMarkInfo == null ||
                bookMarkInfo.getChangeType() == BookMarkInfo.getBookShelfChangeType(3)) {
            bookMarkInfo = new BookMarkInfo();
            bookMarkInfo.setBookId(item.getBookId());
            bookMarkInfo.setUserId(item.getUid());
            bookMarkInfo.setChapterId(item.getFirstChapterId());
            bookMarkInfo.setSerializeFlag(item.getBookStatus());
            bookMarkInfo.setBookType(9);
            bookMarkInfo.setFormat(item.getFormat());
            bookMarkInfo.setDownloadFlag(102);
            if (bookInfoBean != null) {
                // Pay mode is copied from local book info as is, even -1; saveBookMark falls back
                // to the item's pay mode in that case. Cover and name prefer non-empty local
                // values, and total chapters becomes 0 when the local maximum is not positive.
                bookMarkInfo.setPayMode(bookInfoBean.getBookPayMode() + "");
                bookMarkInfo.setTotalChapter(bookInfoBean.getBookMaxOid() > 0 ?
                    bookInfoBean.getBookMaxOid() : defaultChapterCount);
                bookMarkInfo.setBookCoverImgUrl(TextUtils.isEmpty(bookInfoBean.getBookCoverImgUrl()) ?
                        item.getBookCoverImgUrl() : bookInfoBean.getBookCoverImgUrl());
                bookMarkInfo.setBookName(TextUtils.isEmpty(bookInfoBean.getBookName()) ?
                        item.getBookName() : bookInfoBean.getBookName());
                bookMarkInfo.setMonthlyFlag(bookInfoBean.getMonthlyPaymentFlag());
            } else {
                bookMarkInfo.setBookName(item.getBookName());
                bookMarkInfo.setBookCoverImgUrl(item.getBookCoverImgUrl());
            }
            BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfo, true, 1);
        } else {
            bookMarkInfo.setDownloadFlag(102);
            BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfo, true, 0);
        }
        SaveMarkEvent event = new SaveMarkEvent();
        event.setBookId(item.getBookId());
        // Posted after either save path, so event bus subscribers learn which book's bookmark
        // changed.
        EventBus.post(event);
    }

    /**
     * Runs the detail request for the book and type in a MyTask runnable and hands the raw result
     * to handleDownloadUrlResult, which invokes callback from inside that runnable.
     */
    private void requestDownloadUrlAsync(boolean isResetUrl,
                                         GeneralDownloadObject info,
                                         String type, UrlCallback callback) {
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                HttpResult<EpubBookDetail> result = BatchDownloadRequests.getEpubBookDetail(
                        info.getBookId(), type);
                handleDownloadUrlResult(info, type, callback, result);
            }
        }, true);
    }

    /**
     * Public entry for looking up a URL without queuing a download; when a URL comes back, the
     * file key is still stored as a side effect.
     */
    public void requestDownloadUrl(GeneralDownloadObject info, String type, UrlCallback callback) {
        requestDownloadUrlAsync(false, info, type, callback);
    }

    private void handleDownloadUrlResult(GeneralDownloadObject info, String type, UrlCallback callback, HttpResult<EpubBookDetail> result) {
        // A null result, a failed status, a failed code or missing data all end with (false, "",
        // 0, null, null), and nothing is stored.
        if (result == null || !result.isSuccessStatus() || !result.isSuccessCode() || result.getData() == null) {
            callback.onUrlReady(false, "", 0, null, null);
            return;
        }
        EpubBookDetail detail = result.getData();
        // Null fields become empty strings here, so only a non-empty URL counts as success.
        String downloadUrl = detail.getDownloadUrl() == null ? "" : String.valueOf(detail.getDownloadUrl());
        int code = detail.getFileSize();
        String fileKey = detail.getFileKey() == null ? "" : String.valueOf(detail.getFileKey());
        String fileSha1 = detail.getFileSha1() == null ? "" : String.valueOf(detail.getFileSha1());
        if (!TextUtils.isEmpty(downloadUrl)) {
            // The key is saved before the callback, so code in onUrlReady already finds it stored;
            // an empty key clears the stored one instead.
            saveEpubKey(info.getUserId(), info.getBookId(), fileKey);
            callback.onUrlReady(true, downloadUrl, code, fileKey, fileSha1);
        } else {
            // With an empty URL, the key and SHA-1 are still passed back, but the key is not
            // saved.
            callback.onUrlReady(false, "", 0, fileKey, fileSha1);
        }
    }

    /**
     * Follows the same bookmark rules as saveBatchBookMark, with three differences: pay mode falls
     * back to the item's value when local info has -1 or is missing, the reuse path saves with
     * false instead of true, and no SaveMarkEvent is posted.
     */
    private void saveBookMark(GeneralDownloadObject item) {
        if (item == null) {
            return;
        }
        String bookId = item.getBookId();
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(item.getUserId())) {
            return;
        }
        BookMarkInfo bookMarkInfo = BookMarkSyncManager.findBookMark(item.getBookId());
        if(bookMarkInfo != null && bookMarkInfo.getBookType() != 9){
            bookMarkInfo = null;
        }
        BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(
                "", item.getBookId(), item.getUserId());
        int defaultChapterCount = 0;
        if (bookMarkInfo == null ||
                bookMarkInfo.getChangeType() == BookMarkInfo.getBookShelfChangeType(3)) {
            bookMarkInfo = new BookMarkInfo();
            bookMarkInfo.setBookId(item.getBookId());
            bookMarkInfo.setUserId(item.getUserId());
            bookMarkInfo.setChapterId(item.getFirstChapterId());
            bookMarkInfo.setSerializeFlag(item.getBookStatus());
            bookMarkInfo.setBookType(9);
            bookMarkInfo.setFormat(item.getFormat());
            bookMarkInfo.setDownloadFlag(102);
            if (bookInfoBean != null) {
                bookMarkInfo.setPayMode(bookInfoBean.getBookPayMode() == -1 ? item.getBookPayMode()
                        : bookInfoBean.getBookPayMode() + "");
                bookMarkInfo.setTotalChapter(bookInfoBean.getBookMaxOid() > 0 ?
                        bookInfoBean.getBookMaxOid() : defaultChapterCount);
                bookMarkInfo.setBookCoverImgUrl(TextUtils.isEmpty(bookInfoBean.getBookCoverImgUrl()) ?
                        item.getBookCoverImgUrl() : bookInfoBean.getBookCoverImgUrl());
                bookMarkInfo.setBookName(TextUtils.isEmpty(bookInfoBean.getBookName()) ?
                        item.getBookName() : bookInfoBean.getBookName());
                bookMarkInfo.setMonthlyFlag(bookInfoBean.getMonthlyPaymentFlag());
            } else {
                bookMarkInfo.setBookName(item.getBookName());
                bookMarkInfo.setBookCoverImgUrl(item.getBookCoverImgUrl());
                bookMarkInfo.setPayMode(item.getBookPayMode());
            }
            BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfo, true, 1);
        } else {
            bookMarkInfo.setDownloadFlag(102);
            BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfo, false, 0);
        }
    }

    /**
     * An empty key removes the stored key for this book and user; otherwise a BookInfoBean with
     * only user, book and key set is passed to saveOrUpdateBookInfo.
     */
    private void saveEpubKey(String userId, String bookId, String fileKey) {
        if (TextUtils.isEmpty(fileKey)) {
            BookInfoProvider.getInstance().clearEpubKey(bookId, userId);
        } else {
            BookInfoBean bookInfoBean = new BookInfoBean();
            bookInfoBean.setUserId(userId);
            bookInfoBean.setBookId(bookId);
            bookInfoBean.setUnSecritKey(fileKey);
            BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
        }
    }

    private String getNetErrorMessage() {
        return getString(R.string.net_error_text);
    }

    private String getUrlErrorMessage() {
        return getString(R.string.download_url_error_text);
    }

    /**
     * Resolves the string through the application context, so no Activity is needed.
     */
    private String getString(int resId) {
        Context context = NorvezaApplication.getContext();
        return context.getResources().getString(resId);
    }

    /**
     * success is true only when a detail object came back; info then holds its URL and size,
     * otherwise the result's message.
     */
    private interface DetailCallback {
        void onDetailLoaded(boolean success, VerifyBookDownUrlInfo info);
    }

    /**
     * On failure url is empty and code is 0. fileKey and fileSha1 are null when the request itself
     * failed, and strings, possibly empty, when only the URL was missing.
     */
    public interface UrlCallback {
        void onUrlReady(boolean success, String url, int code, String fileKey, String fileSha1);
    }

    /**
     * On success code carries the file size extra; on failure url is empty and code is 0.
     */
    private interface FileKeyCallback {
        void onFileKeyReady(boolean success, String url, int code);
    }
}

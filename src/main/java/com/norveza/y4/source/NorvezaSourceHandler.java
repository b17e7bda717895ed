/*
 * Serves a reader with chapter text, catalog entries and download state for one book, using local
 * chapter files, a catalog database helper and network requests. The reader calls
 * startCatalogLoad, which queues three chained tasks: read the catalog on a worker thread, pass
 * the visible chapters to the listener on the UI thread and check download state, then check for
 * chapter updates on a worker thread. cacheFollowingChapters and preloadChapters test each catalog
 * entry's pay and download state and pass the chosen chapter ids to the chapter download manager.
 * State shared across calls is the lazily created catalog task manager, the registered download
 * listener wrapper and the downloading flag; onDestroy releases the executor, the task manager and
 * the listener, so it belongs last.
 */
package com.norveza.y4.source;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.CatalogBottomBarStatus;
import com.norveza.android.reader.listener.ReadViewListener;
import com.norveza.app.NorvezaApplication;
import com.norveza.controller.network.data.Result;
import com.norveza.core.cache.CachePathBuilder;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterContentBean2;
import com.norveza.core.bean.ChapterItem;
import com.norveza.core.chapter.ChapterSource;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.DbUserInfo;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.file.DownloadStateListener;
import com.norveza.download.util.DownloadUtil;
import com.norveza.model.bean.AuthorWordsBean;
import com.norveza.model.bean.CatalogData;
import com.norveza.model.bean.CatalogInfoData;
import com.norveza.model.book.AuthorWordsTask;
import com.norveza.model.book.ChapterContentRequest;
import com.norveza.model.download.AuthorWordsManager;
import com.norveza.model.download.BookCatalogManager;
import com.norveza.model.download.BookDownloadManager;
import com.norveza.model.download.ChapterContentStore;
import com.norveza.model.download.ChapterDownloadManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.MyTask;
import com.norveza.y4.ReaderDataConverter;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.pay.PayPrivilegeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NorvezaSourceHandler extends AbstractBookSourceHandler {
    /**
     * Created by the first loadCatalog call and reused by later calls, so every catalog load goes
     * through the same manager; onDestroy quits it.
     */
    private TaskManager mCatalogTaskManager;
    /**
     * Supplies publisher, cover and user id to cacheFollowingChapters and preloadChapters, which
     * both do nothing when it is null.
     */
    private BookInfo2 book;
    /**
     * Used only by the third catalog task, for checkChapterUpdate and refreshCatalogState.
     */
    private ChapterSource contentLoader;
    /**
     * Written by the catalog callbacks inside canDownloadChapter and read as that method's return
     * value.
     */
    private boolean downloading = false;
    /**
     * Shut down and set to null in onDestroy, so a second onDestroy call skips it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The wrapper this handler has registered with BookDownloadManager, if any.
     * ChapterDownloadTask replaces it when the reader's listener changes, and
     * unregisterDownloadListener removes it.
     */
    private WeakDownloadListener downloadListener;

    public NorvezaSourceHandler(BookInfo2 book, ChapterSource chapterLoader) {
        this.book = book;
        contentLoader = chapterLoader;
    }

    @Override
    public ChapterContentBean2 getLocalChapter(Context mContext, String userId, int bookType, String bookID, String chapterID, boolean isFirstChapter) {
        return ChapterContentStore.loadPayChapterContent(mContext, bookID, chapterID, userId, isFirstChapter);
    }

    @Override
    public ChapterContentBean2 getChapterFromNetwork(Context mContext, String bookId, int bookType, String bookCover, String chapterId) {
        return ChapterContentStore.loadPayChapterContent(mContext, bookCover, chapterId, bookId, false);
    }

    @Override
    public ChapterCatalogBean getBookCatalogByCid(String bookID, String bookCover, String userId, String chapterID) {
        return BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(bookID, bookCover, userId, chapterID);
    }

    @Override
    public List<ChapterCatalogBean> getBookCatalogListFromChapterIndex(String bookID, String bookCover, String userId, int chapterIndex, int number) {
        return BookCatalogDataHelper.getInstance().getBookCatalogBeanListFromChapterIndex(bookID, bookCover, userId, chapterIndex, number);
    }

    @Override
    public void saveChapterContent(String bookID, String bookCover, String userId, String chapterID, ChapterContentBean2 chapter) {
        // Only non-empty content is stored, so a null chapter or empty text writes nothing and
        // changes no counts.
        if (chapter != null && !TextUtils.isEmpty(chapter.getChapterContent())) {
            // Returns before any database update when the file write fails, so the catalog never
            // marks a chapter as downloaded when its file was not written.
            if (!ChapterContentStore.saveChapterFile(bookCover, userId, chapterID, chapter.getChapterContent())) {
                return;
            }
            String cid = chapterID;
            // The row is marked downloaded before counting, so the count includes this chapter.
            // For example, saving a third chapter makes downCount 3, and 3 is stored as the book's
            // download count.
            BookCatalogDataHelper.getInstance().updateCatalogToDown(bookCover, bookID, userId, cid);
            // The count is cast to int, and the book record is touched only when at least one
            // chapter is downloaded.
            int downCount = (int) BookCatalogDataHelper.getInstance().getChapterDownLoadCount(userId, bookCover);
            if (downCount > 0) {
                BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(bookID, bookCover, userId);
                // The source, book and user ids are set on the loaded bean before saving so that
                // saveOrUpdateBookInfo writes the record for this book and user.
                bookInfoBean.setSourceId(bookID);
                bookInfoBean.setBookId(bookCover);
                bookInfoBean.setUserId(userId);
                bookInfoBean.setBookDownCount(downCount);
                BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
            }
        }
    }


    @Override
    public void updateChapterInfo(String bookID, String bookCover, String userId, String chapterID, String chapterContentInfo) {
        // Head info is stored only when non-empty. The file is written first, then the catalog's
        // read-head state is marked downloaded.
        if (!TextUtils.isEmpty(chapterContentInfo)) {
            ChapterContentStore.saveChapterHeadFile(bookID, bookCover, userId, chapterID, chapterContentInfo);
            BookCatalogDataHelper.getInstance().updateCatalogReadHeadToDown(bookCover, bookID, userId, chapterID);
        }
    }

    /**
     * Looks up the book record by source id, book id and user id, then asks PayPrivilegeUtils
     * whether the currently signed-in user may read it. isDownloadable and needsAuthorWords use
     * this as their last pay test, and preloadChapters uses its negation.
     */
    private boolean checkBookPaid(String bookId, String userId, String sourceId) {
        BookInfoBean bookInfo = BookInfoProvider.getInstance().getBookInfoBean(sourceId, bookId, userId);
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        return PayPrivilegeUtils.hasBookInfoReadPrivilege(bookInfo, userInfo);
    }

    @Override
    public boolean canDownloadChapter(String bookID, String bookCover, String userId, int chapterIndex, String cid) {
        // Returns the downloading field as it stands once fetchCatalog returns.
        // onBookCatalogLoaded sets it true, onLoadFailed sets it false, and onCatalogLoaded leaves
        // it as it was.
        BookCatalogManager.fetchCatalog(bookCover, userId, bookID, chapterIndex, cid, new BookCatalogManager.CatalogCallback() {

            @Override
            public void onBookCatalogLoaded(CatalogData data) {
                downloading = true;
            }

            @Override
            public void onLoadFailed() {
                downloading = false;
            }

            @Override
            public void onCatalogLoaded(CatalogInfoData catalogInfoData) {

            }
        });
        return downloading;
    }

    @Override
    public ChapterItem getBookExtra(String groupID, String placementId, String scene, boolean isFirstChapter) {
        return BookCatalogManager.getInstance().getChapterResult(groupID, placementId, scene, isFirstChapter);
    }

    @Override
    public void cacheFollowingChapters(List<ChapterCatalogBean> chapterList, int mCurChapterIndex) {

        // Needs both the catalog list and a bound book, because the download calls below read ids
        // from the book.
        if (chapterList == null || book == null) {
            return;
        }

        AppLog.e("NorvezaSourceHandler", "开始缓存后续章节");

        // Chapter ids go to the chapter downloader; whole beans go to the author words scheduler,
        // which needs more than the id.
        List<String> tempDownLoadList = new ArrayList<>();
        List<ChapterCatalogBean> authorList = new ArrayList<>();
        ChapterCatalogBean chapter;
        boolean newChapterToDownload;
        boolean newAuthorToDownload;
        AppLog.v("NorvezaSourceHandler", "加入下载列表的章节总数是 === " + chapterList.size());

        //从当前章节的上一章开始下载
        int curChapterIndex = mCurChapterIndex - 1;
        int size = chapterList.size();
        // Only the one chapter just before the current one is looked at, and only when its index
        // is in range. For a current index of 5, chapter 4 is checked, then 6 up to the end; for
        // index 0 this step is skipped.
        if (curChapterIndex >= 0 && curChapterIndex < size) {
            chapter = chapterList.get(curChapterIndex);
            newChapterToDownload = isDownloadable(chapter);
            if (newChapterToDownload) {
                tempDownLoadList.add(chapter.getChapterId());
            }
            newAuthorToDownload = needsAuthorWords(chapter);
            if (newAuthorToDownload) {
                authorList.add(chapter);
            }
        }
        // Starts one past the current index, so the current chapter itself is never queued by this
        // method.
        curChapterIndex = mCurChapterIndex + 1;

        // Walks to the end of the list, so every later chapter is tested, with no cap on how many
        // are queued.
        while (curChapterIndex < size) {
            chapter = chapterList.get(curChapterIndex);
            AppLog.v("NorvezaSourceHandler", "加入下载列表的章节" + chapter.getChapterName() + chapter.getPayState()
                    + ",payMode=" + chapter.getPayMode());
            newChapterToDownload = isDownloadable(chapter);
            if (newChapterToDownload) {
                tempDownLoadList.add(chapter.getChapterId());
            }
            newAuthorToDownload = needsAuthorWords(chapter);
            if (newAuthorToDownload) {
                authorList.add(chapter);
            }
            curChapterIndex++;
        }

        // The candidate ids are filtered again by getNeedDownLoadCidList, and only the ids it
        // returns are downloaded; a null or empty result downloads nothing.
        if (!tempDownLoadList.isEmpty()) {
            List<String> dbIds = BookCatalogDataHelper.getInstance().getNeedDownLoadCidList(book.getUserID(), book
                            .getPublisher(),
                    book.getBookCover(), tempDownLoadList);
            if (dbIds != null && dbIds.size() > 0) {
                ChapterDownloadManager.getInstance().download(book.getPublisher(), book.getBookCover(), book
                        .getUserID(), dbIds);
            }
        }
        // Author words are scheduled on their own, whether or not any chapter content was queued.
        if (!authorList.isEmpty()) {
            AuthorWordsManager.getInstance().scheduleAuthorWords(book.getUserID(), book.getBookCover(), authorList);
        }
    }

    /**
     * True when payMode is 0 or 3, or payState is 1, or the user has read privilege, and the
     * chapter's download state is not 1. Because of short-circuiting, checkBookPaid, and its
     * database lookup, runs only when the earlier tests fail. For example, payMode 1, payState 0
     * and no privilege give false; payMode 0 with download state 1 also gives false.
     */
    private boolean isDownloadable(ChapterCatalogBean chapter) {
        return (0 == chapter.getPayMode() || 3 == chapter.getPayMode() || 1 == chapter
                .getPayState() || checkBookPaid(chapter.getBookId(), chapter.getUserId(), chapter.getSourceId()))
                && 1 != chapter
                .getDownloadState();
    }

    /**
     * Uses the same pay test as isDownloadable. It also needs a non-empty author words URL and no
     * author file saved yet for this user, book and chapter, so chapters whose author words are
     * already saved are not queued again.
     */
    private boolean needsAuthorWords(ChapterCatalogBean chapter) {
        return (0 == chapter.getPayMode() || 3 == chapter.getPayMode() || 1 == chapter
                .getPayState() || checkBookPaid(chapter.getBookId(), chapter.getUserId(), chapter.getSourceId()))
                && !TextUtils.isEmpty
                (chapter.getAuthorWordsUrl())
                && !ChapterContentStore.hasAuthorFile(chapter.getUserId(), chapter.getBookId(), chapter.getChapterId());
    }

    @Override
    public void preloadChapters(List<ChapterCatalogBean> chapterList, int mCurChapterIndex) {
        // Does nothing without a catalog list and a bound book.
        if (chapterList == null || book == null) {
            return;
        }
        AppLog.e("NorvezaSourceHandler", "开始缓存后续预读章节");
        List<String> tempDownLoadList = new ArrayList<>();
        ChapterCatalogBean chapter;
        AppLog.v("NorvezaSourceHandler", "加入下载列表的章节总数是 === " + chapterList.size());
        // Chapters are chosen only on Wi-Fi. On other networks the list stays empty and no
        // download starts.
        if (NetworkUtils.isWifi()) {
            int i = 0;
            int size = chapterList.size();
            // Scans the whole list from index 0.
            while (i < size) {
                chapter = chapterList.get(i);
                AppLog.v("NorvezaSourceHandler", "加入下载列表的章节" + chapter.getChapterName() + chapter.getPayState());
                int payMode = chapter.getPayMode();
                // Picks the chapters that cacheFollowingChapters leaves out: payMode 1 or 2 with
                // no read privilege, and read-head download state not 1. For example, payMode 2,
                // no privilege and read-head state 0 is queued.
                if ((1 == payMode || 2 == payMode) && !checkBookPaid(chapter.getBookId(), chapter.getUserId(), chapter.getSourceId
                        ()) && 1 != chapter
                        .getReadHeadDownloadState()) {
                    tempDownLoadList.add(chapter.getChapterId());
                }
                i++;
            }
        }
        int len = tempDownLoadList.size();
        if (len > 0) {
            if (len > 0) {
                // Hands all chosen ids to startDownload in one call, with its boolean argument set
                // to true.
                ChapterDownloadManager.getInstance().startDownload(book.getPublisher(), book
                        .getBookCover(), book.getUserID(), tempDownLoadList, true);
            }
        }
    }

    @Override
    public void startCatalogLoad(BookInfo2 bookInfo, ReadViewListener.CatalogListener callback,
                                 ReadViewListener.ChapterProgressListener progressListener,
                                 ReadViewListener.DownloadStateListener listener) {

        // Loads with isFirstLoad and isForceLoadFromCatalog both true, so the download-state task
        // and the update check run. It then registers a catalog change listener built with false
        // as its last argument.
        loadCatalog(bookInfo, callback, progressListener, listener, true, true);
        registerCatalogListener(bookInfo, callback, progressListener, listener);
    }

    @Override
    public void deleteCatalog(String bookID, String bookCover, String userId) {
        // The helper takes the cover first, then the user, then the book id, which differs from
        // this method's parameter order.
        BookCatalogDataHelper.getInstance().deleteBookCatalogByBookId(bookCover, userId, bookID);
    }

    @Override
    public void updateCatalogToPaid(String bookID, String bookCover, String userId) {
        // Passes an empty string as the second argument; the cover, book id and user id fill the
        // rest.
        BookCatalogDataHelper.getInstance().updateCatalogToPaid(bookCover, "", bookID, userId);
    }

    @Override
    public ChapterCatalogBean getBookCatalogByChapterIndex(String bookID, String bookCover, String userId, int chapterIndex) {
        return BookCatalogDataHelper.getInstance().getBookCatalogByChapterIndex(bookID, bookCover, userId, chapterIndex);
    }

    @Override
    public ChapterContentBean2 getChapterContentStatus(String userId, String bookID, String cid, ChapterCatalogBean chapterCatalogBean) {
        // Returns a new bean whose only field set is the text read from the chapter file.
        ChapterContentBean2 chapter = new ChapterContentBean2();
        chapter.setChapterContent(ChapterContentStore.readChapterFile(bookID, userId, cid));
        return chapter;
    }

    @Override
    public String getChapterKey(String userId, String bookId, String cid) {
        // Returns the chapter head text that updateChapterInfo saved through saveChapterHeadFile.
        return ChapterContentStore.readChapterHeadFile(bookId, userId, cid);
    }

    @Override
    public void onDestroy() {
        // Runs the parent's cleanup first, then stops the executor, quits the catalog task manager
        // and removes the download listener.
        super.onDestroy();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (mCatalogTaskManager != null) {
            mCatalogTaskManager.quit();
        }
        unregisterDownloadListener();
    }

    public void unregisterDownloadListener() {
        // Removes the wrapper from BookDownloadManager when one has been registered; with none
        // registered, nothing happens.
        if (downloadListener != null) {
            BookDownloadManager.getInstance().removeDownloadListener(downloadListener);
        }
    }
    @Override
    public boolean isChapterDownloaded(ChapterCatalogBean chapterBean) {
        // A chapter counts as downloaded only when its download state is exactly 1; a null bean
        // counts as not downloaded.
        return chapterBean != null && 1 == chapterBean.getDownloadState();
    }

    private void registerCatalogListener(final BookInfo2 bookInfo, final ReadViewListener.CatalogListener catalogListener,
                                         final ReadViewListener.ChapterProgressListener cpListener,
                                         final ReadViewListener.DownloadStateListener downloadListener) {
        BookCatalogDataHelper.getInstance().registerCataLogListener(getCatalogChangerListener(bookInfo, catalogListener, cpListener, downloadListener, false));
    }

    @Override
    public void loadCatalog(final BookInfo2 bookInfo, final ReadViewListener.CatalogListener catalogListener,
                            final ReadViewListener.ChapterProgressListener progressListener,
                            final ReadViewListener.DownloadStateListener downloadStateListener,
                            final boolean isFirstLoad,
                            final boolean isForceLoadFromCatalog) {
        // With no book, no task is queued and the catalog listener is never called.
        if (bookInfo == null) {
            return;
        }
        if (mCatalogTaskManager == null) {
            mCatalogTaskManager = new TaskManager(CommonUtils.addThreadPrefix("request_catalog_list"), false);
        }

        // Three tasks are chained: worker, UI, worker. Each one receives the TaskResult returned
        // by the one before it.
        mCatalogTaskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                String userId = bookInfo.getUserID();
                String bookCover = bookInfo.getBookCover();
                String bookId = bookInfo.getPublisher();
                // Reads the full catalog for this user, cover and publisher from the database.
                List<ChapterCatalogBean> chapterBeanList = BookCatalogDataHelper.getInstance()
                        .getAllCatalog(userId, bookCover, bookId, true);
                if (chapterBeanList != null && !chapterBeanList.isEmpty()) {
                    List chapterList = new ArrayList<>();
                    for (ChapterCatalogBean catalogbean : chapterBeanList) {
                        // Only entries whose chapter state is 1 reach the reader; the others are
                        // dropped before conversion.
                        if (catalogbean.getChapterState() == 1) {
                            chapterList.add(ReaderDataConverter.toReaderChapter(catalogbean));
                        }
                    }
                    // Book info is refreshed on the worker thread, and only when the catalog has
                    // entries.
                    refreshBookInfo(bookInfo);
                    taskResult.setResults(new Object[]{chapterList});
                } else {
                    // An empty or missing catalog is passed on as a one-element array holding
                    // null.
                    taskResult.setResults(new Object[]{null});
                }
                return taskResult;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult result) {
                Object[] data = result.getResults();
                // Defaults to an empty list when there are no results. When the first task stored
                // null, the cast gives null, so the listener then receives null rather than an
                // empty list.
                ArrayList chapterList = new ArrayList<>();
                if (data != null && data.length > 0) {
                    chapterList = (ArrayList) data[0];
                }
                if (catalogListener != null) {
                    catalogListener.onCatalogListLoaded(chapterList, isForceLoadFromCatalog);
                }
                // The download-state check runs only on first load, and it runs synchronously here
                // on the UI thread through run().
                if (isFirstLoad) {
                    new ChapterDownloadTask(bookInfo, progressListener, downloadStateListener).run();
                }
                return result;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult result) {
                // Only on first load, checks for updates from the current chapter's cid.
                // refreshCatalogState's return value becomes the result passed on.
                if (isFirstLoad) {
                    result.getResults();
                    int checkChapterUpdate = contentLoader.checkChapterUpdate(bookInfo.getUserID(), bookInfo.getBookCover(),
                            bookInfo.getPublisher(), bookInfo.getCurrentChapter().getCid(), bookInfo.getCheckupParams());
                    result = CatalogUpdateUtils.refreshCatalogState(bookInfo, checkChapterUpdate, result, contentLoader);
                }

                return result;
            }
        }).execute();
    }

    /**
     * Copies status, update time, file size fields and monthly end time from the stored record
     * onto the reader's book. Type 9 is looked up by author and name. Types 1, 8 and 10 are looked
     * up by cover and user with an empty source id. Other types are left unchanged, as is any book
     * with no stored record.
     */
    private void refreshBookInfo(BookInfo2 bookInfo2) {
        if (bookInfo2.getBookType() == 9) {
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getShenMaBookInfoBean(bookInfo2.getBookAuthor(),
                    bookInfo2.getBookName());

            if (bookInfoBean != null) {
                // fsize is written to addTime and tsize to monthlyEndTime.
                bookInfo2.setAddTime(bookInfoBean.getFsize());
                bookInfo2.setMonthlyEndTime(bookInfoBean.getTsize());
                bookInfo2.setBookDesc(bookInfoBean.getBookStatus());
                bookInfo2.setLastUpdateTime(bookInfoBean.getBookUpdateTime());
                Log.e("NorvezaSourceHandler", "" + bookInfoBean.getBookStatus() + ",updateTime=" + bookInfoBean.getBookUpdateTime());
            }

        } else if (bookInfo2.getBookType() == 1 || bookInfo2.getBookType() == 8 ||
                bookInfo2.getBookType() == 10) {
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("", bookInfo2.getBookCover(),
                    bookInfo2.getUserID());
            if (bookInfoBean != null) {
                bookInfo2.setBookDesc(bookInfoBean.getBookStatus());
                bookInfo2.setLastUpdateTime(bookInfoBean.getBookUpdateTime());
                bookInfo2.setAddTime(bookInfoBean.getFsize());
                bookInfo2.setMonthlyEndTime(bookInfoBean.getTsize());
                Log.e("NorvezaSourceHandler", "" + bookInfoBean.getBookStatus() + ",updateTime=" + bookInfoBean.getBookUpdateTime());
            }
        }
    }

    /**
     * Returns false for a null bean. Otherwise it asks PayPrivilegeUtils, passing the result of
     * comparing the monthly payment flag with an empty string, the current user and the book's dis
     * type.
     */
    private boolean isMonthlyPaid(BookInfoBean bookInfoBean) {
        if (bookInfoBean != null) {
            DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
            String monthPayFlag = bookInfoBean.getMonthlyPaymentFlag();
            return PayPrivilegeUtils.checkFreeReadPrivilege("".equals(monthPayFlag), userInfo, bookInfoBean.getDisType());
        }
        return false;
    }

    /**
     * Holds the reader's listeners through weak references, so this task does not keep them
     * reachable. run reports the bottom-bar status, keeps one download listener registered for
     * serial books and, when the download status is not 5 and the network is up, fetches the file
     * size if it has not been stored yet.
     */
    private class ChapterDownloadTask implements Runnable {

        private WeakReference<ReadViewListener.DownloadStateListener> listenerRef = null;
        private BookInfo2 book;
        private WeakReference<ReadViewListener.ChapterProgressListener> callbackRef = null;

        public ChapterDownloadTask(BookInfo2 book2, final ReadViewListener.ChapterProgressListener chapterProgressListener, final ReadViewListener
                .DownloadStateListener downloadStateListener) {

            this.book = book2;
            callbackRef = new WeakReference<>(chapterProgressListener);
            listenerRef = new WeakReference<>(downloadStateListener);
        }

        @Override
        public void run() {
            final int bookType;
            final String bookId = book.getBookCover();
            final String userId = book.getUserID();
            final String seriesMarkId;
            // Type 10 and local books use download type 0 with the book id as key. All others use
            // type 1 with a key built from the book id and "free". For book "b" of type 1, the key
            // is DownloadUtil.buildKey("b", "free").
            if (ReaderUtils.isBookType10(book.getBookType()) || ReaderUtils.isLocalBook(book)) {
                bookType = 0;
                seriesMarkId = bookId;
            } else {
                bookType = 1;
                seriesMarkId = DownloadUtil.buildKey(bookId, "free");
            }
            final DownloadInfo downInfo = BookDownloadManager.getInstance().getDownloadInfo(userId,
                    bookId, bookType, seriesMarkId);
            // Turns the stored download info into a bottom-bar status; see toReaderDownloadState
            // for the rules.
            CatalogBottomBarStatus status = toReaderDownloadState(downInfo, book);

            if (callbackRef != null) {
                ReadViewListener.ChapterProgressListener callback = callbackRef.get();
                if (callback != null) {
                    callback.onPageChanged(status);
                }
                // The listener is registered only for serial-type books, and only inside the
                // callbackRef branch.
                if (ReaderUtils.isSerialType(book.getBookType())) {
                    if (listenerRef != null) {
                        final ReadViewListener.DownloadStateListener downloadStateListener = listenerRef
                                .get();
                        // Registers again only when the reader's listener is still alive and is
                        // not already the one wrapped, so repeated runs with the same listener add
                        // no duplicate wrapper. The old wrapper is removed first, so this handler
                        // keeps at most one registered.
                        if (downloadStateListener != null && (downloadListener == null || downloadListener.getListener() !=
                                downloadStateListener)) {
                            if (downloadListener != null) {
                                BookDownloadManager.getInstance().removeDownloadListener(
                                        downloadListener);
                            }
                            // The new wrapper shares this task's weak reference rather than
                            // holding the listener strongly.
                            downloadListener = new WeakDownloadListener(listenerRef);
                            BookDownloadManager.getInstance().addDownloadListener(downloadListener);
                        }
                    }
                }
            }
            AppLog.i("NorvezaSourceHandler", "downInfo.getDownloadStatus():" + (downInfo == null ? " null" : downInfo
                    .getDownloadStatus())
                    + "mY4BookInfo.getCurChapter().getPayMode()" + book.getCurrentChapter().getPayMode());
            // Skips the size fetch when the stored download status is 5.
            if (downInfo == null || downInfo.getDownloadStatus() != 5) {
                if (ReaderUtils.isNetworkConnected(NorvezaApplication.getContext())) {

                    final BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null,
                            bookId, userId);
                    // Fetches only when fsize is 0, meaning no size has been stored yet, and batch
                    // buy is not "1" or the user has monthly privilege. For example, fsize 0,
                    // batch buy "1" and no monthly privilege means no fetch.
                    if (bookInfoBean != null && bookInfoBean.getFsize() == 0 && (!"1".equals(bookInfoBean.getBatchBuy()) || isMonthlyPaid
                            (bookInfoBean))) {
                        BookDownloadManager.getInstance().fetchFileSize(userId,
                                bookId, 1, new BookDownloadManager.FileSizeCallback() {
                                    @Override
                                    public void onSizeResult(boolean success, int size) {
                                        // On success, reports progress 0 of the fetched size and
                                        // stores the size, so later runs skip the fetch. On
                                        // failure, fsize stays 0 and a later run tries again.
                                        if (success) {
                                            if (callbackRef != null) {
                                                ReadViewListener.ChapterProgressListener progressListener = callbackRef.get();
                                                if (progressListener != null) {
                                                    progressListener.onDownloadProgress(bookId, 0L, size);
                                                }
                                            }

                                            bookInfoBean.setFsize(size);
                                            BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }

    @Override
    public boolean isChapterPayable(ChapterCatalogBean currentChapter) {
        // Always reports the chapter as not payable.
        return false;
    }


    /**
     * Forwards download events to the reader's listener while it is alive. After it has been
     * collected, events are dropped, though the wrapper stays registered until it is removed.
     */
    private static class WeakDownloadListener implements DownloadStateListener {

        private WeakReference<ReadViewListener.DownloadStateListener> listenerRef;

        public WeakDownloadListener(WeakReference<ReadViewListener.DownloadStateListener> listenerRef) {
            this.listenerRef = listenerRef;
        }

        public ReadViewListener.DownloadStateListener getListener() {
            return listenerRef == null ? null : listenerRef.get();
        }

        @Override
        public void updateDownState(String bookId, String chapterId, int batchId, String downUrl, int state, float size,
                                    boolean isBatch) {

            if (getListener() != null) {
                getListener().updateDownState(bookId, chapterId, batchId, downUrl, state, size, isBatch);
            }
        }
    }

    /**
     * Only book types 1 and 8 show the bar; any other type, or a null book, gives a hidden bar
     * with progress 0 and state -100. For shown bars: no info gives 0 and -100; status 5 gives 100
     * and 5; any other status gives the truncated percent and that status. For example, 42.7
     * percent with status 2 gives progress 42 and state 2.
     */
    public static CatalogBottomBarStatus toReaderDownloadState(DownloadInfo downloadInfo, BookInfo2 bookInfo) {
        CatalogBottomBarStatus status = new CatalogBottomBarStatus();
        if (bookInfo == null || !(bookInfo.getBookType() == 1 || bookInfo.getBookType() == 8)) {
            status.needShow = false;
            status.progress = 0;
            status.state = -100;
            status.type = 0;
        } else {
            if (downloadInfo == null || downloadInfo.getDownloadStatus() != 5) {
                status.needShow = true;
                status.type = 0;
                if (downloadInfo == null) {
                    status.progress = 0;
                    status.state = -100;
                } else {
                    status.progress = (int) downloadInfo.getDownloadPercent();
                    status.state = downloadInfo.getDownloadStatus();
                }
            } else if (downloadInfo.getDownloadStatus() == 5) {
                status.needShow = true;
                status.progress = 100;
                status.state = 5;
                status.type = 0;
            } else {
                status.needShow = true;
                status.progress = (int) downloadInfo.getDownloadPercent();
                status.state = downloadInfo.getDownloadStatus();
                status.type = 0;
            }
        }
        return status;
    }
    @Override
    public boolean hasChapterKey(String userId, String bookId, String chapterId) {
        // Checks the same author file that needsAuthorWords tests before scheduling author words.
        return ChapterContentStore.hasAuthorFile(userId, bookId, chapterId);
    }

    @Override
    public void removeChapterCache(final String userId, final String bookId, final String
            chapterId, final String url) {
        // An empty URL means there is nothing to fetch, so no task is started.
        if(TextUtils.isEmpty(url)){
            return;
        }
        // Runs in the background through MyTask, with its flag set to true. It fetches author
        // words from the URL and writes the file only when the text is non-empty, so a failed or
        // empty response leaves any existing file untouched.
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                Result<AuthorWordsBean> result = new AuthorWordsTask(url).getNetData();
                if (result != null) {
                    AuthorWordsBean content = result.getResult();
                    if (content != null &&
                            !TextUtils.isEmpty(content.getAuthorWords())) {
                        ChapterContentStore.saveAuthorFile(userId, bookId, chapterId, content.getAuthorWords());
                    }
                }
            }
        },true);
    }

    @Override
    public ChapterContentBean loadChapterContentBean(String userId, String bookId, String
            cid, String bookId20, boolean isPreLoad) {
        // The cache file is tested at the path built from user, book and cid, and its text is read
        // only when it exists.
        String cachePath = CachePathBuilder.buildSqcPath(userId, bookId, cid);
        File cacheFile = new File(cachePath);

        String cache = "";
        if (cacheFile.exists()) {
            cache = ChapterContentStore.readChapterFile(bookId, userId, cid);
        }

        ChapterContentBean chapterBean = new ChapterContentBean();
        ChapterContentBean.ChapterContent chapter = new ChapterContentBean.ChapterContent();

        // Non-empty cached text is returned as local data, with the book status taken from the
        // stored book record.
        if (!TextUtils.isEmpty(cache)) {
            BookInfoBean localInfoBean = BookInfoProvider.getInstance().getBookInfoBean(bookId20, bookId, userId);
            chapter.setContent(cache);
            chapter.setChapterId(cid);
            chapterBean.setChapter(chapter);

            final String hideState = localInfoBean.getBookHideState();
            final int readHideState = localInfoBean.getReadHideState();
            // Status is 4 when the hide state equals the empty string, otherwise 3 when the read
            // hide state is 0, otherwise 1. For example, hide state "x" and read hide state 0 give
            // 3.
            chapterBean.setBookStatus(TextUtils.equals(hideState, "") ? 4 : (readHideState == 0 ? 3 :
                    1));
            chapterBean.setLocalData(true);
            return chapterBean;
        } else {
            // Without cached text, the chapter comes from the network. It is saved asynchronously
            // under the chapter id from the response, and only when the response holds a chapter;
            // the fetched bean is returned either way.
            ChapterContentBean chapterContentBean = fetchChapterFromNet(bookId, cid, isPreLoad);
            if (chapterContentBean != null && chapterContentBean.getChapter() != null) {
                ChapterContentStore.saveChapterAsync(bookId20, userId, bookId, chapterContentBean.getChapter().getChapterId(), chapterContentBean.getChapter().getContent());
            }
            return chapterContentBean;
        }

    }

    /**
     * Builds a content request with the preload flag and returns what fetchContent gives.
     * loadChapterContentBean calls it when no cached text is found.
     */
    public ChapterContentBean fetchChapterFromNet(String bookId, String cid, boolean isPreload) {
        return new ChapterContentRequest(bookId, cid, isPreload).fetchContent();
    }
}

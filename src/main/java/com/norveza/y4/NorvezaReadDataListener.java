/*
 * Connects the reader view to the app's chapter, catalog, book-info and download layers, and
 * drives the dialogs shown for special chapters. attachView must run first, because it sets the
 * context, the chapter source, the page data handler and mHandler that the other methods use.
 * Chapter loads run as TaskManager chains: worker-thread steps fetch data, then a UI-thread step
 * converts it and passes it to the caller's callback. Some chapter types open dialogs. Their
 * buttons post delayed messages that handleMessage turns into browser pages or a reader-close
 * event. The download callbacks block the calling thread until the download manager replies, and
 * onChapterStart releases what attachView set up.
 */
package com.norveza.y4;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.reader.bean.BookProgressData;
import com.norveza.android.reader.bean.ChapterDownloadInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.listener.ReadViewListener;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.app.NorvezaApplication;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.cache.BookCatalogCache;
import com.norveza.common.UrlConstants;
import com.norveza.controller.main.R;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.builder.PostRequest;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.core.bean.ChapterRequest;
import com.norveza.core.chapter.ChapterFetcher;
import com.norveza.core.chapter.ChapterSource;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.CatalogChangerListener;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.download.util.DownloadUtil;
import com.norveza.model.download.BookDownloadManager;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.book.BookBriefInfo;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.SafeHandler;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.listener.OnEventListener;
import com.norveza.y4.listener.ReaderPageListener;
import com.norveza.y4.pay.PayPrivilegeUtils;
import com.norveza.y4.view.BookClosedDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * handleMessage comes from SafeHandler.MessageListener, and the other overridden methods come from
 * ReaderPageListener.
 */
public class NorvezaReadDataListener implements SafeHandler.MessageListener,
        ReaderPageListener {

    private static final String TAG = "NorvezaReadDataListenerImpl";

    /**
     * Message codes posted to mHandler by the dialog buttons and handled in handleMessage: close
     * the reader, open a search page, or open a similar-books page.
     */
    private static final int MSG_BOOK_CLOSE = 101;
    private static final int MSG_BOOK_SEARCH = 102;
    private static final int MSG_BOOK_LIST = 103;

    /**
     * Page kinds passed to onPageChanged. EMPTY shows the bag-book dialog; LIST and SEARCH show
     * the close dialog with different cancel behaviour.
     */
    private static final int PAGE_BOOK_EMPTY = 0;
    private static final int PAGE_BOOK_LIST = 1;
    private static final int PAGE_BOOK_SEARCH = 2;

    /**
     * Created in attachView and shut down and cleared in onChapterStart.
     */
    private ExecutorService singleThreadExecutor = null;
    /**
     * Built in attachView with this object as its listener, so every delayed message from the
     * dialogs comes back to handleMessage.
     */
    private Handler mHandler;
    /**
     * Set by attachView and cleared by onChapterStart. Read only through getContext, which also
     * hides a finishing Activity.
     */
    private Context mContext;

    /**
     * Kept so that showCloseDialog can tell whether a close dialog is already on screen and not
     * stack a second one.
     */
    private BookClosedDialog bookCloseDialog;
    private ReaderServiceImpl pageDataHandler;
    private ChapterSource contentLoader;
    /**
     * Fired to close the reader: on MSG_BOOK_CLOSE, after a search page opens, and after a
     * similar-books page opens from the search variant of the close dialog.
     */
    private OnEventListener readerCallback;
    private CatalogChangerListener catalogChangeListener;

    @Override
    public void attachView(Context context,BookInfo2 bookInfo) {
        // Must run before the other calls. Later calls replace the data handler, mHandler and the
        // executor; the chapter source is kept across calls.
        mContext = context;

        // The chapter source is created only once, so repeated attaches reuse the same loader and
        // point it at the new data handler.
        if (null == contentLoader) {
            contentLoader = new ChapterFetcher();
        }

        // The previous data handler is destroyed before it is replaced, so only the newest one
        // stays bound to the loader.
        if (null != pageDataHandler) {
            pageDataHandler.onDestroy();
        }

        pageDataHandler = new ReaderServiceImpl(bookInfo, contentLoader);
        // Links the loader back to the new handler, so the loader and the handler each refer to
        // the other from here on.
        contentLoader.setDataStore(pageDataHandler);

        mHandler = new SafeHandler(this);

        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void addCallback(final ReadViewListener.Notifier notifier) {
        // Each call replaces the previous listener, which is unregistered first. The field keeps
        // only the latest one, and that is the one onChapterStart unregisters.
        if (null != catalogChangeListener) {
            BookCatalogDataHelper.getInstance().unRegisterCataLogListener(
                    catalogChangeListener);
        }
        catalogChangeListener = new CatalogChangerListener() {
            @Override
            public void onCatalogChanger(String bookId, String chapterId,
                                         String chapterName, boolean isVipBook) {
                if (null != notifier) {
                    notifier.onFinished();
                }
            }
        };
        BookCatalogDataHelper.getInstance().registerCataLogListener(
                catalogChangeListener);
    }

    @Override
    public void setCallback(OnEventListener l) {
        readerCallback = l;
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on mHandler's thread after the 120 ms delay used by the dialog buttons. Browser
        // pages open only while getContext still returns a usable context.
        switch (msg.what) {
            case MSG_BOOK_CLOSE:
                if (null != readerCallback) {
                    readerCallback.onEvent();
                }
                break;
            case MSG_BOOK_SEARCH:
                Context context = getContext();
                // A null context means the reader is finishing or onChapterStart has cleared it,
                // so the search page is skipped and readerCallback is not fired.
                if (null == context) {
                    return;
                }
                // obj holds the book name that the bag-book dialog placed in the message. It is
                // used as the search keyword.
                String searchKey = (String) msg.obj;
                String url = UrlConstants.getSearchUrl(searchKey);
                BrowserParams params = new BrowserParams();
                params.setUrl(url);
                params.setTitle(context.getString(R.string.app_name));
                params.setMenuMode("1");

                BrowserActivity.open(context,params);

                if (readerCallback != null) {
                    readerCallback.onEvent();
                }
                break;

            case MSG_BOOK_LIST:
                Context ctx = getContext();
                if (null == ctx) {
                    return;
                }
                // obj is the BookInfo2 placed in the message by the close dialog's enter button;
                // the similar-books URL is built from its author and name.
                BookInfo2 ixsBookInfo = (BookInfo2) msg.obj;
                String bookName = ixsBookInfo.getBookName();
                String bookAuthor = ixsBookInfo.getBookAuthor();
                String bookListurl = UrlConstants.getBookSimilarUrl(bookAuthor, bookName);

                BrowserParams params1 = new BrowserParams();
                params1.setUrl(bookListurl);
                params1.setTitle(ctx.getString(R.string.title_similar_book));
                params1.setMenuMode("1");

                BrowserActivity.open(ctx,params1);

                // arg1 is 1 only when the close dialog was opened for PAGE_BOOK_SEARCH. Only in
                // that case does the reader close after the similar-books page opens; with arg1 of
                // 2 the reader stays open.
                if (msg.arg1 == 1 && readerCallback != null) {
                    readerCallback.onEvent();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onChapterStart(BookInfo2 mBook) {
        // Releases what attachView and addCallback set up: the executor, the catalog listener, the
        // shared catalog cache and the data handler.
        if (null != singleThreadExecutor) {
            singleThreadExecutor.shutdownNow();
            singleThreadExecutor = null;
        }
        BookCatalogDataHelper.getInstance().unRegisterCataLogListener(
                catalogChangeListener);
        // 清除章节信息缓存
        BookCatalogDataHelper.getInstance().clearCache();
        if (null != pageDataHandler) {
            pageDataHandler.onDestroy();
        }
        // With the context and callback cleared, any dialog message that is still pending finds a
        // null context or a null callback and does nothing visible.
        mContext = null;
        readerCallback = null;

    }

    @Override
    public void onBookProgressChanged(final BookInfo2 bookInfo, final BookProgressData bookProgressData,
                               final BookInfo2.ChapterInfo chapterInfo, final ReadViewListener.TypedCallback callback,final boolean isRetry) {
        // Runs three tasks in order on one TaskManager: fetch the chapter, refresh the stored book
        // info, then hand the converted chapter to the callback on the UI thread.
        if (null == bookInfo) {
            return;
        }
        TaskManager mChapterInfoTaskManager = new TaskManager(
                CommonUtils.addThreadPrefix("request_chapter_info"), true);
        mChapterInfoTaskManager
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult result) {
                        AppLog.debug(TAG,
                                "mChapterInfoTaskManager iCore.getChapterContent thread:"
                                        + Thread.currentThread());
                        // getBookCover() is passed in the book-id position here, as in the other
                        // requests in this class. Note that chapterInfo is read inside the worker
                        // task.
                        ChapterRequest chapterRequest = new ChapterRequest(
                                NorvezaApplication.getContext(), bookInfo.getUserID(),
                                bookInfo.getBookCover(), bookInfo.getPublisher(),
                                chapterInfo.getCid(), bookInfo.isVipBook(),
                                bookInfo.getChapterCount(), bookInfo.getCheckupParams());

                        chapterRequest.setProgressData(bookProgressData);
                        // The request is marked as cached when the current account holds read
                        // privilege for this book.
                        chapterRequest.setCached(PayPrivilegeUtils.hasBookReadPrivilege(bookInfo,AccountManagerProvider.getInstance().getCurrentUserInfo()));
                        chapterRequest.setRetryRequest(isRetry);
                        ChapterInfoBean chapterInfoBean = NorvezaReadDataListener.this.contentLoader.getChapter(chapterRequest);
                        // The chapter is converted on the worker thread and kept as the first
                        // element of the task results, where the UI-thread task reads it.
                        result.setResults(new Object[] { ReaderDataConverter.toChapterInfo(bookInfo.getBookSubType(),chapterInfoBean) });
                        return result;
                    }
                })
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                    @Override
                    public TaskResult onExecute(TaskResult result) {
                        // The second worker task fetches brief book info from the aggregate server
                        // and writes it into the local book-info record. It does not change the
                        // results set by the first task.
                        PostRequest request = NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", UrlConstants.getReaderBookInfoPath()))
                                .addHeader("bookId", bookInfo.getBookCover())
                                .addHeader("checkupParams", bookInfo.getCheckupParams());
                        BookBriefInfo bookBriefInfo = request.executeSync(BookBriefInfo.class).getData();
                        // When no brief info comes back, the result is returned unchanged, so the
                        // UI task still receives the chapter from the first task.
                        if (bookBriefInfo == null) {
                            return result;
                        }

                        // Updates the stored record for this publisher, book and user when one
                        // exists; otherwise a new bean is filled in and saved.
                        BookInfoBean bookInfoBean = BookInfoDao.getInstance().getBookInfoBean(bookInfo.getPublisher(), bookInfo.getBookCover(), bookInfo.getUserID());
                        if (bookInfoBean == null) {
                            bookInfoBean = new BookInfoBean();
                        }
                        bookInfoBean.setUserId(bookInfo.getUserID());
                        bookInfoBean.setAuthorId(bookBriefInfo.getAuthorId());
                        bookInfoBean.setBookAuthorName(bookBriefInfo.getAuthorName());
                        bookInfoBean.setBookId(bookBriefInfo.getBookId());
                        bookInfoBean.setBookStatus(bookBriefInfo.getSerialState());
                        bookInfoBean.setBookCoverImgUrl(bookBriefInfo.getCoverUrl());
                        bookInfoBean.setBookName(bookBriefInfo.getBookName());
                        bookInfoBean.setFormat(bookBriefInfo.getFormats());
                        bookInfoBean.setBookHideState(bookBriefInfo.getHideState());
                        // Maps the update type to the catalog flag. 1 gives 1; 2 gives 2 and also
                        // sets the delete-catalog flag to 1, both in the provider and on the bean;
                        // any other value gives 0.
                        if (bookBriefInfo.getUpdateType() == 1) {
                            bookInfoBean.setUpdateCatalog(1);
                        } else if (bookBriefInfo.getUpdateType() == 2) {
                            bookInfoBean.setUpdateCatalog(2);
                            BookInfoProvider.getInstance().updateNorvezaDelCatalogFlag(bookInfo.getBookCover(), bookInfo.getUserID(), 1);
                            bookInfoBean.setDeleteFlag(1);
                        } else {
                            bookInfoBean.setUpdateCatalog(0);
                        }
                        BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
                        return result;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {

                    @Override
                    public TaskResult onExecute(TaskResult result) {
                        AppLog.debug(TAG, "mChapterInfoTaskManager UI_THREAD");
                        // Runs on the UI thread after both worker tasks. It picks the dialog for
                        // special chapter types, then passes the chapter to the callback.
                        Object[] objs = result.getResults();
                        Y4ChapterInfo chapterinfo = new Y4ChapterInfo();
                        // When there are no results, an empty Y4ChapterInfo is used, so the type
                        // checks below compare against its chapter type instead of failing.
                        if (null != objs && objs.length > 0) {
                            chapterinfo = (Y4ChapterInfo) objs[0];
                        }
                        // Type "20" opens the close dialog for the list page and "21" opens it for
                        // the search page. For type-4 books, 20301 also opens the search variant.
                        if ("20".equals(chapterinfo.getChapterType())) {
                            onPageChanged(bookInfo, PAGE_BOOK_LIST);
                        }
                        if ("21".equals(chapterinfo.getChapterType())) {
                            onPageChanged(bookInfo, PAGE_BOOK_SEARCH);
                        }
                        if (ReaderUtils.isBookType4(bookInfo.getBookSubType())) {
                            if (TextUtils.equals(String.valueOf(20301),chapterinfo.getChapterType())) {
                                onPageChanged(bookInfo, PAGE_BOOK_SEARCH);
                            }
                        }
                        // 特殊章节类型不保留章节内容
                        if (ReaderUtils.isBookType4(bookInfo.getBookSubType())) {
                            // For type-4 books, these same three types have their content set to
                            // null before the chapter reaches the callback.
                            if ("20".equals(chapterinfo.getChapterType())|| "21".equals(chapterinfo.getChapterType())|| TextUtils.equals(String.valueOf(20301),chapterinfo.getChapterType())){
                                chapterinfo.setChapterContent(null);
                            }
                        }
                        AppLog.debug(TAG,
                                "mChapterInfoTaskManager before onChapterLoaded");

                        if (callback != null) {
                            AppLog.debug(TAG,
                                    "mChapterInfoTaskManager onChapterLoaded");
                            callback.accept(chapterinfo);
                        }
                        return result;
                    }
                }).execute();
    }

    @Override
    public void onChapterSwitch(final BookInfo2 bookInfo, final BookInfo2.ChapterInfo chapterInfo, final ReadViewListener.TypedCallback callback) {
        if (null == bookInfo) {
            return;
        }

        // Works like onBookProgressChanged, but without progress data, privilege or retry flags on
        // the request, without the book-info refresh and without special-type dialogs. It uses
        // getChapterLegacy, and conversion happens on the UI thread.
        TaskManager mtaskReadHeadInfo = new TaskManager(
                CommonUtils.addThreadPrefix("request_read_head_chapter_info"),
                true);
        mtaskReadHeadInfo
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                    @Override
                    public TaskResult onExecute(TaskResult result) {
                        AppLog.debug(
                                TAG,
                                "getReadHeadChapterInfo mChapterInfoTaskManager iCore.getReadHeadChapterContent");
                        ChapterRequest chapterRequest = new ChapterRequest(
                                NorvezaApplication.getContext(), bookInfo.getUserID(),
                                bookInfo.getBookCover(), bookInfo.getPublisher(),
                                chapterInfo.getCid(), bookInfo.isVipBook(),
                                bookInfo.getChapterCount(), bookInfo.getCheckupParams());
                        Object[] objs = new Object[1];
                        objs[0] = NorvezaReadDataListener.this.contentLoader.getChapterLegacy(chapterRequest);
                        result.setResults(objs);
                        return result;
                    }

                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {

                    @Override
                    public TaskResult onExecute(TaskResult result) {
                        AppLog.debug(TAG,
                                "getReadHeadChapterInfo mChapterInfoTaskManager UI_THREAD");

                        Object[] objs = result.getResults();
                        Y4ChapterInfo chapterinfo = new Y4ChapterInfo();
                        if (null != objs && objs.length > 0) {
                            ChapterInfoBean chapterInfoBean = (ChapterInfoBean) objs[0];
                            // Conversion runs only when results exist. Otherwise the callback
                            // receives an empty Y4ChapterInfo.
                            chapterinfo = ReaderDataConverter.toChapterInfo(bookInfo.getBookSubType(),chapterInfoBean);
                        }
                        AppLog.debug(TAG,
                                "getReadHeadChapterInfo mChapterInfoTaskManager before onChapterLoaded");
                        if (callback != null) {
                            AppLog.debug(TAG,
                                    "getReadHeadChapterInfo mChapterInfoTaskManager onChapterLoaded");
                            callback.accept(chapterinfo);
                        }
                        return result;
                    }

                }).execute();
    }

    @Override
    public void onPageChanged(BookInfo2 bookInfo, int type) {
        // Does nothing once getContext returns null. A type other than the three page constants
        // shows no dialog.
        Context ctx = getContext();
        if (null == ctx) {
            return;
        }
        if (type == PAGE_BOOK_EMPTY) {
            showBagBookDialog(ctx, bookInfo);
        } else if (PAGE_BOOK_LIST == type) {
            showCloseDialog(ctx, bookInfo, false);

        } else if (PAGE_BOOK_SEARCH == type) {
            showCloseDialog(ctx, bookInfo, true);
        }
    }

    /**
     * Shows a dialog that can't be dismissed by touching outside it. The close button and cancel
     * both post MSG_BOOK_CLOSE, and the search button posts MSG_BOOK_SEARCH with the book name.
     */
    private void showBagBookDialog(Context context, final BookInfo2 bookInfo) {
        Resources res = context.getResources();
        new SqAlertDialog.Builder(context)
                .setTitleViewVisible(false)
                .setCanceledOnTouchOutside(false)
                .setMessage(res.getString(R.string.bag_book_dialog_msg))
                .setGravity(Gravity.CENTER)
                .setNegativeButton(
                        res.getString(R.string.close),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Every button posts its message 120 ms later through mHandler
                                // instead of acting inside the click callback, so the work runs in
                                // handleMessage.
                                mHandler.sendEmptyMessageDelayed(MSG_BOOK_CLOSE, 120);
                            }

                        })
                .setPositiveButton(
                        res.getString(R.string.search_this_book),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                Message sendMsg = mHandler.obtainMessage();
                                sendMsg.what = MSG_BOOK_SEARCH;
                                sendMsg.obj = bookInfo.getBookName();
                                mHandler.sendMessageDelayed(sendMsg, 120);
                            }

                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mHandler.sendEmptyMessageDelayed(MSG_BOOK_CLOSE, 120);

                    }
                }).show2();
    }

    @Override
    public void reportEvent(String eventId, String page, String area) {
        if(!TextUtils.isEmpty(page)&&TextUtils.isEmpty(area)){
        }
    }

    /**
     * isBookList is true when this is called for PAGE_BOOK_SEARCH and false for PAGE_BOOK_LIST. It
     * decides whether cancelling closes the reader and which arg1 the enter button sends.
     */
    private void showCloseDialog(Context context, final BookInfo2 bookInfo, final boolean isBookList) {
        // A new dialog is built only when none exists or the last one is no longer showing, so a
        // second request while one is open is ignored.
        if (null == bookCloseDialog || !bookCloseDialog.isShowing()) {

            // 书籍关闭弹窗
            bookCloseDialog = new BookClosedDialog(context);
            bookCloseDialog.setCancelListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    bookCloseDialog.dismiss();
                    // In the list variant, the cancel button only dismisses the dialog and the
                    // reader stays open.
                    if (isBookList) {
                        mHandler.sendEmptyMessageDelayed(MSG_BOOK_CLOSE, 120);
                    }
                }
            });

            bookCloseDialog.setEnterListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    bookCloseDialog.dismiss();

                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_BOOK_LIST;
                    msg.obj = bookInfo;
                    // Sends 1 for the search variant and 2 for the list variant. handleMessage
                    // closes the reader only for 1.
                    msg.arg1 = isBookList ? 1 : 2;
                    mHandler.sendMessageDelayed(msg, 120);
                }
            });

            bookCloseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (isBookList) {
                        mHandler.sendEmptyMessageDelayed(MSG_BOOK_CLOSE, 120);
                    }
                }

            });
            // Type-4 books get a different positive-button text. Other books keep the dialog's
            // default.
            if(ReaderUtils.isBookType4(bookInfo.getBookSubType())){
                bookCloseDialog.setTextResId(R.string.book_close_dialog_positive_text);
            }
            bookCloseDialog.show();
        }

    }

    @Override
    public void onBookOpenRequest(BookInfo2 bookInfo, ReadViewListener.CatalogListener catalogListener,
            ReadViewListener.ChapterProgressListener chapterProgressListener, ReadViewListener.DownloadStateListener downloadStateListener) {
        // Type-9 books are skipped; for other books the listeners are passed on only when
        // attachView has created a data handler.
        if (!ReaderUtils.isBookType9(bookInfo.getBookType())) {
            if (null != pageDataHandler) {
                pageDataHandler.setReaderListeners(bookInfo, catalogListener, chapterProgressListener,downloadStateListener);
            }
        }
    }

    @Override
    public void onPageItemsLoaded(BookInfo2 bookInfo, ChapterDownloadInfo[] chapterInfos) {

        // A null array leaves the cache untouched, while an empty array stores an empty catalog.
        if (null == chapterInfos) {
            return;
        }
        List<ChapterCatalogBean> chapterCatalogBeans = new ArrayList<>();
        for (ChapterDownloadInfo downloadInfo : chapterInfos) {
            chapterCatalogBeans.add(ReaderDataConverter.toBookChapter(downloadInfo));
        }

        // Each downloaded chapter entry is converted to a catalog bean, and the whole list
        // replaces the cached catalog for this book and user.
        BookCatalogCache.getInstance().setCatalog(bookInfo.getBookCover(), "",
                bookInfo.getUserID(), chapterCatalogBeans);
    }

    @Override
    public void onLoadingStateChanged(BookInfo2 bookInfo, boolean isLoading) {
        // Starts a download with tag "1" when loading and "2" otherwise, then blocks this thread
        // until the download manager's callback fires.
        String downLoadTag = isLoading ? "1" : "2";
        final GeneralDownloadObject downloadObject = buildDownloadObject(bookInfo, isLoading);
        // A one-element array serves as both the lock and the "still waiting" flag, so the
        // callback, which may run on another thread, can clear it.
        final Boolean[] synWait = {true};
        synchronized (synWait) {
            BookDownloadManager.getInstance().startDownload(downLoadTag, downloadObject,
                    new BookDownloadManager.DownloadCallback() {
                        @Override
                        public void onDownloadResult(boolean success, String topTipMessage) {
                            // If the callback runs on the calling thread before the wait, it
                            // re-enters the lock it already holds, clears the flag, and the wait
                            // below is skipped.
                            synchronized (synWait) {
                                synWait.notifyAll();
                                synWait[0] = false;
                            }
                        }
                    }, true);
            try {
                // The flag is checked first, so the thread waits only when the callback has not
                // yet run. An exception thrown during the wait ends the wait without any further
                // handling.
                if (synWait[0]) {
                    synWait.wait();
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onChapterLoaded(BookInfo2 bookInfo) {
        // Uses the same blocking pattern as onLoadingStateChanged, this time waiting for
        // requestDownloadUrl to report through onUrlReady.
        GeneralDownloadObject generalDownloadObject = buildDownloadObject(bookInfo, true);
        final Boolean[] synWait = {true};
        synchronized (synWait) {
            BookDownloadManager.getInstance().requestDownloadUrl(generalDownloadObject, "1",
                    new BookDownloadManager.UrlCallback() {
                        @Override
                        public void onUrlReady(boolean isChapterPay, String targetUrl, int targetFormat,
                                               String dialogTitle, String topTipMessage) {
                            synchronized (synWait) {
                                synWait.notifyAll();
                                synWait[0] = false;
                            }
                        }
                    });
            try {
                if (synWait[0]) {
                    synWait.wait();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String getChapterKey(BookInfo2 bookInfo) {
        // Returns the stored unlock key for this book and user, or "" when no record exists. The
        // publisher argument is null in this lookup.
        String chapterKey = "";
        BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null, bookInfo.getBookCover(),
                bookInfo.getUserID());
        if (null != bookInfoBean) {
            chapterKey = bookInfoBean.getUnSecritKey();
        }
        return chapterKey;
    }

    private Context getContext() {
        // Returns null for an Activity that is finishing, so delayed messages and page changes
        // skip UI work during close. It is also null after onChapterStart clears mContext.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return null;
        }
        return mContext;
    }

    @Override
    public void onVisibilityChanged(BookInfo2 bookInfo, boolean gone) {
        // 记录当前订阅状态
        int bookShelfSubState = gone ? 1 : 0;
        int bookReadSubState = gone ? 1 : 0;
        // Both the bookshelf state and the reading state are saved as 1 when gone and 0 otherwise,
        // for this book and user.
        BookInfoProvider.getInstance().updateAutoBuyBookAllState(
                bookInfo.getBookCover(), "", bookInfo.getUserID(),
                bookShelfSubState, bookReadSubState);
    }

    @Override
    public boolean isPageValid(BookInfo2 bookInfo) {
        // A null book is never valid. Otherwise validity is the presenter's purchase check.
        if (bookInfo == null) {
            return false;
        }
        return NorvezaReaderPresenter.isBookPurchased(bookInfo);
    }

    @Override
    public boolean canTurnPage(BookInfo2 bookInfo) {
        if (bookInfo == null) {
            return false;
        }
        BookInfoBean bookInfoBean =
                BookInfoProvider.getInstance().getBookInfoBean(bookInfo.getPublisher(), bookInfo.getBookCover(),
                        bookInfo.getUserID());
        // True only when a stored record exists for this publisher, book and user and its pay mode
        // is 2. A missing record returns false.
        return bookInfoBean != null && bookInfoBean.getBookPayMode() == 2;
    }

    /**
     * When isDownload is true, the download type is 1 and toast display is off; when it is false,
     * the type is 0 and toasts are on. The format is always "2".
     */
    private GeneralDownloadObject buildDownloadObject(BookInfo2 bookInfo, boolean isDownload) {
        GeneralDownloadObject generalDownloadObject = new GeneralDownloadObject();
        generalDownloadObject.setUserId(bookInfo.getUserID());
        generalDownloadObject.setBookId(bookInfo.getBookCover());
        generalDownloadObject.setBookName(bookInfo.getBookName());
        generalDownloadObject.setDownLoadType(isDownload ? 1 : 0);
        generalDownloadObject.setFormat("2");
        generalDownloadObject.setShowToast(!isDownload);
        // The key combines the book's getBookCover() value with "free", so every object built here
        // for a book shares one download key.
        String downloadKey = DownloadUtil.buildKey(bookInfo.getBookCover(), "free");
        generalDownloadObject.setDownloadKey(downloadKey);
        return generalDownloadObject;
    }

    @Override
    public boolean isAdShowing() {
        // Returns true on every call, whatever the book or state.
        return true;
    }
}

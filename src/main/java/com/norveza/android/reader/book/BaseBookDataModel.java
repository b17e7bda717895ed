/*
 * Brokers chapter loading between the reader and a ReadViewListener, and queues the callbacks
 * waiting on each chapter by cid so that one fetch serves them all. init and setReadViewListener
 * must run first, because requestChapterData and bindReaderListener dereference mBookInfo and
 * listener. A request either joins an existing queue for its cid or opens a new queue and asks the
 * listener for the chapter. When the listener answers through ChapterLoadedCallback, the queue for
 * that cid and the queue under defaultCid are both drained. Subclasses convert the loaded chapter
 * and decide whether it needs a full load.
 */
package com.norveza.android.reader.book;

import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.CipherParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.utils.WeakProxyFactory;
import com.norveza.android.reader.ChapterLoadListener;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.ReaderListener;
import com.norveza.android.reader.bean.BookProgressData;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.content.PendingDownloadState;
import com.norveza.android.reader.listener.ReadViewListener;
import com.norveza.android.reader.log.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseBookDataModel implements BookDataModel {

    /**
     * Created on the first fetch and reused for every later one, so a single instance answers all
     * outstanding requests.
     */
    private ChapterLoadedCallback chapterLoadedCallback = null;
    protected ReadBookInfo mBookInfo;
    protected Reader mReader;
    protected BookInfo2 dataSource;
    protected ReadViewListener listener;
    protected ReaderListener pageCallback;
    private static final boolean DEBUG = ReaderConfig.DEBUG;
    protected boolean ready;
    protected boolean enabled = true;
    /**
     * Callbacks queued under this key are released on every chapter load, whichever chapter
     * arrived. It starts as the string "null", the same key getCidByIndex returns for an unknown
     * index.
     */
    private String defaultCid = "null";
    private CatalogLoadedListener catalogListener;

    /**
     * Maps a cid to the callbacks waiting for it. A key is present from the first request until
     * the chapter arrives or clearPendingRequests runs.
     */
    private final Map<String, List<ChapterLoadListener>> pendingRequests;

    public BaseBookDataModel(Reader reader) {
        this.mReader = reader;
        this.pendingRequests = new ConcurrentHashMap<>(8);
    }

    public void setDefaultCid(String defaultCid) {
        this.defaultCid = defaultCid;
    }

    /**
     * Must precede any request, pending check or bindReaderListener call, since those read
     * mBookInfo without a null check.
     */
    @Override
    public void init(ReadBookInfo book, BookInfo2 bookInfo) {
        this.mBookInfo = book;
        this.dataSource = bookInfo;
    }

    /**
     * An index with no chapter resolves to null and the request is dropped, so the callback is
     * never called. The null progress and false flag send it through onBookProgressChanged.
     */
    @Override
    public void requestChapterData(int key, ChapterLoadListener callback) {
        requestChapterData(mBookInfo.findChapterInfoByIndex(key), null, false, callback);
    }

    protected void requestChapterData(ChapterInfo chapterInfo, BookProgressData bookProgressData, boolean b,
                                      ChapterLoadListener callback) {
        // Without init or a resolved chapter nothing is queued or fetched, and the callback is
        // silently ignored.
        if (mBookInfo != null && chapterInfo != null) {

            if (DEBUG) {
                LogUtil.log("NovelBookDataModel", "【WxReader】requestChapterData=" + "chapterId="
                        + "," + chapterInfo.getChapterIndex() + ","
                        + chapterInfo.getCid());
            }


            // The get and put run together under the lock; otherwise two concurrent first requests
            // for one cid could both start a fetch.
            synchronized (pendingRequests) {
                List<ChapterLoadListener> requestsForChapter = pendingRequests.get(chapterInfo.getCid());
                // A duplicate request for a cid only joins the existing list and returns, so the
                // listener is asked once per cid until delivery.
                if (requestsForChapter != null) {
                    requestsForChapter.add(callback);
                    return;
                }
                requestsForChapter = new CopyOnWriteArrayList<>();
                pendingRequests.put(chapterInfo.getCid(), requestsForChapter);
                requestsForChapter.add(callback);
            }

            if (chapterLoadedCallback == null) {
                chapterLoadedCallback =
                        new ChapterLoadedCallback();
            }
            // Builds a fresh adapter view over mBookInfo on each request.
            BookInfo2 bookInfo = BookInfoAdapter.adapt(mBookInfo);
            // true asks the listener to switch chapters; false reports a progress change with the
            // given progress, which may be null.
            if (b) {
                com.norveza.android.reader.book.ChapterInfo wxChapterInfo =
                        new com.norveza.android.reader.book.ChapterInfo(chapterInfo.getChapterIndex(),
                                chapterInfo);
                listener.onChapterSwitch(bookInfo, wxChapterInfo,
                        WeakProxyFactory.createWeakProxy(chapterLoadedCallback));
            } else {
                com.norveza.android.reader.book.ChapterInfo wxChapterInfo =
                        new com.norveza.android.reader.book.ChapterInfo(chapterInfo.getChapterIndex(),
                                chapterInfo);
                listener.onBookProgressChanged(bookInfo, bookProgressData, wxChapterInfo,
                        WeakProxyFactory.createWeakProxy(chapterLoadedCallback), false);
            }

        }
    }

    @Override
    public void setReadViewListener(ReadViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True from a chapter's first request until its load is delivered or the map is cleared.
     */
    @Override
    public boolean isChapterPending(int chapterIndex) {
        synchronized (pendingRequests) {
            return pendingRequests.get(getCidByIndex(chapterIndex)) != null;
        }
    }

    private String getCidByIndex(int chapterIndex) {
        ChapterInfo info = mBookInfo.findChapterInfoByIndex(chapterIndex);
        // An unknown index maps to the literal string "null", not to a null key.
        return (null == info) ? "null" : info.getCid();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isVipBook() {
        // Builds a new adapter on each call; the result follows BookInfoAdapter's isVipBook rule.
        return BookInfoAdapter.adapt(mBookInfo).isVipBook();
    }


    @Override
    public boolean isUnassignedChapter(MarkInfo markInfo) {
        // Chapter index -1 marks a mark that belongs to no chapter.
        return markInfo.getChapterIndex() == -1;
    }


    private ReadViewListener.DownloadStateListener downloadListener = new ReadViewListener.DownloadStateListener() {
        @Override
        public void updateDownState(String userId, String bookId, int state, String info,
                                    int type, float percent, boolean done) {
            // Progress is forwarded only for a non-null user id matching the open book's user and
            // a book id matching its book. Updates for other books are dropped.
            if (userId != null && TextUtils.equals(userId, mBookInfo.getUserId())
                    && TextUtils.equals(bookId, mBookInfo.getBookId())) {
                if (pageCallback != null) {
                    pageCallback.onScrollProgress(type, percent);
                }
            }
        }
    };

    /**
     * Relays page status to pageCallback and records the download's total size on the book.
     */
    private ReadViewListener.ChapterProgressListener chapterEventListener =
            new ReadViewListener.ChapterProgressListener() {
                @Override
                public void onPageChanged(CatalogBottomBarStatus status) {
                    if (pageCallback != null) {
                        pageCallback.onChapterEvent(status);
                    }
                }

                @Override
                public void onDownloadProgress(String key, long downloaded, long total) {
                    // Only the total is kept; key and downloaded are not used.
                    mBookInfo.setTotalSize(total);
                }
            };

    /**
     * Each call replaces pageCallback and sends another open request. The catalog listener is
     * created once and reused across calls.
     */
    @Override
    public void bindReaderListener(ReaderListener callback) {
        if (catalogListener == null) {
            catalogListener = new CatalogLoadedListener();
        }
        this.pageCallback = callback;
        listener.onBookOpenRequest(BookInfoAdapter.adapt(mBookInfo),
                WeakProxyFactory.createWeakProxy(catalogListener),
                chapterEventListener, downloadListener);
    }


    @Override
    public String getChapterCidOrIndex(int chapterIndex) {
        // With no reader, the index itself is returned as text, e.g. 5 gives "5".
        if (mReader == null) {
            return String.valueOf(chapterIndex);
        }
        // Once the chapter cache is open, the chapter's cid is returned, or the index as text when
        // no chapter has that index.
        if (mReader.getReadController().getChapterCache().isOpen()) {
            ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
            return (null == chapterInfo) ? String.valueOf(chapterIndex) : chapterInfo.getCid();
        } else {
            return getFallbackChapterId(chapterIndex);
        }
    }

    /**
     * Prefers the saved progress chapter over the argument: with progress at chapter 2, index 5
     * yields "2"; with no progress it yields "5".
     */
    protected String getFallbackChapterId(int chapterIndex) {
        BookProgressData bookProgressData = mBookInfo.getProgressData();
        if (bookProgressData != null) {
            return String.valueOf(bookProgressData.getChapterIndex());
        }
        return String.valueOf(chapterIndex);
    }

    /**
     * Drops every queued callback without notifying any of them. A later load finds no queue, and
     * the next request for that cid starts a new fetch.
     */
    @Override
    public void clearPendingRequests() {
        synchronized (pendingRequests) {
            pendingRequests.clear();
        }
    }

    @Override
    public boolean acceptElement(ChapterInfo chapterInfo) {
        return false;
    }

    @Override
    public void setDownloadState(PendingDownloadState pendingDownloadState) {

    }

    @Override
    public void onOrientationChanged() {

    }


    @Override
    public void onDestroy() {
        // Base class does nothing by default
    }

    @Override
    public void onChapterSelected(ChapterInfo chapter) {
        // Base class does nothing by default
    }

    @Override
    public void onMarkChapter(MarkInfo markInfo, ChapterInfo currentChapterInfo) {
    }

    @Override
    public void onReaderReset() {
    }

    @Override
    public int getChapterPageCount(ChapterInfo chapterInfo) {
        return 0;
    }

    @Override
    public void preloadChapter(int chapterIndex, ChapterLoadListener callback) {
    }

    /**
     * Returns the given progress unchanged unless a subclass adjusts it.
     */
    @Override
    public BookProgressData adjustProgress(BookProgressData progress) {
        return progress;
    }

    @Override
    public boolean isChapterLoaded(ChapterInfo chapterInfo) {
        // Default implementation
        return false;
    }



    /**
     * Hands the catalog to onCatalogLoaded, which does nothing unless a subclass overrides it.
     */
    private class CatalogLoadedListener implements ReadViewListener.CatalogListener {

        @Override
        public void onCatalogListLoaded(List<? extends CatalogInfo> list, boolean isPartial) {
            onCatalogLoaded(list, isPartial);
        }
    }

    protected void onCatalogLoaded(List<? extends CatalogInfo> catalogList, boolean isPartial) {
    }

    /**
     * Receives each loaded chapter from the listener and releases the callbacks queued for it.
     */
    private class ChapterLoadedCallback implements ReadViewListener.TypedCallback<BookInfo2.ChapterInfo> {
        @Override
        public void accept(BookInfo2.ChapterInfo realChapterInfo) {
            // A null result leaves every queue in place, so those chapters stay pending until a
            // later load or a clear.
            if (realChapterInfo == null) return;
            ChapterInfo chapterInfo = toChapterInfo(realChapterInfo);
            String loadChapterKey = realChapterInfo.getCid();
            if (DEBUG) {
                LogUtil.log("NovelBookDataModel", "【WxReader】onChapterLoaded="
                        + "loadChapterKey=" + loadChapterKey);
            }
            List<ChapterLoadListener> requests;
            List<ChapterLoadListener> requestsForDefaultChapter;
            // Both queues are taken out under one lock and called outside it. A request arriving
            // during delivery finds no queue and starts a new fetch.
            synchronized (pendingRequests) {
                requests = pendingRequests.remove(loadChapterKey);
                requestsForDefaultChapter = pendingRequests.remove(defaultCid);
            }
            if (requests != null) {
                for (ChapterLoadListener callback : requests) {
                    // needsFullLoad is evaluated again for each callback.
                    callback.onChapterLoaded(chapterInfo, needsFullLoad(realChapterInfo));
                }
            }
            // Default-cid waiters receive whatever chapter loaded. If that chapter's cid equals
            // defaultCid, its queue was already taken above and this list is null, so no callback
            // is called twice.
            if (requestsForDefaultChapter != null) {
                for (ChapterLoadListener callback : requestsForDefaultChapter) {
                    callback.onChapterLoaded(chapterInfo, needsFullLoad(realChapterInfo));
                }
            }
        }

    }

    /**
     * Decides the second argument passed to each waiting callback.
     */
    protected abstract boolean needsFullLoad(BookInfo2.ChapterInfo chapter);

    /**
     * Converts the listener's chapter into the reader's bean type that callbacks receive.
     */
    protected abstract ChapterInfo toChapterInfo(BookInfo2.ChapterInfo chapter);

    public CipherParams getChapterInfoBean() {
        return null;
    }

    public boolean isCacheEnabled() {
        return true;
    }
}

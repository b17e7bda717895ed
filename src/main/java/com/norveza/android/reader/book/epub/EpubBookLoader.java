/*
 * Opens the book's local file through the SDK Reader and turns the SDK's chapters and catalog into
 * the app's chapter map, download list and catalog. onPageRequest runs a task chain: it sets
 * enabled on the UI thread, opens the book on a worker thread (closeCurrentBook, Reader.openBook,
 * the key check, buildChapterMap, then buildCatalog), and reports success or error back on the UI
 * thread. Pay state comes from the book's EpubPayInfo combined with SDK flag bit 2. Download state
 * comes from the files EpubFileUtils finds on disk. mBookInfo, listener, dataSource and the
 * enabled and ready flags are shared with the base class.
 */
package com.norveza.android.reader.book.epub;

import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.OnlineInfo;
import com.bravadex.android.readsdk.bean.CipherParams;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.util.CommonUtils;
import com.bravadex.android.utils.WeakProxyFactory;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;

import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.bean.BookProgressData;
import com.norveza.android.reader.bean.ChapterDownloadInfo;
import com.norveza.android.reader.bean.EpubPayInfo;
import com.norveza.android.reader.bean.ReaderChapterInfo;
import com.norveza.android.reader.book.BaseBookDataModel;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.ReaderCallback;
import com.norveza.android.reader.listener.ReadViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EpubBookLoader extends BaseBookDataModel {

    /**
     * Kept as a field because only a weak proxy of it is handed to the listener, so a local
     * instance would leave the proxy nothing to call.
     */
    private final ReadViewListener.Notifier catalogNotifier = new ReadViewListener.Notifier() {
        @Override
        public void onFinished() {
            refreshCatalogDownloadState();
        }
    };

    public EpubBookLoader(Reader reader) {
        super(reader);
    }

    @Override
    public void setReadViewListener(ReadViewListener readViewListener) {
        super.setReadViewListener(readViewListener);
        // The notifier is registered through a weak proxy and held by this loader. When reading
        // finishes, catalog download states are recomputed from the files now on disk.
        readViewListener.addCallback(WeakProxyFactory.createWeakProxy(catalogNotifier));
    }

    /**
     * With no book info the request is dropped and readerCallback never hears back. Otherwise the
     * three tasks run in the order added, and the third reads the TaskResult produced by the
     * worker task.
     */
    @Override
    public void onPageRequest(MarkInfo markInfo, final ReaderCallback readerCallback) {
        if (mBookInfo == null) {
            return;
        }

        // 执行初始化工作
        new TaskManager("initPublishEpubBook")
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskResult) {
                        // enabled is true only while the book opens: openBook on failure and
                        // buildCatalog on success both set it back to false.
                        enabled = true;
                        if (readerCallback != null) {
                            readerCallback.onLoadSuccess();
                        }
                        return null;
                    }
                })
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskResult) {
                        TaskResult result = new TaskResult();
                        try {
                            // openBook runs here on the worker thread, so the onStateChanged call
                            // made inside buildCatalog also arrives on that thread, before the
                            // final UI task.
                            boolean openResult = openBook(readerCallback);
                            result.setResult(openResult);
                        } catch (ReadSdkException e) {
                            result.setResult(e);
                        }
                        return result;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskResult) {
                        // A null result, or a result that is neither a ReadSdkException nor a
                        // Boolean, ends the load with no callback.
                        if (readerCallback != null && taskResult != null) {
                            if (taskResult.getResult() instanceof ReadSdkException) {
                                readerCallback.onLoadError((ReadSdkException) taskResult.getResult());
                            } else if (taskResult.getResult() instanceof Boolean) {
                                boolean loadResult = (Boolean) taskResult.getResult();
                                if (loadResult) {
                                    readerCallback.onLoadFinish();
                                } else {
                                    // false means no book file was found on disk, and it is
                                    // reported as an error with a null exception.
                                    readerCallback.onLoadError(null);
                                }
                            }

                        }
                        return null;
                    }
                }).execute();
    }

    /**
     * Acts only when the supplied list is null or empty. It then rebuilds the catalog from the
     * SDK's own catalog without a reader callback and reports onStateChanged(false, fromServer). A
     * non-empty list is ignored here.
     */
    @Override
    protected void onCatalogLoaded(final List<? extends com.norveza.android.reader.bean.CatalogInfo> catalogInfoList, final boolean fromServer) {
        if (catalogInfoList == null || catalogInfoList.isEmpty()) {
            buildCatalog(null);
            if(pageCallback != null) {
                pageCallback.onStateChanged(false, fromServer);
            }
        }
    }

    /**
     * True when the SDK chapter's flag bit 2 is clear: flags 5 gives 5 & 2 = 0, so true, while
     * flags 6 gives 2, so false. It is false when the chapter is missing, is not a
     * ReaderChapterInfo, or has no SDK chapter.
     */
    @Override
    public boolean isLastChapter(MarkInfo markInfo) {
        com.norveza.android.reader.bean.ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
        if (chapterInfo instanceof ReaderChapterInfo) {
            ReaderChapterInfo epubChapterInfo = (ReaderChapterInfo) chapterInfo;
            ChapterInfo chapterInfo2 = epubChapterInfo.getSdkChapter();
            if (chapterInfo2 != null) {
                return EpubFileUtils.isNotPaidFlag(chapterInfo2.getFlags());
            }
        }
        return false;
    }

    /**
     * The answer comes only from listener.isPageValid(dataSource), and the chapter argument is not
     * consulted.
     */
    @Override
    public boolean acceptElement(com.norveza.android.reader.bean.ChapterInfo chapterInfo) {
        return listener.isPageValid(dataSource);
    }

    /**
     * Expects the index to already be in the chapter map built by buildChapterMap, since the
     * looked-up entry is used directly. A type of "1" also marks that chapter as downloaded in the
     * book info.
     */
    @Override
    protected com.norveza.android.reader.bean.ChapterInfo toChapterInfo(BookInfo2.ChapterInfo chapterInfo) {
        com.norveza.android.reader.bean.ChapterInfo chapterInfo1 = this.mBookInfo.findChapterInfoByIndex(chapterInfo.getChapterIndex());
        chapterInfo1.setChapterType(chapterInfo.getChapterType());
        if (TextUtils.equals(String.valueOf(1), chapterInfo1.getChapterType())) {
            this.mBookInfo.markChapterDownloaded(chapterInfo.getChapterIndex());
        }
        return chapterInfo1;
    }

    /**
     * True only when the encrypted .ec file for this user, book and chapter index exists on disk.
     */
    @Override
    protected boolean needsFullLoad(BookInfo2.ChapterInfo chapterInfo) {
        return EpubFileUtils.isEncryptedChapterExists(mBookInfo.getUserId(), mBookInfo.getBookId(),
                chapterInfo.getChapterIndex());
    }

    /**
     * Builds the SDK cipher parameters from the chapter key supplied by the listener and the user
     * id, both as UTF-8 bytes. Returns null when either string is empty or the bytes cannot be
     * produced; the stack trace is printed only in debug builds.
     */
    @Override
    public CipherParams getChapterInfoBean() {
        String bookID = listener.getChapterKey(dataSource);
        String userID = mBookInfo.getUserId();
        if (!TextUtils.isEmpty(bookID) && !TextUtils.isEmpty(userID)) {
            try {
                return new CipherParams(4, bookID.getBytes("UTF-8"), userID.getBytes("UTF-8"));
            } catch (Exception e) {
                if (ReaderConfig.DEBUG) {
                    e.printStackTrace();
                }
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Prefers the type "2" (.tepub) file and falls back to the type "1" (.sepub) file. If neither
     * exists, it flags the loading state, looks up type "1" once more, and returns false with
     * enabled cleared when the path is still empty.
     */
    private boolean openBook(ReaderCallback readerCallback) throws ReadSdkException {
        String bookFilePath = EpubFileUtils.getBookFilePath(mBookInfo.getUserId(), mBookInfo.getBookId(), "2");
        if (TextUtils.isEmpty(bookFilePath)) {
            bookFilePath = EpubFileUtils.getBookFilePath(mBookInfo.getUserId(), mBookInfo.getBookId(), "1");
        }
        mBookInfo.setFilePath(bookFilePath);

        if (TextUtils.isEmpty(mBookInfo.getFilePath())) {
            listener.onLoadingStateChanged(dataSource, true);
            mBookInfo.setFilePath(EpubFileUtils.getBookFilePath(mBookInfo.getUserId(), mBookInfo.getBookId(), "1"));
        }

        listener.onChapterLoaded(dataSource);

        String bookPath = mBookInfo.getFilePath();
        if (!TextUtils.isEmpty(bookPath)) {
            // Any book already open is closed first, so its reading position is saved into the
            // progress data before the new file replaces it.
            closeCurrentBook();
            mReader.openBook(bookPath, null, getChapterInfoBean());

            // Called for its side effect: it stores the cipher parameters in the pay info when the
            // SDK accepts the key, and null otherwise.
            isCacheEnabled();

            // The chapter map is built before the catalog, so index lookups already work when
            // buildCatalog fires onStateChanged.
            buildChapterMap();
            buildCatalog(readerCallback);
            return true;
        }

        enabled = false;
        return false;
    }


    /**
     * Does nothing unless the SDK chapter cache is open. The bookmark is read while the cache is
     * still open; its offset, offset type and chapter index then go into the progress data, which
     * is created when the book has none.
     */
    private void closeCurrentBook() {
        ChapterCache chapterCache = mReader.getReadController().getChapterCache();
        if (chapterCache.isOpen()) {
            Bookmark bookmark = chapterCache.getBookmark();
            mReader.closeBook();

            BookProgressData progressData = mBookInfo.getProgressData();
            if (progressData == null) {
                progressData = new BookProgressData();
                mBookInfo.setProgressData(progressData);
            }

            progressData.setOffset(bookmark.getOffset());
            progressData.setOffsetType(bookmark.getType());
            progressData.setChapterIndex(bookmark.getChapterIndex());
        }
    }

    /**
     * Converts each SDK catalog entry into an app entry. Each entry gets its pay mode, its on-disk
     * download state, its index as a string id, and shelf 1. ready is set only when the SDK
     * catalog is non-empty; otherwise an empty list is stored. The callback still receives
     * onStateChanged(true, true) in both cases.
     */
    private void buildCatalog(ReaderCallback readerCallback) {
        List<CatalogInfo> catalogInfoList = mReader.getCatalogInfoList();
        List<com.norveza.android.reader.bean.CatalogInfo> list;
        if (catalogInfoList != null && !catalogInfoList.isEmpty()) {
            list = new ArrayList<>(catalogInfoList.size());
            for (CatalogInfo catalogInfo : catalogInfoList) {
                com.norveza.android.reader.bean.CatalogInfo info = new com.norveza.android.reader.bean.CatalogInfo();
                info.setChapterName(catalogInfo.getTitle());
                info.setChapterUrl(catalogInfo.getUri());
                info.setChapterIndex(catalogInfo.getChapterIndex());
                info.setReadMode(catalogInfo.getLevel());
                info.setPayMode(getCatalogPayMode(catalogInfo));
                info.setDownloadState(getDownloadState(catalogInfo.getChapterIndex(), info.getPayMode()));
                info.setChapterId(String.valueOf(catalogInfo.getChapterIndex()));
                info.setShelf(1);
                list.add(info);
            }
            ready = true;
        } else {
            list = new ArrayList<>();
        }

        enabled = false;
        mBookInfo.setCatalogInfoList(list);
        if (readerCallback != null) {
            readerCallback.onStateChanged(true, true);
        }
    }

    /**
     * A fully paid book makes every index count as paid. Otherwise the chapter must exist in the
     * map and must not be payable.
     */
    @Override
    public boolean isChapterPaid(int chapterIndex) {
        EpubPayInfo payInfo = (EpubPayInfo) mBookInfo.getPayInfo();
        boolean allPaid = payInfo.isPaid();
        if (!allPaid) {
            com.norveza.android.reader.bean.ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
            return chapterInfo != null && !chapterInfo.isPayable();
        }
        return true;
    }

    /**
     * False for indices missing from the chapter map.
     */
    @Override
    public boolean isChapterFree(int chapterIndex) {
        com.norveza.android.reader.bean.ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        return chapterInfo != null && chapterInfo.isOnShelf();
    }

    /**
     * 0 when the whole book is paid. Otherwise 1 if flag bit 2 is set: flags 3 gives 3 & 2 = 2, so
     * 1, while flags 4 gives 0.
     */
    private int getCatalogPayMode(CatalogInfo catalogInfo) {
        EpubPayInfo payInfo = (EpubPayInfo) mBookInfo.getPayInfo();
        boolean allPaid = payInfo.isPaid();
        if (allPaid) {
            return 0;
        }
        int pay = 0;
        if ((catalogInfo.getFlags() & 2) == 2) {
            pay = 1;
        }
        return pay;
    }

    /**
     * 1 only when content is on disk and the pay mode is not 1. Content counts as on disk when the
     * whole .tepub exists, whatever the index, or when that chapter's .ec exists. A pay-mode-1
     * chapter with its file present therefore still gives 0.
     */
    public int getDownloadState(int chapterIndex, int chapterPayMode) {
        boolean hasLocalChapterContent = EpubFileUtils.hasLocalBook(mBookInfo.getUserId(), mBookInfo.getBookId(), chapterIndex);
        if (hasLocalChapterContent && chapterPayMode != 1) {
            return 1;
        } else {
            return 0;
        }
    }

    private void buildChapterMap() {
        // Both the map and the download array are sized from the reading page index plus one:
        // index 4 gives 5 slots. Every non-negative catalog index must be below that size for the
        // array store below; getReadingPageIndex answers the last chapter's index, so it is.
        int pageCount = mReader.getReadController().getReadingPageIndex() + 1;
        // Negative indices still get a map entry but are skipped for the download array below.
        Map<Integer, com.norveza.android.reader.bean.ChapterInfo> chapterMap = new ConcurrentHashMap<>(pageCount);
        mBookInfo.setChapterInfoMap(chapterMap);

        ChapterDownloadInfo[] downloadInfos = new ChapterDownloadInfo[pageCount];

        Map<Integer, ChapterInfo> chapterInfoList = mReader.getChapterInfoList();
        for (Map.Entry<Integer, ChapterInfo> entry : chapterInfoList.entrySet()) {
            int catalogIndex = entry.getKey();
            ChapterInfo chapter = entry.getValue();
            ReaderChapterInfo info = new ReaderChapterInfo();
            info.setChapterIndex(catalogIndex);
            info.setName(chapter.getTitle());
            EpubPayInfo payInfo = (EpubPayInfo) mBookInfo.getPayInfo();
            boolean allPaid = payInfo.isPaid();
            int payMode;
            // Pay mode 1 means the SDK chapter has flag bit 2 set and the book is not fully paid.
            if (chapter.isFlagBit2() && !allPaid) {
                payMode = 1;
            } else {
                payMode = 0;
            }
            info.setPayMode(payMode);
            info.setSdkChapter(chapter);
            chapterMap.put(catalogIndex, info);

            if (catalogIndex < 0) {
                continue;
            }

            ChapterDownloadInfo downloadInfo = new ChapterDownloadInfo();
            downloadInfo.setBookId(mBookInfo.getBookId());
            downloadInfo.setChapterIndex(catalogIndex);
            downloadInfo.setPayMode(payMode);

            // The state starts from the SDK's flag bit 4 and is raised to 1 when content is on
            // disk. Unlike getDownloadState, a pay mode of 1 does not force 0 here.
            boolean flagBit4 = chapter.isNotFlagBit4();
            downloadInfo.setDownloadState(flagBit4 ? 1 : 0);

            OnlineInfo onlineInfo = chapter.getOnlineInfo();
            if (onlineInfo != null) {
                downloadInfo.setChapterUrl(onlineInfo.getOnlineUrl());
                downloadInfo.setByteSize(onlineInfo.getByteSize());
            } else {
                // Chapters without online info get an empty URL and a size of 0.
                downloadInfo.setChapterUrl("");
                downloadInfo.setByteSize(0);
            }

            boolean hasLocalChapterContent = EpubFileUtils.hasLocalBook(mBookInfo.getUserId(), mBookInfo.getBookId(), catalogIndex);
            if (hasLocalChapterContent) {
                downloadInfo.setDownloadState(1);
            }

            // Array slots for indices the SDK did not report stay null, and the listener receives
            // the array as is.
            downloadInfos[catalogIndex] = downloadInfo;
        }
        listener.onPageItemsLoaded(dataSource, downloadInfos);
    }

    /**
     * Returns true only when the SDK accepts the cipher key, and only then keeps the parameters on
     * the pay info. Any other outcome clears them to null.
     */
    @Override
    public boolean isCacheEnabled() {
        CipherParams cipherParams = this.getChapterInfoBean();
        if (cipherParams != null) {
            if (mReader.checkDecryptKey(cipherParams)) {
                mBookInfo.getPayInfo().setBookInfo(cipherParams);
                return true;
            }
            mBookInfo.getPayInfo().setBookInfo(null);
        } else {
            mBookInfo.getPayInfo().setBookInfo(null);
        }
        return false;
    }

    /**
     * Runs when reading finishes and recomputes each catalog entry's download state from disk,
     * using the pay mode stored on that entry.
     */
    private void refreshCatalogDownloadState() {
        List<com.norveza.android.reader.bean.CatalogInfo> list = mBookInfo.getCatalogInfoList();
        if (CommonUtils.isCollectionNotEmpty(list)) {
            for (com.norveza.android.reader.bean.CatalogInfo catalogInfo : list) {
                catalogInfo.setDownloadState(getDownloadState(catalogInfo.getChapterIndex(), catalogInfo.getPayMode()));
            }
        }
    }

    /**
     * False whenever the whole book is paid. Otherwise true only for a non-null chapter that is
     * payable.
     */
    @Override
    public boolean isChapterLoaded(com.norveza.android.reader.bean.ChapterInfo info) {
        EpubPayInfo payInfo = (EpubPayInfo) mBookInfo.getPayInfo();
        boolean allPaid = payInfo.isPaid();
        if (!allPaid) {
            return info != null && info.isPayable();
        }
        return false;
    }
}

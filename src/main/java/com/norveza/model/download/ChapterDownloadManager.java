/*
 * Downloads a list of chapters for one book on a single background thread. startDownload signals
 * the current DownloadTask to stop and queues a new one on a single-thread executor, so the new
 * task starts only after the old run returns. Each task takes chapter ids in order and branches on
 * book format. For non-EPUB books, it fetches text through
 * ChapterContentStore.loadPayChapterContent and saves it as a chapter or read-head file. For EPUB
 * books, it fetches bytes and saves them, marking the catalog entry downloaded after the save.
 */
package com.norveza.model.download;

import android.text.TextUtils;

import com.bravadex.android.utils.FileUtils2;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.core.bean.ChapterContentBean2;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.util.BookFormatUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChapterDownloadManager {
    
    /**
     * volatile together with the double-checked lock in getInstance ensures that only one instance
     * is created across threads.
     */
    private static volatile ChapterDownloadManager instance;
    private ExecutorService executor;
    private DownloadTask currentTask;
    
    private ChapterDownloadManager() {
        // A single thread runs tasks one after another, so two downloads never write at the same
        // time.
        this.executor = Executors.newSingleThreadExecutor();
    }
    
    public static ChapterDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ChapterDownloadManager.class) {
                if (instance == null) {
                    instance = new ChapterDownloadManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Same as startDownload with readHead false, so full chapter files are fetched.
     */
    public synchronized void download(String sourceId, String bookId, String uid, List<String> chapterIds) {
        startDownload(sourceId, bookId, uid, chapterIds, false);
    }
    
    /**
     * synchronized so that replacing currentTask and submitting it happen as one step for
     * concurrent callers. Submission errors are swallowed, and currentTask still refers to the new
     * task.
     */
    public synchronized void startDownload(String sourceId, String bookId, String uid,
                                            List<String> chapterIds, boolean readHead) {
        // A new request cancels the task that is still running
        if (currentTask != null) {
            // The flag is checked only between chapters, so a chapter already being fetched
            // finishes before the old task stops.
            currentTask.setRunning(false);
        }
        currentTask = new DownloadTask(sourceId, bookId, uid, chapterIds, readHead);
        try {
            executor.execute(currentTask);
        } catch (Throwable ignored) {
        }
    }
    
    private static class DownloadTask implements Runnable {
        private String sourceId;
        private String mUid;
        private String mBookId;
        private AtomicBoolean running;
        /**
         * A Vector holds the task's own copy of the ids. It is consumed on the executor thread and
         * can be cleared from fetchAndSaveChapter when storage runs out.
         */
        private Vector<String> pendingChapters = new Vector<String>();
        private boolean readHead = false;
        
        public DownloadTask(String sourceId, String bookId, String uid,
                            List<String> chapterIds, boolean readHead) {
            pendingChapters.clear();
            pendingChapters.addAll(chapterIds);
            this.sourceId = sourceId;
            this.mBookId = bookId;
            this.mUid = uid;
            this.running = new AtomicBoolean(true);
            this.readHead = readHead;
        }
        
        public void setRunning(boolean value) {
            this.running.set(value);
        }
        
        @Override
        public void run() {
            // The loop ends when the task is cancelled, when the queue is empty, or at the first
            // null id, which also drops every id after it.
            while (running.get()) {
                if (pendingChapters.size() > 0) {
                    String chapterId = pendingChapters.get(0);
                    pendingChapters.remove(0);
                    if (chapterId == null) {
                        break;
                    }
                    downloadChapter(chapterId);
                } else {
                    break;
                }
            }
        }
        
        private void downloadChapter(String chapterId) {
            if (BookFormatUtils.isBookFormatById(mBookId, mUid)) {
                saveEpubChapter(chapterId);
            } else {
                fetchAndSaveChapter(chapterId);
            }
        }
        
        private void fetchAndSaveChapter(String chapterId) {
            ChapterCatalogBean catalog = BookCatalogDataHelper.getInstance()
                    .getBookCatalogByCid(mUid, mBookId, sourceId, chapterId);
            String chapterText = null;
            // Text is fetched only when the catalog row exists and sourceId is empty. Otherwise
            // chapterText stays null and nothing is saved.
            if (catalog != null && TextUtils.isEmpty(sourceId)) {
                String contentUrl = readHead ? catalog.getReadHeadUrl() : catalog.getChapterContentUrl();
                ChapterContentBean2 contentBean = ChapterContentStore.loadPayChapterContent(
                        NorvezaApplication.getContext(), mBookId, chapterId, contentUrl, false);
                if (contentBean != null) {
                    chapterText = contentBean.getChapterContent();
                }
            }
            if (!TextUtils.isEmpty(chapterText)) {
                try {
                    byte[] bytes = chapterText.getBytes("UTF-8");
                    // On no mounted storage or too little space, the queue is emptied so run exits
                    // after this chapter. An UnsupportedEncodingException is only printed, and the
                    // save still proceeds.
                    if (!FileUtils2.isExternalStorageMounted()
                            || !FileUtils2.hasEnoughExternalSpace(bytes.length)) {
                        ToastHelper.showShortToast("手机空间不足，请先清理");
                        pendingChapters.removeAllElements();
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Chapter files mark the catalog entry only when saveChapterFile returns true.
                // saveChapterHeadFile returns nothing, so the read-head mark follows every head
                // save.
                if (readHead) {
                    ChapterContentStore.saveChapterHeadFile(sourceId, mBookId, mUid, chapterId, chapterText);
                    BookCatalogDataHelper.getInstance().updateCatalogReadHeadToDown(mBookId, sourceId, mUid, chapterId);
                } else {
                    if (ChapterContentStore.saveChapterFile(mBookId, mUid, chapterId, chapterText)) {
                        BookCatalogDataHelper.getInstance().updateCatalogToDown(mBookId, sourceId, mUid, chapterId);
                    }
                }
            }
        }
        
        /**
         * The EPUB path ignores readHead and the sourceId check. It passes the catalog byte size
         * to loadEpubChapterSimple and marks the chapter after saveEpubFile, which reports no
         * result.
         */
        private void saveEpubChapter(String chapterId) {
            ChapterCatalogBean catalog = BookCatalogDataHelper.getInstance()
                    .getBookCatalogByCid(mUid, mBookId, sourceId, chapterId);
            if (catalog == null) {
                return;
            }
            String contentUrl = catalog.getChapterContentUrl();
            ChapterContentBean2 contentBean = ChapterContentStore.loadEpubChapterSimple(
                    NorvezaApplication.getContext(), contentUrl, catalog.getByteSize());
            if (contentBean != null && contentBean.getChapterBytes() != null) {
                ChapterContentStore.saveEpubFile(mBookId, mUid, chapterId, contentBean.getChapterBytes());
                BookCatalogDataHelper.getInstance().updateCatalogToDown(mBookId, sourceId, mUid, chapterId);
            }
        }
    }
}

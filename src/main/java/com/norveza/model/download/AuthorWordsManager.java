/*
 * Downloads the author's notes for a book's chapters on one background thread and stores each
 * non-empty note through ChapterContentStore. scheduleAuthorWords stops the task it scheduled
 * before and submits a new one. Because the executor runs tasks one at a time, the new task starts
 * only after the old one returns. Each task walks its own copy of the chapters, fetches each note
 * with a blocking request and passes the result to saveAuthorWords.
 */
package com.norveza.model.download;

import android.text.TextUtils;

import com.bravadex.android.utils.LazyValue;
import com.norveza.controller.network.data.Result;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.model.bean.AuthorWordsBean;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class AuthorWordsManager {
    private static final LazyValue<AuthorWordsManager> mInstance = new LazyValue<AuthorWordsManager>() {
        @Override
        protected AuthorWordsManager createInstance(Object... args) {
            return new AuthorWordsManager();
        }
    };

    public static AuthorWordsManager getInstance() {
        return mInstance.get();
    }

    /**
     * Single worker thread: tasks run in submission order and never in parallel.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private AuthorWordsTask currentTask;

    private AuthorWordsManager() {
    }

    /**
     * Synchronized so that replacing currentTask and submitting happen together. A null or empty
     * list returns early and leaves the running task alone.
     */
    public synchronized void scheduleAuthorWords(String uid, String bid, List<ChapterCatalogBean> chapters) {
        if (chapters == null || chapters.isEmpty()) {
            return;
        }

        if (currentTask != null) {
            // The old task stops at its next loop check, and a fetch already under way still
            // completes and saves.
            currentTask.setRunning(false);
        }
        currentTask = new AuthorWordsTask(uid, bid, chapters);
        try {
            executor.execute(currentTask);
        } catch (Throwable e) {
        }
    }

    private static class AuthorWordsTask implements Runnable {
        /**
         * A Vector copy of the caller's list, so later changes to that list do not reach the task.
         */
        private Vector<ChapterCatalogBean> pendingChapters = new Vector<>();
        private String mBookId;
        private String mUid;

        /**
         * Atomic because the scheduling thread clears it while the worker thread reads it.
         */
        private AtomicBoolean running;

        public AuthorWordsTask(String mUid, String mBookId, List<ChapterCatalogBean> chapters) {
            pendingChapters.clear();
            pendingChapters.addAll(chapters);

            this.mBookId = mBookId;
            this.mUid = mUid;
            running = new AtomicBoolean(true);
        }

        public void setRunning(boolean value) {
            running.set(value);
        }

        @Override
        public void run() {
            // Takes and removes the head on each pass, so every chapter is tried at most once.
            while (running.get() && !pendingChapters.isEmpty()) {
                ChapterCatalogBean chapter = pendingChapters.get(0);
                pendingChapters.remove(0);
                // A null chapter or one without a URL is skipped, and the remaining
                // chapters are still fetched.
                if (chapter == null) {
                    continue;
                }
                if (TextUtils.isEmpty(chapter.getAuthorWordsUrl())) { //获取作者的话
                    continue;
                }
                fetchAuthorWords(chapter);
            }

        }

        private void fetchAuthorWords(ChapterCatalogBean chapter) {
            String authorWordUrl = chapter.getAuthorWordsUrl();
            com.norveza.model.book.AuthorWordsTask authorWordsTask = new com.norveza.model.book.AuthorWordsTask(
                    authorWordUrl);
            Result<AuthorWordsBean> result = authorWordsTask.getNetData();
            saveAuthorWords(result,mBookId,chapter.getChapterId(),mUid);
        }
    }


    /**
     * 保存作者的话
     * @param result 要保存的作者的话
     * @param bookId 书籍Id
     * @param chapterId 作者的话所属的章节
     * @param userId 所属的用户id
     */
    private static void saveAuthorWords(Result<AuthorWordsBean> result, String bookId, String chapterId, String userId) {
        // Writes nothing for a null result, a null bean or empty author text.
        if (result == null) {
            return;
        }

        AuthorWordsBean authorWordsBean = result.getResult();
        if (authorWordsBean == null) {
            return;
        }

        String authorWordsContent = authorWordsBean.getAuthorWords();
        if (TextUtils.isEmpty(authorWordsContent)) {
            return;
        }
        ChapterContentStore.saveAuthorFile(userId, bookId, chapterId, authorWordsBean.getAuthorWords());
    }

}

/*
 * Queues chapter changes for the read engine on an executor created with the object, so callers
 * return before the engine work runs. One task unloads the chapter named by a mark, and the other
 * stores one page info on that chapter. Either call does nothing when an argument is null or the
 * executor is missing.
 */
package com.bravadex.android.readsdk.a.book;

import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.engine.ReadEngineFacade;
import com.bravadex.android.readsdk.util.ThreadPools;

import java.util.concurrent.ExecutorService;

public class ContentDecorator {

    private ExecutorService mExecutorService;

    public ContentDecorator() {
        mExecutorService = ThreadPools.createExecutor("Reader Content Decorator Thread");
    }

    void decorateChapter(final ReadEngineFacade readEngine, final ChapterCache chapterCache,
                         final MarkInfo markInfo) {
        if (readEngine == null || chapterCache == null || markInfo == null) {
            return;
        }
        if (mExecutorService != null) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // The chapter index is read when the task runs, not when it was queued, so a
                    // mark changed in between unloads the newer chapter.
                    int chapterIndex = markInfo.getChapterIndex();
                    readEngine.unloadChapter(chapterCache, chapterIndex);
                }
            });
        }
    }

    void decorateChapterWithItem(final ReadEngineFacade readEngine, final ChapterCache chapterCache, final MarkInfo markInfo, final PageInfo pageInfo) {
        if (readEngine == null || chapterCache == null || markInfo == null || pageInfo == null) {
            return;
        }
        if (mExecutorService != null) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // The page info is the same object the caller passed, so changes to its
                    // decorator made before the task runs reach the engine.
                    readEngine.setPageInfo(chapterCache, markInfo.getChapterIndex(), pageInfo);
                }
            });
        }
    }
}

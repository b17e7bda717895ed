/*
 * Sends reader events to registered ReaderListener objects, and the listener calls always happen
 * on the main thread. Each notify method checks the current looper. Off the main thread, it
 * re-posts the same call through a Handler bound to the main looper and returns. On the main
 * thread, it loops over the listeners and calls one fixed ReaderListener method per event. Only
 * notifyContentChanged keeps state: the chapter, page and page count it last reported. It uses
 * these to drop repeat events for an unchanged page, and resetPageState clears them back to -1.
 */
package com.bravadex.android.readsdk.api;

import android.os.Handler;
import android.os.Looper;

import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.util.SdkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PageTurnNotifier {

    /**
     * Copy-on-write, so each notify loop walks a snapshot. A listener may register or unregister,
     * even from inside a callback, without disturbing the loop in progress.
     */
    private final List<ReaderListener> callbacks;
    /**
     * Bound to the main looper, so every re-posted notification runs on the UI thread.
     */
    private final Handler handler;

    /**
     * Chapter index, page index and chapter page count last recorded by notifyContentChanged; -1
     * in all three means nothing is recorded.
     */
    private int lastChapterIndex;
    private int lastPageIndex;
    private int lastPageCount;
    /**
     * Used only to reach the chapter cache for the current chapter's page count.
     */
    private Reader mReader;

    public PageTurnNotifier(Reader reader) {
        callbacks = new CopyOnWriteArrayList<>();
        handler = new Handler(Looper.getMainLooper());
        lastChapterIndex = -1;
        lastPageIndex = -1;
        lastPageCount = -1;
        mReader = reader;
    }

    /**
     * Skips a listener that is already present by equals, so a repeat registration does not add a
     * second entry or a second call per event.
     */
    public void registerCallback(ReaderListener callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        if (SdkConfig2.DEBUG)
            SdkUtils.log("添加注册回调成功（" + callback + "）");
    }

    /**
     * Unregistering a listener that is not present does nothing and logs nothing.
     */
    public void unregisterCallback(ReaderListener callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
            if (SdkConfig2.DEBUG)
                SdkUtils.log("解除注册回调成功（" + callback + "）");
        }
    }

    /**
     * Off the main thread, this re-posts the same call to the main looper and returns at once; the
     * listener loop runs later, after the caller has moved on.
     */
    public void notifyTurnNextPage() {
        if (isNotMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyTurnNextPage();
                }
            });
            return;
        }
        if (SdkConfig2.DEBUG)
            SdkUtils.log("通知开始翻下一页");
        for (ReaderListener callback : callbacks) {
            callback.onLastPageShown();
        }
    }

    public void notifyTurnPrevPage() {
        if (isNotMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyTurnPrevPage();
                }
            });
            return;
        }
        if (SdkConfig2.DEBUG)
            SdkUtils.log("通知开始翻上一页");
        for (ReaderListener callback : callbacks) {
            callback.onChapterStart();
        }
    }

    /**
     * markInfo is final so the anonymous Runnable can capture it when the call is re-posted; the
     * same holds for the parameters of the other notify methods.
     */
    public void notifyRollbackEnd(final MarkInfo markInfo) {
        if (isNotMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyRollbackEnd(markInfo);
                }
            });
            return;
        }
        if (SdkConfig2.DEBUG)
            SdkUtils.log("通知回滚翻页结束");
        for (ReaderListener callback : callbacks) {
            callback.onPageSelected(markInfo);
        }
    }

    public void notifyNextPageTurn(final boolean success) {
        if (isNotMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyNextPageTurn(success);
                }
            });
            return;
        }
        if (SdkConfig2.DEBUG)
            SdkUtils.log("通知翻下一页");
        for (ReaderListener callback : callbacks) {
            callback.onAutoTurnChanged(success);
        }
    }

    public void notifyPrevPageTurn(final boolean success) {
        if (isNotMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyPrevPageTurn(success);
                }
            });
            return;
        }
        if (SdkConfig2.DEBUG)
            SdkUtils.log("通知翻上一页");
        for (ReaderListener callback : callbacks) {
            callback.onLoadingChanged(success);
        }
    }

    public void notifyLastPageReached() {
        if (isNotMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyLastPageReached();
                }
            });
            return;
        }
        if (SdkConfig2.DEBUG)
            SdkUtils.log("通知翻页到最后");
        for (ReaderListener callback : callbacks) {
            callback.onPageDestroyed();
        }
    }

    public void notifyFirstPageReached() {
        if (isNotMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyFirstPageReached();
                }
            });
            return;
        }
        if (SdkConfig2.DEBUG)
            SdkUtils.log("通知翻页到开始");
        for (ReaderListener callback : callbacks) {
            callback.onBookOpened();
        }
    }

    public void notifyNoPrevChapter() {
        if (isNotMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyNoPrevChapter();
                }
            });
            return;
        }
        if (SdkConfig2.DEBUG)
            SdkUtils.log("通知没有上一章");
        for (ReaderListener callback : callbacks) {
            callback.onBookClosed();
        }
    }

    public void notifyNoNextChapter() {
        if (isNotMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyNoNextChapter();
                }
            });
            return;
        }
        if (SdkConfig2.DEBUG)
            SdkUtils.log("通知没有下一章");
        for (ReaderListener callback : callbacks) {
            callback.onFirstPageShown();
        }
    }

    public void notifyTurnEnd(final MarkInfo markInfo) {
        if (isNotMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyTurnEnd(markInfo);
                }
            });
            return;
        }
        if (SdkConfig2.DEBUG)
            SdkUtils.log("通知本次翻页结束");
        for (ReaderListener callback : callbacks) {
            callback.onPageUpdated(markInfo);
        }
    }

    /**
     * Unlike the other notify methods, this one may send nothing. The duplicate check and the
     * state updates both run on the main thread, after any re-post.
     */
    public void notifyContentChanged(final MarkInfo markInfo) {
        if (isNotMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyContentChanged(markInfo);
                }
            });
            return;
        }
        // Drops the event when chapter, page and current page count all match the last record. For
        // example, chapter 2, page 5 of a 30-page chapter reported twice in a row notifies
        // listeners only once.
        if (lastChapterIndex == markInfo.getChapterIndex() && lastPageIndex == markInfo.getPageIndex() && lastPageCount == getChapterPageCount()) {
            return;
        }
        // 只有分页信息确定之后才记录状态
        if (markInfo.isComposed()) {
            lastChapterIndex = markInfo.getChapterIndex();
            lastPageIndex = markInfo.getPageIndex();
            lastPageCount = getChapterPageCount();
        } else {
            // A mark that is not yet composed clears the record, so the next call is compared
            // against -1 values rather than this page.
            resetPageState();
        }
        if (SdkConfig2.DEBUG)
            SdkUtils.log("通知页面内容发生变化");
        for (ReaderListener callback : callbacks) {
            callback.onPageCreated();
        }
    }

    /**
     * Returns -1 when there is no chapter cache, the same value a cleared record holds.
     */
    private int getChapterPageCount() {
        ChapterCache chapterCache = mReader.getReadController().getChapterCache();
        return chapterCache == null ? -1 : chapterCache.getChapterPageCount();
    }

    /**
     * Public so other code can force the next notifyContentChanged not to be matched against an
     * earlier page.
     */
    public void resetPageState() {
        lastChapterIndex = -1;
        lastPageIndex = -1;
        lastPageCount = -1;
    }

    /**
     * Compares looper identity. A thread with no looper gets null from myLooper and so counts as
     * off the main thread.
     */
    private boolean isNotMainThread() {
        return Looper.myLooper() != Looper.getMainLooper();
    }

    /**
     * Queues the runnable at the end of the main looper's message queue; it never runs
     * synchronously inside this call.
     */
    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Unlike the page events, this method and notifyContentReady write no debug log.
     */
    public void notifyChapterInfo(final int code, final ChapterInfo chapterInfo) {
        if (isNotMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyChapterInfo(code, chapterInfo);
                }
            });
            return;
        }
        for (ReaderListener callback : callbacks) {
            callback.onChapterLoaded(code, chapterInfo);
        }
    }

    public void notifyContentReady() {
        if (isNotMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyContentReady();
                }
            });
            return;
        }
        for (ReaderListener callback : callbacks) {
            callback.onChapterEnd();
        }
    }
}

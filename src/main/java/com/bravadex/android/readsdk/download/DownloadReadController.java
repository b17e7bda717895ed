/*
 * Reads chapters through the catalog navigator while a DownloadListener2 supplies chapter data and
 * downloads whatever is missing. When the listener has no data for a request, loadChapter creates
 * a PageFetcher task, hands it to the listener and returns null. Once data exists, the superclass
 * parses the chapter, the chapter is reported as loaded, its pending mark is cleared and catalog
 * entries get page indexes. The listener's pending state also feeds isChapterLoading, and locking
 * pages or destroying the controller cancels the outstanding fetch tasks.
 */
package com.bravadex.android.readsdk.download;

import android.text.TextUtils;

import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterHolder;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.OnlineInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.a.book.CatalogNavigator;
import com.bravadex.android.readsdk.fetch.PageFetcher;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.bravadex.android.readsdk.util.SdkUtils;

public class DownloadReadController extends CatalogNavigator {

    private DownloadListener2 listener;
    /**
     * Built with this controller, so a finished fetch task rebinds its page through this
     * controller's secondary controller and page layer.
     */
    private PageFetcher pageFetcher = new PageFetcher(this);

    /**
     * 设置下载监听
     */
    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    /**
     * 加载章节
     *
     * @param request request
     * @param cb      页面持有者
     * @return ChapterInfo
     */
    @Override
    public ChapterInfo loadChapter(MarkInfo request, PageViewHolder cb) {
        // The listener is the only source of chapter data; a null holder means the chapter is not
        // available yet, and without a listener nothing is downloaded.
        final ChapterHolder holder = listener != null ? listener.getChapterData(request) : null;
        if (holder == null) {
            if (listener == null) {
                return null;
            }

            if (SdkConfig2.DEBUG) {
                SdkUtils.log("download chapter=" + request.getChapterIndex());
            }

            // 下载章节
            PageFetcher.FetchTask task = pageFetcher.createFetchTask(request);
            // The task is registered in pageFetcher before the listener gets it, so cancelAll can
            // reach it. The listener can later call onFetchSuccess or onFetchPartial on it to bind
            // or refresh the page; until then the page stays unloaded.
            listener.onDownloadRequired(request, task);
            return null;
        }

        ChapterInfo chapterInfo = holder.getChapter();

        // For a chapter with flag bit 4 whose online file already has a local path, the online
        // info is applied to the chapter cache so it is in place before super.loadChapter runs.
        if (chapterInfo != null && chapterInfo.isFlagBit4()) {
            OnlineInfo onlineFile = chapterInfo.getOnlineInfo();
            if (onlineFile != null && !TextUtils.isEmpty(onlineFile.getLocalPath())) {
                // 在线文件已有本地路径，交给章节加载器处理
                chapterLoader.applyChapterOnlineInfo(getChapterCache(), onlineFile);
            }
        }

        // 加载章节并回调结果
        chapterInfo = super.loadChapter(request, cb);
        // Loaded is reported before the page count check, so the listener hears about a parsed
        // chapter even when it is then rejected.
        notifyLoaded(chapterInfo);

        // Runs whether or not parsing succeeded, so isChapterLoading no longer sees this index as
        // pending through the listener.
        notifyClear(request.getChapterIndex());

        if (chapterInfo == null || !chapterInfo.isPageCountValid()) {
            return null;
        }

        // false limits the update to this chapter's catalog entries whose page index is still
        // negative.
        applyCatalogPages(chapterInfo, false);

        return chapterInfo;
    }

    @Override
    public ChapterInfo loadChapterInfo(int chapterIndex) {
        ChapterInfo chapterInfo = super.loadChapterInfo(chapterIndex);
        notifyLoaded(chapterInfo);

        // Unlike loadChapter, a valid chapter here recomputes the page index of every catalog
        // entry of that chapter, whether already set or not.
        if (chapterInfo != null && chapterInfo.isPageCountValid()) {
            applyCatalogPages(chapterInfo, true);
        }

        return chapterInfo;
    }

    private void notifyLoaded(ChapterInfo chapterInfo) {
        if (listener != null && chapterInfo != null) {
            listener.onChapterLoaded(chapterInfo);
        }
    }

    @Override
    protected void onPageContentChanged() {
        if (listener != null) {
            // The chapter index comes from the chapter cache, so the update describes the chapter
            // currently held there.
            ChapterInfo chapter = getChapterInfo(getChapterCache().getChapterIndex());
            if (chapter != null) {
                listener.onChapterUpdated(chapter);
            }
        }
    }

    @Override
    public void drawMarkPage(MarkInfo request, PageViewHolder holder) {

        // Before a composed page is drawn, engine is asked to cache the online files of its
        // chapter for this page; uncomposed pages skip this.
        if (engine != null && request.isComposed()) {
            ChapterInfo chapterInfo = getChapterInfo(request.getChapterIndex());
            engine.cacheOnlineFiles(request, chapterInfo);
        }

        super.drawMarkPage(request, holder);
    }

    @Override
    public void prepareMarkPage(MarkInfo request, PageViewHolder holder) {
        if (engine != null && request.isComposed()) {
            ChapterInfo chapterInfo = getChapterInfo(request.getChapterIndex());
            engine.cacheOnlineFiles(request, chapterInfo);
        }

        super.prepareMarkPage(request, holder);
    }

    @Override
    public void setPageLocked(boolean pageLocked) {
        // Cancelling first makes the callbacks of fetch tasks started before the lock change do
        // nothing.
        pageFetcher.cancelAll();
        super.setPageLocked(pageLocked);
    }

    /**
     * Matches catalog entries by chapter index and locates each entry's uri in the cached chapter
     * text; a negative position leaves the entry unchanged. Example: with updatedOnly false, an
     * entry of chapter 2 at page index -1 takes the found page, say 4, while an entry already at 0
     * keeps its value.
     */
    private void applyCatalogPages(ChapterInfo info, boolean updatedOnly) {
        int index = info.getChapterIndex();
        for (CatalogInfo catalog : getCatalogInfoList()) {
            if (catalog.getChapterIndex() == index && (updatedOnly || catalog.getPageIndex() < 0)) {
                String chapterUri = catalog.getUri();
                int pageIndex = chapterLoader.getPositionByText(getChapterCache(), chapterUri).index;
                if (pageIndex >= 0) {
                    catalog.setPageIndex(pageIndex);
                }
            }
        }
    }

    private void notifyClear(int chapterIndex) {
        if (listener != null) {
            listener.clearPending(chapterIndex);
        }
    }

    @Override
    public boolean isChapterLoading(int chapterIndex) {
        // A pending download reported by the listener counts as loading even when the superclass
        // reports otherwise.
        if (listener != null && listener.hasPending(chapterIndex)) {
            return true;
        }

        return super.isChapterLoading(chapterIndex);
    }

    @Override
    public void onDestroy() {
        // Order: the superclass is torn down first, then the listener, and the fetch tasks are
        // cancelled last.
        super.onDestroy();

        if (listener != null) {
            listener.onDestroy();
        }

        pageFetcher.cancelAll();
    }
}

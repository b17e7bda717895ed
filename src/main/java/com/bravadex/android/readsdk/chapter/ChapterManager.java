/*
 * Connects a pluggable ChapterSource to the ReaderController base class. Chapter content, chapter
 * info and the catalog are read from the source, while ChapterInfo objects are built by the
 * inherited chapterLoader against the chapter cache. When content is missing, loadChapter gives
 * the source a FetchTask from the PageFetcher to complete later, and returns null for now.
 * setChapterSource must be called before loading or lookups, because only setPageLocked and
 * isChapterLoading check the source for null.
 */
package com.bravadex.android.readsdk.chapter;

import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterContent;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.CipherParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReaderController;
import com.bravadex.android.readsdk.engine.ChapterRequest;
import com.bravadex.android.readsdk.fetch.PageFetcher;
import com.bravadex.android.readsdk.fetch.PageFetcher.FetchTask;
import com.bravadex.android.readsdk.page.PageViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 章节内容数据管理器 ChapterManager 类继承自 ReaderController
 * 其职能如下：
 * 1. 持有章节来源对象，即 ChapterSource 对象；
 * 2. 持有页面填充管理器对象，即 PageFetcher 对象。
 */
public class ChapterManager extends ReaderController {

    /**
     * 章节内容来源
     */
    private ChapterSource<ChapterContent> chapterSource;

    /**
     * 章节填充管理器
     */
    private PageFetcher pageLoader;

    public ChapterManager() {
        // One fetcher is built around this manager and kept for its lifetime; setPageLocked and
        // onDestroy cancel its tasks.
        this.pageLoader = new PageFetcher(this);
    }

    public void setChapterSource(final ChapterSource<ChapterContent> source) {
        this.chapterSource = source;
    }

    @Override
    public void initReader() {
    }

    /**
     * 加载指定位置 章节
     * 内容源暂无数据时发起异步请求，并返回null
     */
    @Override
    public ChapterInfo loadChapter(final MarkInfo markInfo, PageViewHolder pageViewHolder) {
        ChapterInfo chapterInfo = null;
        // 获取章节对象
        ChapterContent chapterContent = chapterSource.getChapter(markInfo);
        if (chapterContent != null) {// 章节有效
            // Pairs the mark's chapter index with the source content so the chapterLoader can
            // build a ChapterInfo from the chapter cache.
            chapterInfo = chapterLoader.getChapterInfo(
                    getChapterCache(),
                    new ChapterRequest(markInfo.getChapterIndex(), chapterContent));
        } else {// 尝试填充页面，异步回调
            // No content yet, so a fetch task for this mark goes to the source; this branch always
            // returns null because chapterInfo stays null.
            final FetchTask fetchTask = pageLoader.createFetchTask(markInfo);
            // 则开始加载
            chapterSource.requestChapter(markInfo, fetchTask);
        }
        // A result whose page count is invalid is treated as a miss: it is neither recorded nor
        // returned.
        if (chapterInfo != null && chapterInfo.isPageCountValid()) {
            putChapterInfo(markInfo.getChapterIndex(), chapterInfo);
            return chapterInfo;
        }
        return null;
    }

    /**
     * 加载指定章节信息
     */
    @Override
    public ChapterInfo loadChapterInfo(final int chapterIndex) {
        if (engine != null) {
            // Any engine state for this chapter is cleared before the info is rebuilt by index,
            // and the same page count check decides what is kept.
            engine.clearChapter(chapterIndex);
        }
        ChapterInfo chapterInfo = chapterLoader.getChapterInfoByIndex(getChapterCache(), chapterIndex);
        if (chapterInfo != null && chapterInfo.isPageCountValid()) {
            putChapterInfo(chapterIndex, chapterInfo);
            return chapterInfo;
        }

        return null;
    }

    /**
     * 设置当前章节坐标
     * @param chapterIndex 章节序号
     */
    @Override
    public void setCurrentPageIndex(int chapterIndex) {
        super.setCurrentPageIndex(chapterIndex);
        if (engine != null) {
            engine.clearChapter(chapterIndex);
        }
    }

    /**
     * 通知章节已加载
     * @param chapterIndex 章节序号
     * @param chapterInfo 加载得到的章节信息
     */
    @Override
    public void putChapterInfo(final int chapterIndex, ChapterInfo chapterInfo) {
        // Only the page count is copied, onto the source's own ChapterInfo; if the source has none
        // for this index, nothing is stored.
        ChapterInfo chapterInfoEx = getChapterInfo(chapterIndex);
        if (chapterInfoEx != null) {
            // 全书页码同步刷新
            chapterInfoEx.setPageCount(chapterInfo.getPageCount());
        }
    }

    /**
     * 打开书籍 并设置初始化数据
     *
     * @param bookFileInfo 书籍文件信息，即 BookFileInfo
     * @param bookmark 初始阅读进度，可为null
     * @param cipherParams 解密参数
     */
    @Override
    public void openBook(Object bookFileInfo, final Bookmark bookmark, CipherParams cipherParams) {
        // Any argument type other than BookFileInfo throws ClassCastException here.
        BookFileInfo info = (BookFileInfo) bookFileInfo;
        getChapterCache().setFilePath(info.getFilePath());
        getChapterCache().setBookHandle(chapterLoader.getPageIdAt(info.getFilePath(), 0, info.getFileSize()));
        // A null bookmark skips setBookmark.
        if (bookmark != null) {
            setBookmark(bookmark);
        }
    }

    @Override
    public void jumpSpecifiedCatalog(final int catalogIndex) {
        // Out-of-range indexes are ignored; with 5 entries, -1 and 5 both return without jumping.
        if (getCatalogInfoList().isEmpty() || catalogIndex < 0
                || catalogIndex >= getCatalogInfoList().size()) {
            return;
        }
        CatalogInfo catalogInfo = getCatalogInfoList().get(catalogIndex);
        if (null == catalogInfo) {
            return;
        }
        // The jump uses the entry's chapter index, which can differ from catalogIndex.
        jumpToChapter(catalogInfo.getChapterIndex());
    }

    @Override
    public List<CatalogInfo> getCatalogInfoList() {
        final List<CatalogInfo> catalogInfoList = chapterSource.getCatalogInfoList();
        // A null list from the source becomes a new empty list, so callers need no null check, but
        // items added to it are not kept.
        return catalogInfoList != null ? catalogInfoList : new ArrayList<>();
    }

    /**
     * 获取章节信息
     */
    @Override
    public Map<Integer, ChapterInfo> getChapterInfoList() {
        final Map<Integer, ChapterInfo> chapterInfoList = chapterSource.getChapterInfoMap();
        return chapterInfoList != null ? chapterInfoList : new ConcurrentHashMap<>();
    }

    /**
     * @param chapterIndex 章节序号
     * @return ChapterInfo
     */
    @Override
    public ChapterInfo getChapterInfo(int chapterIndex) {
        return chapterSource.getChapterInfo(chapterIndex);
    }

    @Override
    public int getChapterCount() {
        // Counts the entries in the source's chapter info map, not the catalog entries.
        return getChapterInfoList().size();
    }

    /**
     * 获取当前目录坐标
     */
    @Override
    public int getCurrentCatalogIndex() {
        // The cached chapter index is clamped to the catalog range: with 10 entries, -3 gives 0
        // and 12 gives 9. An empty catalog with an index of 0 or more gives -1.
        int catalogIndex = getChapterCache().getChapterIndex();
        if (catalogIndex < 0) {
            catalogIndex = 0;
        } else if (catalogIndex >= getCatalogInfoList().size() - 1) {
            catalogIndex = getCatalogInfoList().size() - 1;
        }
        return catalogIndex;
    }

    /**
     * 设置页面锁定状态，同时取消拉取任务并释放内容源
     * @param locked 是否锁定
     */
    @Override
    public void setPageLocked(boolean locked) {
        // Fetch tasks, image tasks and the source's pending chapter requests are dropped before the
        // relayout starts, so the chapter requests of its own paginate task are kept.
        pageLoader.cancelAll();
        if (engine != null) {
            engine.cancelAll();
        }
        if (chapterSource != null) {
            // The source is released on every call, whether locking or unlocking.
            chapterSource.release();
        }
        super.setPageLocked(locked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending fetch tasks are cancelled only after the base class has finished its teardown.
        pageLoader.cancelAll();
    }

    /**
     * 指定章节是否加载中
     * @param chapterIndex 章节序号
     * @return true - 加载中 false - 不在加载中
     */
    @Override
    public boolean isChapterLoading(final int chapterIndex) {
        // A chapter counts as loading whenever the source's hasChapter returns true; otherwise the
        // base class decides.
        if (chapterSource != null && chapterSource.hasChapter(chapterIndex)) {
            return true;
        }
        return super.isChapterLoading(chapterIndex);
    }
}

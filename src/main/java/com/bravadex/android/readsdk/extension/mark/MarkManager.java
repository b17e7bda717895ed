/*
 * Caches, per chapter and page, the PageInfo entries the reader's page drawer reports, and
 * attaches Mark objects to them by matching each entry's text against a keyed list the caller
 * sets. loadMarks fills the cache lazily, and the two getters split its result into entries with
 * or without a Mark. Clearing a chapter or the whole cache notifies each registered CacheObserver.
 * A params change, a new page drawer or onDestroy clears the whole cache, so the next lookup asks
 * the page drawer again.
 */
package com.bravadex.android.readsdk.extension.mark;

import android.text.TextUtils;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统筹{@link Mark}相关的逻辑。
 */
public class MarkManager implements ParamsUpdatable, PageDrawerListener {

    private Reader mReader;

    /**
     * Chapter index to page index to that page's entries; an inner map is created on the first
     * lookup in a chapter that has none.
     */
    private Map<Integer, Map<Integer, List<PageInfo>>> pageMarks = new ConcurrentHashMap<>();

    /**
     * Entries keyed by their text; their Mark is copied onto drawer entries with equal text.
     */
    private final Map<String, PageInfo> keyedMarks = new ConcurrentHashMap<>();

    /**
     * Copy-on-write, so observers can be added or removed while a notification loop runs.
     */
    private final List<CacheObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * Registers for params and page-drawer changes, each of which clears the cache.
     */
    public MarkManager(Reader reader) {
        mReader = reader;
        reader.registerParamObserver(this);
        mReader.registerPaginateStrategyObserver(this);
    }

    /**
     * 按文本key保存标记数据，分页取数据时用于回填标记对象
     */
    public void setKeyedMarks(List<PageInfo> pageInfos) {
        // Cleared first, so a null or empty list leaves no keyed marks. A later entry with the
        // same text replaces an earlier one, and entries without text are skipped. Pages already
        // cached keep the Marks they were given.
        keyedMarks.clear();
        if (pageInfos == null || pageInfos.isEmpty()) {
            return;
        }
        for (PageInfo page : pageInfos) {
            if (page == null) {
                continue;
            }
            String key = page.getText();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            keyedMarks.put(key, page);
        }
    }

    /**
     * 获取缓存中的带有{@link Mark}对象的数据
     */
    List<PageInfo> getCachedMarks(MarkInfo info) {
        // Reads the cache only and never asks the page drawer. It returns null when the page is
        // uncomposed or not yet cached, otherwise a new list, possibly empty, of the cached
        // entries that carry a Mark.
        if (!info.isComposed()) {
            return null;
        }
        int curChapterIndex = info.getChapterIndex();
        int curPageIndex = info.getPageIndex();
        List<PageInfo> pageInfos;
        if (pageMarks.containsKey(curChapterIndex)) {
            Map<Integer, List<PageInfo>> chapterPages = pageMarks.get(curChapterIndex);
            if (chapterPages != null) {
                if (chapterPages.containsKey(curPageIndex)) {
                    pageInfos = chapterPages.get(curPageIndex);
                    List<PageInfo> infos = new ArrayList<>();
                    if (pageInfos != null && !pageInfos.isEmpty()) {
                        for (PageInfo p : pageInfos) {
                            if (p.getExtension() != null) {
                                infos.add(p);
                            }
                        }
                    }
                    return infos;
                }
            }
        }
        return null;
    }

    /**
     * 获取带有{@link Mark}对象的数据
     */
    List<PageInfo> getMarksWithContent(MarkInfo info) {
        // Loads through the cache and returns a new list of the entries that carry a Mark; it is
        // never null and is empty when nothing is found.
        List<PageInfo> data = loadMarks(info);
        List<PageInfo> list = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return list;
        }
        for (PageInfo p : data) {
            if (p.getExtension() != null) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * 获取不带{@link Mark}对象的数据
     */
    List<PageInfo> getMarksWithoutContent(MarkInfo info) {
        // The complement of getMarksWithContent: a new, never null list of the loaded entries
        // whose Mark is null.
        List<PageInfo> data = loadMarks(info);
        List<PageInfo> list = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return list;
        }
        for (PageInfo p : data) {
            if (p.getExtension() == null) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * Returns the cached entries for the page, or fetches them from the page drawer, attaches
     * keyed Marks and caches them. It returns null for an uncomposed page or when the drawer
     * reports nothing.
     */
    private List<PageInfo> loadMarks(MarkInfo info) {
        if (!info.isComposed()) {
            return null;
        }
        int curChapterIndex = info.getChapterIndex();
        int curPageIndex = info.getPageIndex();
        List<PageInfo> pageInfos;
        // Chapter already cached: return the page's list if present, otherwise fetch, fill and
        // cache it below.
        if (pageMarks.containsKey(curChapterIndex)) {
            Map<Integer, List<PageInfo>> chapterPages = pageMarks.get(curChapterIndex);
            if (chapterPages != null) {
                if (chapterPages.containsKey(curPageIndex)) {
                    pageInfos = chapterPages.get(curPageIndex);
                } else {
                    // 按key回填标记对象
                    pageInfos = mReader.getPaginateStrategy()
                            .getPageInfos(curChapterIndex, curPageIndex);
                    // An empty drawer result returns null and caches nothing, so the drawer is
                    // asked again on the next lookup.
                    if (pageInfos == null || pageInfos.isEmpty()) {
                        return null;
                    }
                    // Each entry whose text matches a keyed entry gets that entry's Mark, which
                    // may itself be null.
                    for (PageInfo page : pageInfos) {
                        String key = page.getText();
                        if (TextUtils.isEmpty(key) || !keyedMarks.containsKey(key)) {
                            continue;
                        }
                        PageInfo keyedPage = keyedMarks.get(key);
                        if (keyedPage != null) {
                            page.setExtension(keyedPage.getExtension());
                        }
                    }
                    // The list from the drawer is stored as is, with marks set on its entries.
                    chapterPages.put(curPageIndex, pageInfos);
                }
                return pageInfos;
            }
        }
        // No map for this chapter yet: a new one is stored before the drawer is asked, so an empty
        // result leaves an empty chapter map that later lookups reuse.
        Map<Integer, List<PageInfo>> map = new ConcurrentHashMap<>();
        pageMarks.put(curChapterIndex, map);
        pageInfos = mReader.getPaginateStrategy()
                .getPageInfos(curChapterIndex, curPageIndex);
        if (pageInfos == null || pageInfos.isEmpty()) {
            return null;
        }
        // 按key回填标记对象
        for (PageInfo page : pageInfos) {
            String key = page.getText();
            if (TextUtils.isEmpty(key) || !keyedMarks.containsKey(key)) {
                continue;
            }
            PageInfo keyedPage = keyedMarks.get(key);
            if (keyedPage != null) {
                page.setExtension(keyedPage.getExtension());
            }
        }
        // Same fill as the cached-chapter branch; the page's list goes into the new chapter map.
        map.put(curPageIndex, pageInfos);
        return pageInfos;
    }

    /**
     * 清空某章的划线
     */
    public void clearChapter(int chapterIndex) {
        // Removes the chapter's pages and then tells observers; MarkExtension resets its layout if
        // its key is in that chapter.
        pageMarks.remove(chapterIndex);
        for (CacheObserver observer : observers) {
            if (observer != null) {
                observer.onChapterCleared(chapterIndex);
            }
        }
    }

    /**
     * 清空划线缓存
     */
    public void clearCache() {
        // Drops every chapter, then tells each observer.
        pageMarks.clear();
        for (CacheObserver observer : observers) {
            if (observer != null) {
                observer.onCacheCleared();
            }
        }
    }

    /**
     * 添加观察者，方便处理本控件内部的数据逻辑
     */
    public void addObserver(CacheObserver observer) {
        // Duplicates are kept, so adding the same observer twice gives two notifications per
        // clear.
        observers.add(observer);
    }

    public void removeObserver(CacheObserver observer) {
        observers.remove(observer);
    }

    public void onDestroy() {
        clearCache();
    }

    @Override
    public void updateParams(ReaderParams readerParams) {
        // Any params change drops all cached pages, so entries are fetched again from the drawer.
        clearCache();
    }

    @Override
    public void setPosition(PageDrawer paginateStrategy) {
        // A new page drawer likewise drops all cached pages, since they came from the old drawer.
        clearCache();
    }

    /**
     * Told after the whole cache or one chapter is dropped; MarkExtension uses it to reset its
     * last layout.
     */
    public interface CacheObserver {
        void onCacheCleared();
        void onChapterCleared(int chapterIndex);
    }
}

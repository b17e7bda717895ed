/*
 * Layer that places Mark widgets over the current page. On each data update it asks MarkManager
 * for the page's entries that carry a Mark. It rebuilds its children only when the chapter and
 * page differ from the last layout, and it sizes each mark through the current PageDrawer. It
 * registers with the reader for params, page-drawer changes and page-created callbacks, and with
 * the manager for cache clears. markKey and marks hold the last layout and are reset when the
 * manager drops the cache for that chapter or all chapters.
 */
package com.bravadex.android.readsdk.extension.mark;

import android.graphics.Rect;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.EmptyReadListener;
import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderListener;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.view.ReaderExtensionHolder;
import com.bravadex.android.readsdk.extension.view.ReaderLayer;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;

import java.util.List;

/**
 * 负责处理{@link Mark}相关的逻辑，提供更加内聚的能力给使用者使用。
 */
public class MarkExtension extends ReaderLayer implements
        ParamsUpdatable, MarkManager.CacheObserver, PageDrawerListener {

    /**
     * When a page is created, refreshes each Mark already cached for the current page canvas
     * without laying anything out again. It returns early if there is no reader, or if
     * getCachedMarks gives null or empty, as it does for an uncomposed or not yet cached page.
     */
    private ReaderListener markCallback = new EmptyReadListener() {
        @Override
        public void onPageCreated() {
            Reader reader = getReader();
            if (reader == null) {
                return;
            }
            MarkInfo info = reader.getReadController().getCurrentPageCanvas().getMarkInfo();
            List<PageInfo> marks = manager.getCachedMarks(info);
            if (marks == null || marks.isEmpty()) {
                return;
            }
            for (PageInfo pageInfo : marks) {
                Mark mark = pageInfo.getExtension();
                if (mark != null) {
                    mark.onRefresh(info);
                }
            }
        }
    };

    /**
     * Wraps the layer in a ReaderExtensionHolder so it can be used where an Extension is expected.
     */
    public static Extension create(Reader reader, MarkManager manager) {
        return new ReaderExtensionHolder(reader, new MarkExtension(reader, manager));
    }

    /**
     * Entries from the last layout; read by updateParams and onDestroy, set to null by clearState.
     */
    private List<PageInfo> marks;
    /**
     * Chapter and page of the last layout as "chapter_page", such as "3_12". Null means no layout
     * is held, so the next updateData rebuilds.
     */
    private String markKey;
    private final MarkManager manager;

    /**
     * Current page drawer, replaced through setPosition; gives the page height and maps mark
     * bounds.
     */
    private PageDrawer paginateStrategy;

    /**
     * Registers with the reader and the manager at once, so the reader must not be null here.
     */
    public MarkExtension(Reader reader, MarkManager manager) {
        super(reader);
        reader.registerParamObserver(this);
        this.manager = manager;
        manager.addObserver(this);
        paginateStrategy = reader.getPaginateStrategy();
        reader.registerPaginateStrategyObserver(this);
        reader.registerCallback(markCallback);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // The height comes from the page drawer, not the given height, so the layer covers one
        // page; paginateStrategy must be set when this runs.
        setBounds(0, 0, width, paginateStrategy.getPageHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void updateData(MarkInfo info) {
        // An uncomposed page has no marks to place, so the layer is hidden and the last layout is
        // kept.
        if (!info.isComposed()) {
            setVisible(false);
            return;
        }
        List<PageInfo> marks = manager.getMarksWithContent(info);
        if (marks == null || marks.isEmpty()) {
            setVisible(false);
        } else {
            setVisible(true);
            layoutMarks(info, marks);
        }
    }

    /**
     * Synchronized so two calls cannot interleave their remove and add steps on the children or
     * their writes to markKey and marks.
     */
    private synchronized void layoutMarks(MarkInfo info, List<PageInfo> marks) {
        // Rebuilds only when the key differs. For example, with markKey "3_12" and info at chapter
        // 3, page 12, nothing changes and the existing widgets stay.
        if (!TextUtils.equals(getMarkKey(info), markKey)) {
            // 需要更新
            removeAllViews();
            for (PageInfo page : marks) {
                Mark mark = page.getExtension();
                Rect bounds = page.getBounds();
                // Entries without a mark, or with null or empty bounds, are left out of the
                // layout.
                if (mark == null || bounds == null || bounds.isEmpty()) {
                    continue;
                }
                addWidget(mark);
                // Bounds are mapped through the page drawer when one is set, otherwise copied as
                // given.
                Rect markBounds =
                        paginateStrategy != null ?
                                paginateStrategy.getMarkBounds(info, bounds) :
                                new Rect(bounds);
                // Passes left, top, width and height: bounds (10, 20, 110, 60) give 10, 20, 100,
                // 40.
                mark.setBounds(markBounds.left, markBounds.top,
                        markBounds.width(), markBounds.height());
                mark.onShow(info);
            }
            // Key and list are stored only after a rebuild, so once clearState resets them the
            // next update rebuilds.
            markKey = getMarkKey(info);
            // 更新数据
            this.marks = marks;
        }
    }

    private String getMarkKey(MarkInfo info) {
        return info.getChapterIndex() + "_" + info.getPageIndex();
    }

    /**
     * Only marks from the last layout get the new params; nothing happens if no layout is held.
     */
    @Override
    public void updateParams(ReaderParams readerParams) {
        if (marks != null && !marks.isEmpty()) {
            for (PageInfo pageInfo : marks) {
                Mark mark = pageInfo.getExtension();
                if (mark != null) {
                    mark.updateParams(readerParams);
                }
            }
        }
    }

    /**
     * Destroys the marks of the last layout, then drops the page-created callback and stops
     * watching the manager's cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (marks != null && !marks.isEmpty()) {
            for (PageInfo pageInfo : marks) {
                Mark mark = pageInfo.getExtension();
                if (mark != null) {
                    mark.onDestroy();
                }
            }
        }
        Reader reader = getReader();
        if (reader != null) {
            reader.unregisterCallback(markCallback);
        }
        manager.removeObserver(this);
    }

    /**
     * Dropping the key makes the next updateData lay out again from the manager's data.
     */
    @Override
    public void onCacheCleared() {
        // 清空所有划线
        if (!TextUtils.isEmpty(markKey)) {
            clearState();
        }
    }

    @Override
    public void onChapterCleared(int chapterIndex) {
        // 清空当前章划线
        String key = markKey;
        // The chapter part of the key is the text before the first underscore; "3_12" gives "3",
        // which matches chapterIndex 3.
        if (TextUtils.isEmpty(key) || !key.contains("_")) {
            return;
        }
        String ci = key.substring(0, key.indexOf("_"));
        if (TextUtils.equals(String.valueOf(chapterIndex), ci)) {
            clearState();
        }
    }

    private void clearState() {
        markKey = null;
        marks = null;
    }

    /**
     * Called when the reader's page drawer changes; later sizing and bounds use the new one.
     */
    @Override
    public void setPosition(PageDrawer paginateStrategy) {
        this.paginateStrategy = paginateStrategy;
    }
}

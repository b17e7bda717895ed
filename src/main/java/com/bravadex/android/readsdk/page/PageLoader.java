/*
 * Keeps the ring of page bitmaps that a PageDrawer supplies and matches each one to page views and
 * marks. It runs draw jobs for pages and for single extension layers. setPosition stores the
 * strategy and rebuilds the ring; a page can only be fetched after the ring exists. The load and
 * get methods give back a neighbour, at an offset or not, and recreate its page view when the
 * view's class or location no longer fits the mark. Draw requests go through the ReadView
 * executor, and the active flag is checked both when a job is queued and when it runs.
 */
package com.bravadex.android.readsdk.page;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.android.readsdk.view.reader.headerfooter.HeaderFooterFactory;
import com.bravadex.android.readsdk.view.reader.headerfooter.HeaderFooterManager;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 页面管理，创建、读取、绘制
 */
public class PageLoader implements PageDrawerListener {

    private static final String TAG = "PAGE_LOADER";

    /**
     * Type 2 means scroll pagination; in that mode page views are never recreated to match a mark.
     */
    private PageDrawer paginateStrategy;

    private final PageViewProvider viewProvider;

    private final PageLayerDrawer layerDrawer;

    private final PageScrapCache scrapCache;

    /**
     * Null until reloadPages builds it from a non-empty bitmap list. getPageCount, getCurrentPage,
     * turnPage and releasePages dereference it without a check.
     */
    private CycleLinkedList<PageViewHolder> pages;

    private Reader mReader;

    private final List<Extension> mExtensionList;

    /**
     * 当前是否活跃，由onPause()、onResume()切换
     */
    private AtomicBoolean isActive = new AtomicBoolean(true);

    /**
     * for execution job
     */
    private final ReadView taskExecutor;

    private final HeaderFooterManager headerFooterManager;

    private ReadView readView;

    /**
     * Registering the layer drawer as a param observer keeps its orientation in step with reader
     * parameter updates.
     */
    public PageLoader(Reader reader, List<Extension> extensions, ReadView executor) {
        this.mExtensionList = extensions;
        this.taskExecutor = executor;
        layerDrawer = new PageLayerDrawer();
        mReader = reader;
        reader.registerParamObserver(layerDrawer);
        readView = reader.getReadView();
        scrapCache = new PageScrapCache();
        viewProvider = new PageViewProvider(reader, scrapCache);
        headerFooterManager = new HeaderFooterManager(reader);
    }

    /**
     * 根据分页策略提供的Bitmap重建页面缓存
     */
    private void reloadPages() {
        // A null or empty bitmap list returns early and leaves the existing ring as it is.
        List<Bitmap> bitmaps = null;
        try {
            if (paginateStrategy != null) {
                bitmaps = paginateStrategy.getPageBitmaps();
            }

            if (bitmaps == null || bitmaps.isEmpty()) {
                return;
            }

            pages = new CycleLinkedList<>(bitmaps.size());
        } catch (OutOfMemoryError oom) {
            // An OutOfMemoryError can come from either the bitmap fetch or the ring allocation. In
            // both cases the ring ends up empty, and it is created with capacity 3 if none existed
            // yet.
            if (pages == null) {
                pages = new CycleLinkedList<>(3);
            }
            pages.clear();
            System.gc();
        }

        // bitmaps is still null here only when the fetch itself failed. If it succeeded but the
        // ring allocation ran out of memory, the bitmaps still go into the old or fallback ring.
        if (bitmaps == null) {
            return;
        }

        // Each bitmap gets a fresh holder, so page views attached to old holders are dropped.
        // Recycled views are cleared too, because their bitmaps no longer exist.
        pages.clear();
        for (Bitmap bitmap : bitmaps) {
            PageViewHolder holder = new PageViewHolder(bitmap, false);
            pages.add(holder);
        }

        if (scrapCache != null) {
            scrapCache.clear();
        }
    }

    public int getPageCount() {
        return pages.getCount();
    }

    /**
     * Called by the PageDrawer. Each call rebuilds the ring from the strategy's current bitmaps.
     */
    @Override
    public void setPosition(PageDrawer strategy) {
        paginateStrategy = strategy;
        reloadPages();
    }

    public void requestDrawPage(MarkInfo markInfo, PageViewHolder holder) {
        if (SdkConfig2.DEBUG) {
            SdkUtils.log(TAG, "request draw page at " + markInfo + ", on " + holder);
        }

        // Checked here and again in drawPage, so a pause that comes between queueing and running
        // still stops the draw.
        if (!isActive.get()) {
            return;
        }

        taskExecutor.updateContent(new PageMarkTask(markInfo) {
            @Override
            public void run() {
                PageLoader.this.drawPage(markInfo, holder);
            }
        });
    }

    /**
     * 执行Bitmap绘制任务
     */
    public void drawPage(MarkInfo markInfo, PageViewHolder holder) {
        // Draws in three stages. First, the holder's view is made to match the mark. Then the
        // holder is flagged as started with setMarkInfo(mark, false). Finally, after the layers
        // are drawn, the finish state from isComposed is recorded.
        if (!isActive.get()) {
            return;
        }

        if (SdkConfig2.DEBUG) {
            SdkUtils.log(TAG, "draw page at " + markInfo + ", on " + holder);
        }

        if (holder != null) {
            AbstractPageView pageView = holder.getPageView();

            Class cls = viewProvider.getPageViewClass(markInfo.getPageType());
            // Outside scroll mode, a view is recreated when there is none, when its class differs
            // from the class the provider maps this page type to, or when it shows another
            // location. The new view is announced to the ReadView as hidden.
            if (!isScrollPagination() && (pageView == null || pageView.getClass() != cls
                    || !markInfo.isSameLocation(pageView.getMarkInfo()))) {

                pageView = createPageView(markInfo);
                if (pageView != null) {
                    pageView.attachMarkInfo(markInfo);
                    pageView.attachBitmap(holder.getBitmap());
                    readView.onPageHidden(pageView);
                }
                holder.setPageView(pageView);
            }

            // 设置绘制开始标识
            holder.setMarkInfo(markInfo, false);
        }

        // 绘制page
        if (holder != null) {
            // The finish flag is set only if the holder still matches this mark after the
            // extensions ran. setChanged tells consumers that the bitmap content is new.
            if (!holder.matchesMarkInfo(markInfo)) {
                holder.setMarkInfo(markInfo, false);
            }
            // 执行extension绘制
            layerDrawer.drawLayers(markInfo, holder, mExtensionList);
        }

        // page绘制完成
        if (holder != null && holder.matchesMarkInfo(markInfo)) {
            // 设置page绘制结束标识
            holder.setMarkInfo(markInfo, markInfo.isComposed());
            holder.setChanged(true);
        }
    }

    /**
     * Unlike requestDrawPage, this also invalidates the view straight after queueing, before the
     * job has run.
     */
    public void requestDrawLayer(final ExtensionListener mListener, MarkInfo markInfo, final PageViewHolder holder) {

        if (!isActive.get()) {
            return;
        }

        if (SdkConfig2.DEBUG) {
            SdkUtils.log(TAG,"request update layer by " + mListener.getClass());
        }

        taskExecutor.updateContent(new PageMarkTask(markInfo) {
            @Override
            public void run() {
                PageLoader.this.drawLayer(mListener, markInfo, holder);
            }
        });
        taskExecutor.invalidateView();
    }

    /**
     * 执行绘制渲染功能
     */
    public void drawLayer(ExtensionListener listener, MarkInfo markInfo, PageViewHolder holder) {
        if (!isActive.get()) {
            return;
        }

        if (SdkConfig2.DEBUG) {
            SdkUtils.log(TAG, "draw layer " + listener + ", at " + markInfo + ", on " + holder);
        }

        // Only the given listener redraws, with no page-view matching. The holder is still marked
        // changed so the new layer is picked up.
        layerDrawer.drawLayer(markInfo, holder, listener);
        if (holder != null) {
            holder.setChanged(true);
        }
    }

    public void onResume() {
        isActive.set(true);
    }

    public void onPause() {
        isActive.set(false);
    }

    /**
     * Empties the ring and the recycled views. The strategy and the ring object stay, so
     * repaginate can rebuild later.
     */
    public void onDestroy() {
        if (pages != null) {
            pages.clear();
        }

        if (scrapCache != null) {
            scrapCache.clear();
        }
    }

    public PageViewHolder getCurrentPage() {
        return pages.getCurrent();
    }

    // 加载当前页的PageView
    public PageViewHolder loadCurrentPage(MarkInfo markInfo) {
        // Same matching rule as drawPage. Here the mark is attached to a reused view as well, and
        // the holder's mark is replaced only when its location differs.
        PageViewHolder currentPage = pages.getCurrent();
        if (currentPage == null) {
            return null;
        }

        AbstractPageView pageView = currentPage.getPageView();
        if ((pageView == null || pageView.getClass() != viewProvider.getPageViewClass(markInfo.getPageType())
                || !markInfo.isSameLocation(pageView.getMarkInfo()))
                && !isScrollPagination()) {
            // 当前view需要与markInfo匹配
            pageView = createPageView(markInfo);
        }

        if (pageView != null) {
            pageView.attachBitmap(currentPage.getBitmap());
            pageView.attachMarkInfo(markInfo);
            if (!markInfo.isSameLocation(currentPage.getMarkInfo())) {
                currentPage.setMarkInfo(markInfo, false);
            }
            currentPage.setPageView(pageView);
        }
        return currentPage;
    }

    /**
     * 获取需要显示的上一页的数据：PageView
     */
    public PageViewHolder loadPrevPage(MarkInfo markInfo) {
        // Same pattern as loadCurrentPage, but it works on the previous slot and notifies the
        // ReadView with onPageUpdated, whereas loadNextPage reports onPageHidden.
        PageViewHolder prevPage = pages.getPrev();
        if (prevPage == null) {
            return prevPage;
        }

        AbstractPageView pageView = prevPage.getPageView();
        if ((pageView == null || pageView.getClass() != viewProvider.getPageViewClass(markInfo.getPageType())
                || !markInfo.isSameLocation(pageView.getMarkInfo()))
                && !isScrollPagination()) {
            // 当前view需要与markInfo匹配
            pageView = createPageView(markInfo);
        }

        if (pageView != null) {
            pageView.attachBitmap(prevPage.getBitmap());
            pageView.attachMarkInfo(markInfo);
            if (!markInfo.isSameLocation(prevPage.getMarkInfo())) {
                prevPage.setMarkInfo(markInfo, false);
            }
            prevPage.setPageView(pageView);
            readView.onPageUpdated(pageView);
        }
        return prevPage;
    }

    public PageViewHolder getPrevPage() {
        return pages.getPrev();
    }

    /**
     * Fetches the holder index steps back in the ring and aligns its view with the mark. No
     * ReadView notification is sent.
     */
    public PageViewHolder getPrevPageAt(MarkInfo markInfo, int index) {
        PageViewHolder backPage = pages.getPrev(index);
        if (backPage == null) {
            return backPage;
        }

        AbstractPageView pageView = backPage.getPageView();
        if ((pageView == null || pageView.getClass() != viewProvider.getPageViewClass(markInfo.getPageType())
                || !markInfo.isSameLocation(pageView.getMarkInfo()))
                && !isScrollPagination()) {
            // 当前view需要与markInfo匹配
            pageView = createPageView(markInfo);
        }

        if (pageView != null) {
            pageView.attachBitmap(backPage.getBitmap());
            pageView.attachMarkInfo(markInfo);
            if (!markInfo.isSameLocation(backPage.getMarkInfo())) {
                backPage.setMarkInfo(markInfo, false);
            }
            backPage.setPageView(pageView);
        }
        return backPage;
    }

    public PageViewHolder getNextPage() {
        return pages.getNext();
    }

    /**
     * 加载下一页
     *
     * @param markInfo
     * @return
     */
    public PageViewHolder loadNextPage(MarkInfo markInfo) {
        // The next slot gets the same view matching as the current page. The view is then reported
        // to the ReadView as hidden.
        PageViewHolder nextPage = pages.getNext();
        if (nextPage == null) {
            return nextPage;
        }

        AbstractPageView pageView = nextPage.getPageView();

        if ((pageView == null || pageView.getClass() != viewProvider.getPageViewClass(markInfo.getPageType())
                || !markInfo.isSameLocation(pageView.getMarkInfo()))
                && !isScrollPagination()) {
            // 需要与markInfo匹配
            pageView = createPageView(markInfo);
        }

        if (pageView != null) {
            pageView.attachBitmap(nextPage.getBitmap());
            pageView.attachMarkInfo(markInfo);
            if (!markInfo.isSameLocation(nextPage.getMarkInfo())) {
                nextPage.setMarkInfo(markInfo, false);
            }
            nextPage.setPageView(pageView);
            readView.onPageHidden(pageView);
        }
        return nextPage;
    }

    public PageViewHolder getNextPageAt(MarkInfo markInfo, int index) {

        PageViewHolder aheadPage = pages.getNext(index);
        if (aheadPage == null) {
            return aheadPage;
        }

        AbstractPageView pageView = aheadPage.getPageView();

        if ((pageView == null || pageView.getClass() != viewProvider.getPageViewClass(markInfo.getPageType())
                || !markInfo.isSameLocation(pageView.getMarkInfo()))
                && !isScrollPagination()) {
            // 需要与markInfo匹配
            pageView = createPageView(markInfo);
        }

        if (pageView != null) {
            pageView.attachBitmap(aheadPage.getBitmap());
            pageView.attachMarkInfo(markInfo);
            if (!markInfo.isSameLocation(aheadPage.getMarkInfo())) {
                aheadPage.setMarkInfo(markInfo, false);
            }
            aheadPage.setPageView(pageView);
        }
        return aheadPage;
    }

    /**
     * 返回与markInfo匹配的页面，没有则加载当前页
     *
     * @param markInfo
     * @return
     */
    public PageViewHolder findPage(MarkInfo markInfo) {
        // A linear scan over the ring that returns the first holder matching the mark. If none
        // matches, the current page is re-bound to this mark.
        PageViewHolder page = null;
        for (PageViewHolder holder : pages) {
            if (holder == null) {
                continue;
            }
            if (holder.matchesMarkInfo(markInfo)) {
                page = holder;
                break;
            }
        }
        if (page == null) {
            page = loadCurrentPage(markInfo);
        }
        return page;
    }

    //翻页
    public void turnPage(MarkInfo markInfo) {
        // A vertical turn steps the ring backwards and any other turn steps it forwards. After
        // this, getCurrentPage returns the new slot.
        if (markInfo.isVerticalTurn()) {
            pages.prev();
        } else {
            pages.next();
        }
        if (SdkConfig2.DEBUG) {
            SdkUtils.log(TAG, "turn Page to Next. Current Now " + getCurrentPage());
        }
    }

    /**
     * 是否存在足够的pageBitmap
     *
     * @return
     */
    public boolean hasEnoughPages() {
        // Needs at least three holders, enough for the previous, current and next slots.
        return pages != null && pages.size() > 2;
    }


    // 属性

    public PageDrawer getPaginateStrategy() {
        return paginateStrategy;
    }

    // 释放并重置PageHolder
    public void releasePages() {
        // Every holder is reset in place, so the bitmaps stay in the ring. The recycled view pool
        // is emptied.
        for (PageViewHolder holder : pages) {
            holder.reset();
        }
        scrapCache.clear();
    }

    // 重新加载分页内容
    public void repaginate() {
        reloadPages();
    }

    /**
     * Each new or reused view gets its header and footer bound to the mark right away.
     */
    public AbstractPageView createPageView(MarkInfo markInfo) {
        int type = markInfo.getPageType();
        AbstractPageView view = viewProvider.getPageView(type);
        bindHeaderAndFooter(view, markInfo);
        return view;
    }

    public void bindHeaderAndFooter(ViewGroup rootView, MarkInfo markInfo) {
        headerFooterManager.updateHeader(rootView, markInfo);
        headerFooterManager.updateFooter(rootView, markInfo);
    }

    /**
     * 根据type创建需要的PageView
     *
     * @param pageType
     * @return
     */
    public AbstractPageView createViewOfType(int pageType) {
        return viewProvider.getPageView(pageType);
    }

    public boolean isScrollPagination() {
        // A null strategy counts as paged mode.
        return (paginateStrategy != null
                && paginateStrategy.getType() == 2);
    }

    public void recyclePageView(AbstractPageView pageView) {
        // The view's class gives the pool bucket. Views beyond the bucket's limit are not kept.
        int type = viewProvider.getPageViewType(pageView.getClass());
        scrapCache.recycleView(type, pageView);
    }


    public void registerPageViewCreator(PageViewFactory creator) {
        viewProvider.setPageViewCreator(creator);
    }

    public void registerHeaderAndFooterCreator(HeaderFooterFactory headerAndFooterCreator) {
        headerFooterManager.setFactory(headerAndFooterCreator);
        // In scroll mode the header and footer are bound once to the ReadView's root with a null
        // mark, not per page view.
        if (isScrollPagination() && readView != null) {
            bindHeaderAndFooter(readView.getRootView(), null);
        }
    }
}

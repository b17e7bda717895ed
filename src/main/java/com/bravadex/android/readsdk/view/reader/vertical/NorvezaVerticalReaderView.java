/*
 * Shows reader pages as a vertically scrolling RecyclerView, where each item view that is an
 * AbstractPageView stands for one page. bindReader builds a VerticalChapterIndex that maps flat
 * item positions to chapter and page pairs, and the adapter fills a page only when its view
 * attaches to the window. Scroll callbacks pick the page nearest the top and record it with the
 * ReadController as a completed turn. Content tasks run on a single worker thread, and a finished
 * PageMarkTask posts a redraw of the matching page back to the UI thread. Most methods use state
 * created in bindReader, so bindReader must be called first.
 */
package com.bravadex.android.readsdk.view.reader.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.readsdk.R;
import com.bravadex.android.readsdk.api.PageTurnNotifier;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.extension.Renderer;
import com.bravadex.android.readsdk.extension.anim.AutoTurnAnimation;
import com.bravadex.android.readsdk.extension.animation.PageAnimation;
import com.bravadex.android.readsdk.extension.highlight.Drawer;

import com.bravadex.android.readsdk.page.PageMarkTask;
import com.bravadex.android.readsdk.page.drawer.ClearBackgroundDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.EmptyGestureListener;
import com.bravadex.android.readsdk.view.GestureHandler;
import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.android.readsdk.view.gl.LayerSet;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;
import com.bravadex.android.readsdk.view.reader.page.ReadPageView;
import com.bravadex.android.readsdk.view.resize.ResizeController;
import com.bravadex.android.readsdk.view.resize.ResizeHandler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

public class NorvezaVerticalReaderView extends RecyclerView implements ReadView, ChapterChangeListener {
    /**
     * getTurnType does not read this field; it returns a fixed value.
     */
    public int turnType = 1;
    private Reader mReader;
    private ReadController readController;
    private ResizeController resizeController;
    private AutoTurnController autoTurnController;
    private GestureHandler gestureHandler;

    protected int viewWidth, viewHeight;
    private int pageWidth, pageHeight;

    private LayerSet layerSet;

    /**
     * Set in bindReader to the platform's scaled minimum fling velocity.
     */
    private int maxVelocity;
    /**
     * Always this view itself, assigned in initView, so calls through it act on this RecyclerView.
     */
    private RecyclerView recyclerView;
    private TextView hintView;
    protected Paint mPaint;
    /**
     * One worker thread, so content tasks run one at a time in submission order. onDestroy shuts
     * it down, and after that updateContent runs tasks on the caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(Integer.MAX_VALUE);
    /**
     * The newest pending redraw for a marked page. RunnableWrapper removes the pending one before
     * posting a new one, so at most one waits on the UI queue.
     */
    public ScrollToMarkTask scrollToMarkTask;
    /**
     * Created in bindReader. scrollToCurrentPage and onPageCountChanged use it without a null
     * check.
     */
    private PageAdapter pageAdapter;
    /**
     * Maps between flat item positions and chapter and page pairs. It is created in bindReader and
     * read by the adapter, the scroll helpers and setReaderListener.
     */
    private VerticalChapterIndex verticalChapterIndex;

    /**
     * Null until bindReader, so both size dispatch methods check it before looping.
     */
    private List<Extension> extensions;

    public NorvezaVerticalReaderView(Context context) {
        super(context);
        initView(context);
    }

    public NorvezaVerticalReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NorvezaVerticalReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared setup for all three constructors. It runs before any reader is bound, so it only
     * builds the view-side helpers and the layout manager.
     */
    public void initView(Context context) {
        mPaint = new Paint();
        mPaint.setTextSize(88);
        mPaint.setColor(Color.YELLOW);
        gestureHandler = new GestureHandler(context);
        layerSet = new LayerSet();
        recyclerView = this;
        // A null item animator turns off RecyclerView's default item animations, so
        // notifyDataSetChanged in onPageCountChanged swaps pages without fades.
        setItemAnimator(null);
        recyclerView.findFocus();
        recyclerView.setFocusable(true);
        recyclerView.requestFocus();
        hintView = new TextView(context);
        hintView.setTextSize(18);
        setBackgroundColor(Color.TRANSPARENT);
        // A LinearLayoutManager built from a context alone is vertical, which gives the
        // top-to-bottom page list.
        LinearLayoutManager manager = new PrefetchLayoutManager(getContext());
        manager.setItemPrefetchEnabled(true);
        manager.setInitialPrefetchItemCount(5);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Optional hook. It runs after binding, after each scroll to the current page and after each
     * completed turn.
     */
    private void invokeCheckFooterAndHeader() {
        if (checkFooterAndHeaderCallback != null) {
            checkFooterAndHeaderCallback.checkFooterAndHeader();
        }
    }

    /**
     * Picks the page that counts as current after a scroll. The last visible item wins if its top
     * lies from 0 to 30% of the view height. Otherwise the first visible item is used. With
     * viewHeight 2000, a last item whose top is 500 (not above 600) is chosen, but one at 900
     * falls back to the first visible item.
     */
    private void checkTurnComplete() {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View view = manager.findViewByPosition(manager.findLastVisibleItemPosition());
        if (view != null) {
            int top = view.getTop();
            // A negative top means the item starts above the view. Before a size is known,
            // viewHeight is 0, so only a top of exactly 0 passes.
            if (top > viewHeight * 0.3 || top < 0) {
                view = null;
            }
        }
        if (view == null) {
            view = manager.findViewByPosition(manager.findFirstVisibleItemPosition());
            if (view == null) {
                return;
            }
        }

        // A visible item that is not a page view gives no turn.
        if (!(view instanceof AbstractPageView)) {
            return;
        }

        AbstractPageView pageView = (AbstractPageView) view;
        final MarkInfo turnInfo = pageView.getMarkInfo();
        setTurnComplete(turnInfo);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first sizing, from 0 by 0, reaches handleSizeChanged through this path. Later
        // size changes are not forwarded here.
        if (oldw == 0 && oldh == 0) {
            handleSizeChanged(w, h);
        }
    }

    /**
     * Stores the view size. Once bindReader has created the resize controller, it lets that
     * controller report the real size to extension listeners and the page size to renderers.
     * Before then only the fields change.
     */
    public void handleSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (resizeController != null) {
            resizeController.requestResize(width, height, new ResizeController.ResizeCallback() {
                @Override
                public void onSizeChanged() {
                    dispatchSizeChanged(width, height);
                }

                @Override
                public void onPageSizeSet(int pageWidth, int pageHeight) {
                    applyPageSize(pageWidth, pageHeight);
                }
            });
        }
    }

    /**
     * Stores the page size that createHolder gives each new item as its layout params. It also
     * passes the size to every extension renderer that exists.
     */
    private void applyPageSize(int pageWidth, int pageHeight) {
        this.pageHeight = pageHeight;
        this.pageWidth = pageWidth;
        if (extensions != null) {
            for (Extension extension : extensions) {
                Renderer renderer = extension.getRenderer();
                if (renderer != null) {
                    renderer.onSizeChanged(pageWidth, pageHeight);
                }
            }
        }
    }

    /**
     * Passes the real view size, rather than the page size, to each extension listener that is
     * present.
     */
    private void dispatchSizeChanged(int realWidth, int realHeight) {
        if (extensions == null) {
            return;
        }
        for (Extension extension : extensions) {
            ExtensionListener listener = extension.getListener();
            if (listener != null) {
                listener.onSizeChanged(realWidth, realHeight);
            }
        }
    }

    @Override
    public void bindReader(final Reader reader, ReadController readController
            , List<Extension> extensions, List<Drawer> layers) {
        this.readController = readController;
        this.mReader = reader;
        // Until the resize controller reports a page size, pages use a portrait size with the
        // screen's short side as width and its long side as height. For example, a 1080 by 2340
        // screen gives 1080 wide by 2340 tall.
        applyPageSize(SdkUtils.getScreenShortSide(mReader.getContext())
                , SdkUtils.getScreenLongSide(mReader.getContext()));
        // The index must exist before the adapter is attached, because getItemCount and the
        // view-type lookup read it.
        verticalChapterIndex = new VerticalChapterIndex(this.readController, reader, this);
        resizeController = new ResizeController(mReader);
        maxVelocity = ViewConfiguration.get(mReader.getContext()).getScaledMinimumFlingVelocity();
        this.extensions = extensions;
        // The same extension list is shared with the layer set and the gesture handler.
        layerSet.setLayers(this.extensions);
        gestureHandler.setExtensions(this.extensions);
        pageAdapter = new PageAdapter();
        // Attaches the new adapter and jumps to the chapter cache's current page.
        scrollToCurrentPage();
        recyclerView.addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only vertical movement can change the current page. Zero-dy callbacks, such as
                // those RecyclerView sends after layout, are skipped.
                if (dy != 0) {
                    checkTurnComplete();
                }
            }
        });
        invokeCheckFooterAndHeader();
    }

    /**
     * Turns the chapter cache's chapter and page into a flat item position and scrolls there. The
     * adapter is set only once, on the first call.
     */
    public void scrollToCurrentPage() {
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(pageAdapter);
        }
        int chapterIndex = readController.getChapterCache().getChapterIndex();
        int pageIndex = readController.getChapterCache().getPageIndex();
        int itemPos = verticalChapterIndex.getOffsetOfChapter(chapterIndex, pageIndex);
        recyclerView.scrollToPosition(itemPos);
        invokeCheckFooterAndHeader();
    }

    @Override
    public void setResizeScreenHandler(ResizeHandler resizeScreenHandler) {

    }

    @Override
    public void onResume() {
        // Only an active auto-turn has anything to resume or pause.
        if (autoTurnController == null) {
            return;
        }
        autoTurnController.resume();
    }

    @Override
    public void onPause() {
        if (autoTurnController == null) {
            return;
        }
        autoTurnController.pause();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {

    }

    /**
     * executor.shutdown lets queued tasks finish but rejects new ones, and updateContent catches
     * that rejection.
     */
    @Override
    public void onDestroy() {
        if (resizeController != null) {
            resizeController.onDestroy();
        }
        if (verticalChapterIndex != null) {
            verticalChapterIndex.destroy();
        }
        executor.shutdown();
    }

    @Override
    public void invalidateView() {

    }

    @Override
    public boolean isCreated() {
        return false;
    }

    @Override
    public void setReaderListener(MarkInfo markInfo) {
        // Scrolls to the given chapter and page. A negative offset from the index is ignored, so
        // the list stays where it is.
        int currentPosition = verticalChapterIndex.getOffsetOfChapter(markInfo.getChapterIndex(), markInfo.getPageIndex());
        if (currentPosition >= 0) {
            recyclerView.scrollToPosition(currentPosition);
        }
    }

    @Override
    public void updateContent(Runnable task) {
        if (task == null) {
            return;
        }
        // The single-thread executor runs content tasks one at a time, in submission order, off
        // the UI thread. A null task is dropped. A task that reaches this view after onDestroy
        // has shut the executor down (a reader thread may still hold the view while the turn
        // style switches) runs on the calling thread instead.
        try {
            executor.execute(new RunnableWrapper(task));
        } catch (RejectedExecutionException e) {
            // This path skips RunnableWrapper, so a PageMarkTask run here posts no
            // ScrollToMarkTask.
            task.run();
        }
    }

    @Override
    public void onChaptersChanged() {
        // A changed chapter set can shift every position, so the list is re-aligned to the cache's
        // current page.
        scrollToCurrentPage();
    }

    @Override
    public void onPageCountChanged() {
        // Item count and positions may both have moved, so the whole list rebinds before the
        // visibility check.
        pageAdapter.notifyDataSetChanged();
        scrollToCurrentIfHidden();
    }

    private void scrollToCurrentIfHidden() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        int chapterIndex = readController.getChapterCache().getChapterIndex();
        int pageIndex = readController.getChapterCache().getPageIndex();
        int itemPos = verticalChapterIndex.getOffsetOfChapter(chapterIndex, pageIndex);
        // The list scrolls only when the current item is off screen. With items 10 to 12 visible,
        // position 15 scrolls but 11 does not. With no children both bounds are -1, so any
        // non-negative position scrolls.
        if (itemPos < firstVisible || itemPos > lastVisible) {
            recyclerView.scrollToPosition(itemPos);
        }
    }

    @Override
    public boolean isPageTurning() {
        return false;
    }

    @Override
    public void onPageShown(AbstractPageView pageView) {

    }

    @Override
    public void onPageHidden(AbstractPageView pageView) {

    }

    @Override
    public void onPageUpdated(AbstractPageView pageView) {

    }

    @Override
    public int turnNextPage(MotionEvent e) {
        return 0;
    }

    @Override
    public int turnPrevPage(MotionEvent e) {
        return 0;
    }

    @Override
    public void setTurnType(int turnType) {

    }

    @Override
    public int getTurnType() {
        // A fixed 5, whatever setTurnType or the turnType field holds.
        return 5;
    }

    @Override
    public ViewGroup getReaderView() {
        return this;
    }

    @Override
    public ViewGroup getRootView() {
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture handler sees every event first, but its result is ignored. super still
        // dispatches, so the RecyclerView keeps scrolling normally.
        gestureHandler.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public AutoTurnAnimation startAutoTurn() {
        // Each call builds and starts a new controller on this view and returns null. While a
        // controller exists, isAutoTurn is true and the auto-turn methods forward to it.
        autoTurnController = new AutoTurnController();
        autoTurnController.start(mReader, recyclerView);
        return null;
    }

    @Override
    public void updateParams(final ReaderParams readerParams) {
        // Before bindReader there is no reader, and the call is ignored.
        if (mReader == null) {
            return;
        }
        // Only a ClearBackgroundDrawer applies the new background to this view. Visible pages are
        // redrawn in every case.
        PageDrawer pageDrawer = mReader.getPaginateStrategy();
        if (pageDrawer instanceof ClearBackgroundDrawer) {
            pageDrawer.applyBackground(this, readerParams);
        }
        refreshVisiblePages();
    }

    /**
     * Redraws every visible page view. postInvalidate schedules the redraw on the UI thread, so a
     * worker thread can call this too. With no children the positions are -1 and nothing happens.
     */
    public void refreshVisiblePages() {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = manager.findFirstVisibleItemPosition();
        int lastVisible = manager.findLastVisibleItemPosition();
        if (firstVisible < 0 || lastVisible < 0) {
            return;
        }
        for (int i = firstVisible; i <= lastVisible; i++) {
            View view = manager.findViewByPosition(i);
            // Each visible item view is itself the page view.
            View child = view;
            if (!(child instanceof AbstractPageView)) {
                continue;
            }
            AbstractPageView abstractPageView = (AbstractPageView) child;
            child.postInvalidate();
        }
    }

    @Override
    public void exitAutoTurn() {
        if (autoTurnController == null) {
            return;
        }
        // Clearing the controller makes isAutoTurn false and turns the other auto-turn methods
        // back into no-ops.
        autoTurnController.exitAutoTurn();
        autoTurnController = null;
    }

    @Override
    public void setAutoTurnCallback(PageAnimation callback) {
        // Calls made before startAutoTurn are dropped, not stored for later.
        if (autoTurnController == null) {
            return;
        }
        autoTurnController.setAutoTurnCallback(callback);
    }

    @Override
    public void setAutoTurnSpeed(float speed) {
        if (autoTurnController == null) {
            return;
        }
        autoTurnController.setAutoTurnSpeed(speed);
    }

    @Override
    public void resumeAutoTurn() {
        if (autoTurnController == null) {
            return;
        }
        autoTurnController.resume();
    }

    @Override
    public void pauseAutoTurn() {
        if (autoTurnController == null) {
            return;
        }
        autoTurnController.pause();
    }

    @Override
    public EmptyGestureListener getReaderClickStrategy() {
        return clickListener;
    }

    @Override
    public boolean isAutoTurn() {
        return autoTurnController != null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * Records a turn only when the page differs from the chapter cache's current one, so repeated
     * scroll callbacks on the same page do nothing. The direction code comes from comparing
     * chapter first, then page. With current (3, 4), next (4, 0) gives 2, (2, 9) gives 6, (3, 6)
     * gives 1 and (3, 2) gives 5.
     */
    protected void setTurnComplete(MarkInfo nextInfo) {
        if (nextInfo == null) {
            return;
        }
        final MarkInfo currentInfo = readController.getChapterCache().getMarkInfo();
        final int currentChapter = currentInfo.getChapterIndex();
        final int currentPage = currentInfo.getPageIndex();
        final int nextChapter = nextInfo.getChapterIndex();
        final int nextPage = nextInfo.getPageIndex();
        if (currentChapter != nextChapter || currentPage != nextPage) {
            int direction;
            if (nextChapter < currentChapter) {
                direction = 6;
            } else if (nextChapter > currentChapter) {
                direction = 2;
            } else if (nextPage > currentPage) {
                direction = 1;
            } else {
                // Reached only for the same chapter with an earlier page, since the equal case was
                // excluded above.
                direction = 5;
            }
            // Rebuilds the mark with the chosen direction and keeps the page type of the shown
            // page. It is then announced, marked for refresh and followed by the footer and header
            // check.
            MarkInfo turnInfo = MarkInfo.forPageWithType(nextChapter, nextPage, direction, nextInfo.getPageType());
            notifyTurnDirection(turnInfo);
            readController.setPageNeedsRefresh(turnInfo, true);
            invokeCheckFooterAndHeader();
        }
    }

    private void notifyTurnDirection(MarkInfo markInfo) {
        // With no notifier nothing is announced. A mark that is neither a vertical nor a
        // horizontal turn is also not announced.
        PageTurnNotifier pageTurnNotifier = mReader.getCallbackManager();
        if (pageTurnNotifier == null) {
            return;
        }
        if (markInfo.isVerticalTurn()) {
            pageTurnNotifier.notifyPrevPageTurn(true);
        } else if (markInfo.isHorizontalTurn()) {
            pageTurnNotifier.notifyNextPageTurn(true);
        }
    }

    /**
     * Finds the page that should receive a touch. When exactly one item is visible, it is returned
     * without any hit test. Negative positions, meaning no children, give null.
     */
    public AbstractPageView findPageViewAt(MotionEvent e) {
        if (recyclerView == null || e == null) {
            return null;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return null;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
        // 如果只能同事看到一页
        if (firstVisible == lastVisible && firstVisible >= 0) {
            View view = linearLayoutManager.findViewByPosition(firstVisible);
            if (view instanceof AbstractPageView) {
                return (AbstractPageView) view;
            }
        }
        // When several pages are visible, the event goes to the first page whose rectangle
        // within this view contains it. The result is null if none does.
        if (firstVisible != lastVisible && firstVisible >= 0 && lastVisible >= 0) {
            for (int i = firstVisible; i <= lastVisible; i++) {
                View view = linearLayoutManager.findViewByPosition(i);
                if (!(view instanceof AbstractPageView)) {
                    continue;
                }
                Rect globalVisibleRect = new Rect();
                // getHitRect gives the child's bounds in this view's coordinates, which match the
                // event's getX and getY as this view receives them.
                view.getHitRect(globalVisibleRect);
                if (isEventInRect(e, globalVisibleRect)) {
                    return (AbstractPageView) view;
                }
            }
        }
        return null;
    }

    /**
     * All four edges count as inside, unlike Rect.contains, which excludes right and bottom. So
     * with pages spanning 0 to 1000 and 1000 to 2000, y = 1000 hits the first page in the loop.
     */
    private boolean isEventInRect(MotionEvent event, Rect rect) {
        float x = event.getX();
        float y = event.getY();
        if (x >= rect.left && x <= rect.right
                && y >= rect.top && y <= rect.bottom) return true;
        return false;
    }

    @Override
    public void scrollToPosition(int position) {
        // scrollToPositionWithOffset(position, 0) puts the item's top flush with the view's top.
        // Plain scrollToPosition only makes the item visible somewhere.
        super.scrollToPosition(position);
        RecyclerView.LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Lets the host recheck its header and footer after binding, re-alignment and each turn.
     */
    public interface CheckFooterAndHeaderCallback {
        void checkFooterAndHeader();
    }

    private CheckFooterAndHeaderCallback checkFooterAndHeaderCallback;

    public void setCheckFooterAndHeaderCallback(CheckFooterAndHeaderCallback checkFooterAndHeaderCallback) {
        this.checkFooterAndHeaderCallback = checkFooterAndHeaderCallback;
    }

    /**
     * Serves one item per flat page position. Page content is filled in attachHolder, not at bind
     * time, so each reattached view is rebuilt.
     */
    private class PageAdapter extends RecyclerView.Adapter {

        /**
         * Nothing reassigns these two fields, so createPage always receives -1 for both.
         */
        private int prevChapter = -1;
        private int prevPage = -1;
        /**
         * Rewritten by updateDirection on every attach. It is -1, 0 or 1 relative to the current
         * page.
         */
        private int direction = 0;

        public PageAdapter() {
        }

        @Override
        public int getItemCount() {
            return verticalChapterIndex.getItemCount();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is whatever the index returns for the located chapter and page.
            // createHolder then passes it to the page layer to build a matching view.
            int[] idx = verticalChapterIndex.locatePage(position);
            int chapterIndex = idx[0];
            int pageIndex = idx[1];
            return verticalChapterIndex.getPageIndex(chapterIndex, pageIndex);
        }

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Every page view gets the same id and the page size known at creation time. Holders built
         * earlier keep their old size if applyPageSize runs again.
         */
        public PageViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = readController.getPageLayer().createViewOfType(viewType);
            view.setId(R.id.scroll_page_view);
            view.setLayoutParams(new LayoutParams(pageWidth, pageHeight));
            return new PageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((PageViewHolder) holder, position);
        }

        public void bindHolder(@NonNull PageViewHolder holder, int position) {
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            detachHolder((PageViewHolder) holder);
        }

        /**
         * A page leaving the window is hidden and destroyed. attachHolder resumes and refills it,
         * so a recycled view is set up again on each attach.
         */
        public void detachHolder(PageViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            View view = holder.itemView;
            if (!(view instanceof AbstractPageView)) {
                return;
            }
            AbstractPageView abstractPageView = (AbstractPageView) view;
            abstractPageView.onPageHide();
            abstractPageView.onDestroy();
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            attachHolder((PageViewHolder) holder);
        }

        /**
         * Locates the chapter and page for the holder, sets the direction against the current page
         * and asks the index for page data. A null result leaves the view without a mark or
         * bitmap.
         */
        public void attachHolder(PageViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            long startTime = System.currentTimeMillis();
            View view = holder.itemView;
            if (!(view instanceof AbstractPageView)) {
                return;
            }
            AbstractPageView abstractPageView = (AbstractPageView) view;

            int targetPosition = holder.getAdapterPosition();
            int[] idx = verticalChapterIndex.locatePage(targetPosition);
            int chapterIndex = idx[0];
            int pageIndex = idx[1];
            updateDirection(chapterIndex, pageIndex);
            com.bravadex.android.readsdk.page.PageViewHolder pageData = verticalChapterIndex.createPage(prevChapter, prevPage
                    , chapterIndex, pageIndex, direction);
            if (pageData == null) {
                return;
            }
            MarkInfo markInfo = pageData.getMarkInfo();
            // The view is attached to its mark before onResume and drawPageView, which run in that
            // order.
            if (abstractPageView instanceof AbstractPageView) {
                abstractPageView.attachMarkInfo(markInfo);
                abstractPageView.onResume();
                abstractPageView.drawPageView();
            }
            // Only ReadPageView items take the page bitmap.
            if (view instanceof ReadPageView) {
                ((ReadPageView) view).attachBitmap(pageData.getBitmap());
            }
        }

        /**
         * Sets direction relative to the chapter cache. With current (2, 5), item (2, 7) gives 1,
         * (1, 9) gives -1 and (2, 5) gives 0. When the cache holds -1 and -1, it is always 0.
         */
        private void updateDirection(int chapterIndex, int pageIndex) {
            final int curChapter = readController.getChapterCache().getChapterIndex();
            final int curPage = readController.getChapterCache().getPageIndex();
            if (curChapter == -1 && curPage == -1) {
                direction = 0;
            } else if (chapterIndex < curChapter) {
                direction = -1;
            } else if (chapterIndex > curChapter) {
                direction = 1;
            } else if (pageIndex == curPage) {
                direction = 0;
            } else {
                direction = pageIndex > curPage ? 1 : -1;
            }
        }
    }

    /**
     * Plain holder; all page state lives in the item view itself.
     */
    public static class PageViewHolder extends RecyclerView.ViewHolder {

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Runs a content task on the worker thread. After a PageMarkTask finishes, it posts a redraw
     * of that mark's page to the UI thread and drops any earlier pending one.
     */
    private class RunnableWrapper implements Runnable {
        private final Runnable task;

        public RunnableWrapper(Runnable runnable) {
            task = runnable;
        }

        @Override
        public void run() {
            if (task != null) {
                task.run();

                if (task instanceof PageMarkTask) {
                    PageMarkTask pageMarkTask = (PageMarkTask) task;
                    if (scrollToMarkTask != null) {
                        removeCallbacks(scrollToMarkTask);
                    }
                    scrollToMarkTask = new ScrollToMarkTask(pageMarkTask.getMarkInfo());
                    post(scrollToMarkTask);
                }
            }
        }
    }

    /**
     * Runs on the UI thread and redraws the visible ReadPageView whose mark is at the same
     * location. If that page has no bitmap yet, it gets the current page canvas's bitmap first.
     */
    private class ScrollToMarkTask implements Runnable {
        private MarkInfo mMarkInfo;

        public ScrollToMarkTask(MarkInfo markInfo) {
            mMarkInfo = markInfo;
        }

        @Override
        public void run() {
            if (mMarkInfo == null) {
                return;
            }
            // 绘制
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisible = manager.findFirstVisibleItemPosition();
            int lastVisible = manager.findLastVisibleItemPosition();
            // No visible children means nothing to redraw; the mark is not kept for later.
            if (firstVisible < 0 || lastVisible < 0) {
                return;
            }
            for (int i = firstVisible; i <= lastVisible; i++) {
                View view = manager.findViewByPosition(i);
                // Each item view is itself the page view.
                View child = view;
                if (!(child instanceof ReadPageView)) {
                    continue;
                }
                ReadPageView abstractPageView = (ReadPageView) child;
                MarkInfo targetMark = abstractPageView.getMarkInfo();
                if (!mMarkInfo.isSameLocation(targetMark)) {
                    continue;
                }
                if (abstractPageView.getBitmap() == null) {
                    abstractPageView.attachBitmap(readController.getCurrentPageCanvas().getBitmap());
                }
                child.postInvalidate();
            }

        }

    }

    /**
     * Sends each gesture to the page view under the event. Scroll and fling use the down event, so
     * the whole gesture goes to the page where it started. A miss returns false.
     */
    public EmptyGestureListener clickListener = new EmptyGestureListener() {

        @Override
        public boolean notifyDown(MotionEvent ev) {
            AbstractPageView pageView = findPageViewAt(ev);
            return pageView != null && pageView.notifyDown(ev);

        }

        @Override
        public boolean onDown(MotionEvent ev) {
            AbstractPageView pageView = findPageViewAt(ev);
            return pageView != null && pageView.onDown(ev);
        }

        @Override
        public boolean onUp(MotionEvent ev) {
            AbstractPageView pageView = findPageViewAt(ev);
            return pageView != null && pageView.onUp(ev);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            AbstractPageView pageView = findPageViewAt(ev);
            return pageView != null && pageView.onSingleTapUp(ev);
        }

        @Override
        public boolean onScroll(MotionEvent down, MotionEvent ev, float distanceX, float distanceY) {
            AbstractPageView pageView = findPageViewAt(down);
            return pageView != null && pageView.onScroll(down, ev, distanceX, distanceY);
        }

        @Override
        public boolean isReleaseOnScroll(MotionEvent down, MotionEvent ev, float velocityX, float velocityY) {
            AbstractPageView pageView = findPageViewAt(down);
            return pageView != null && pageView.isReleaseOnScroll(down, ev, velocityX, velocityY);
        }

        @Override
        public boolean onFling(MotionEvent down, MotionEvent ev, float velocityX, float velocityY) {
            AbstractPageView pageView = findPageViewAt(down);
            return pageView != null && pageView.onFling(down, ev, velocityX, velocityY);
        }

        @Override
        public boolean isReleaseOnFling(MotionEvent down, MotionEvent ev, float velocityX, float velocityY) {
            AbstractPageView pageView = findPageViewAt(down);
            return pageView != null && pageView.isReleaseOnFling(down, ev, velocityX, velocityY);
        }

        @Override
        public boolean onLongPress(MotionEvent ev) {
            // A long press is reported to the page through notifyDown.
            AbstractPageView pageView = findPageViewAt(ev);
            return pageView != null && pageView.notifyDown(ev);
        }

        @Override
        public void onCancel(MotionEvent ev) {
            AbstractPageView pageView = findPageViewAt(ev);
            if (pageView != null) {
                pageView.onCancel(ev);
            }
        }

        @Override
        public void notifyEnd(MotionEvent e) {
            AbstractPageView pageView = findPageViewAt(e);
            if (pageView != null) {
                pageView.notifyEnd(e);
            }
        }


    };

    private ScrollToEdgeListener scrollToEdgeListener = new ScrollToEdgeListener() {
    };

    /**
     * Acts as a default vertical LinearLayoutManager; each override only delegates to the
     * superclass.
     */
    private class PrefetchLayoutManager extends LinearLayoutManager {
        public PrefetchLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void scrollToPosition(int position) {
            super.scrollToPosition(position);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            long startTime = System.currentTimeMillis();
            super.onLayoutChildren(recycler, state);
        }

        @Override
        protected int getExtraLayoutSpace(RecyclerView.State state) {
            return super.getExtraLayoutSpace(state);
        }
    }

}

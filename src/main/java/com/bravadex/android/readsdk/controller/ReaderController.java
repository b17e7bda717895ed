/*
 * Drives a paged reader: it ties a chapter engine (ReadEngineFacade), a per-book chapter and
 * position cache (ChapterCache), an on-screen page loader (PageLoader) and a view (ReadView)
 * together, and turns page-turn, jump and refresh requests into draw calls plus background
 * pagination. Chapter loading runs as PaginateTask subclasses on a single "Reader Paginate
 * Thread", where starting a new task cancels the previous one, while neighbour pages are
 * pre-paginated as JumpPaginateTasks on a separate cache executor. Listener callbacks and
 * onPageContentChanged are posted to the main looper. setupReader must run before any page or book
 * call, and calls routed through `controller` go to this object unless setController replaced it.
 */
package com.bravadex.android.readsdk.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.bravadex.android.readsdk.api.OperationCallback;
import com.bravadex.android.readsdk.api.PageTurnNotifier;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.OnlineInfo;
import com.bravadex.android.readsdk.bean.CipherParams;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.bean.PositionInfo;
import com.bravadex.android.readsdk.bean.SentenceInfo;
import com.bravadex.android.readsdk.fetch.ResourceCache;
import com.bravadex.android.readsdk.engine.ChapterRequest;
import com.bravadex.android.readsdk.engine.ReadEngineFacade;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.extension.image.FileImageLoader;
import com.bravadex.android.readsdk.page.PageLoader;
import com.bravadex.android.readsdk.page.PageState;
import com.bravadex.android.readsdk.page.PageViewFactory;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.util.ThreadPools;
import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.android.readsdk.view.reader.headerfooter.HeaderFooterFactory;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ReaderController implements ReadController {

  /**
   * Engine that builds ChapterInfo, bookmarks, positions and text for the cached book; every
   * lookup passes chapterManager as its context.
   */
  protected ReadEngineFacade chapterLoader;
  private List<Extension> layers;
  /**
   * Receives turn, rollback, content and chapter notifications; it is used without a null check,
   * so it must be set before pages are turned or refreshed.
   */
  protected PageTurnNotifier callbackManager;
  /**
   * Runs openBook and PaginateTasks one at a time; it is set to null in onDestroy, which turns
   * later openBook and startTask calls into no-ops.
   */
  private ExecutorService paginateExecutor = ThreadPools.newExecutor("Reader Paginate Thread");
  /**
   * Runs neighbour-page JumpPaginateTasks apart from the main paginate queue, so preloading never
   * delays the task for the page being shown.
   */
  private ExecutorService cachePaginateExecutor = ThreadPools.newExecutor("Cache Paginate Thread");
  /**
   * Task most recently handed to startTask, guarded by this object's lock; isChapterLoading reads
   * it to tell whether a chapter is already being loaded.
   */
  private PaginateTask currentTask;
  private ChapterCache chapterManager;
  /**
   * Stays null when setupReader gets no ReadView, which is why every page-related method checks it
   * before use.
   */
  private PageLoader pageManager;
  private ReadView readerView;
  /**
   * Target of drawing, loading and counting calls made by this class and its tasks; it defaults to
   * this and can be replaced through setController.
   */
  private ReadController controller = this;
  protected ResourceCache engine;
  /**
   * Holds the pageType argument of the most recent obtainPageCanvas call.
   */
  private int lastPageIndex = 0;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Queues the runnable on the main looper, so listener work happens on the UI thread even when it
   * is triggered from a paginate thread.
   */
  protected void post(Runnable runnable) {
    mainHandler.post(runnable);
  }

  @Override
  public ChapterCache getChapterCache() {
    return chapterManager;
  }

  @Override
  public PageLoader getPageLayer() {
    return pageManager;
  }

  @Override
  public ReadController getSecondaryController() {
    return controller;
  }

  /**
   * Replacing the controller after setupReader does not affect the ChapterCache, because that
   * cache received the old controller when it was built.
   */
  @Override
  public void setController(ReadController controller) {
    this.controller = controller;
  }

  @Override
  public void setPosition(ResourceCache engine) {
    // Ignored until a view is attached; the previous cache is destroyed before it is replaced, so
    // two caches are never live at once.
    if (readerView == null) return;
    if (this.engine != null) {
      this.engine.onDestroy();
    }
    this.engine = engine;
  }

  @Override
  public ResourceCache getLayoutConfig() {
    return engine;
  }

  @Override
  public void setPageTurnNotifier(PageTurnNotifier callbackManager) {
    this.callbackManager = callbackManager;
  }

  /**
   * True only when the page loader's paginate strategy reports type 2; several refresh and preload
   * paths below branch on this value.
   */
  @Override public boolean isBookOpened() {
    if(pageManager == null){
      return false;
    }
    PageDrawer paginateStrategy = pageManager.getPaginateStrategy();
    return paginateStrategy != null && paginateStrategy.getType() == 2;
  }

  @Override
  public void setPosition(PageDrawer paginateStrategy) {
    if (pageManager != null) {
      pageManager.setPosition(paginateStrategy);
    }
  }

  /**
   * Registers this object as the reader's paginate-strategy observer, then builds the chapter
   * cache from the current `controller`, so any setController call has to come first to take
   * effect there.
   */
  @Override
  public void setupReader(Reader reader, List<Extension> layers,
                         ReadEngineFacade chapterLoader, ReadView readerView) {
    reader.registerPaginateStrategyObserver(this);
    this.layers = layers;
    this.chapterManager = new ChapterCache(controller);
    this.chapterLoader = chapterLoader;
    this.readerView = readerView;
    if (readerView != null) {
      // The page loader and a default ResourceCache are created only when a view exists; any
      // ResourceCache set earlier is kept.
      this.pageManager = new PageLoader(reader, layers, readerView);
      if (engine == null) {
        this.engine = new ResourceCache(reader, new FileImageLoader());
      }
    }
  }

  @Override
  public void openBook(Object book, Bookmark bookmark, CipherParams cipherParams,
                       OperationCallback callback) {
    // Null after onDestroy, in which case the request is dropped and the callback is never called.
    ExecutorService executor = paginateExecutor;
    if (executor == null) return;
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // Runs the blocking overload on the paginate thread; only a ReadSdkException is caught
          // and routed to onError, and both outcomes reach the callback through the main looper.
          openBook(book, bookmark, cipherParams);
          post(new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                callback.onSuccess();
              }
            }
          });
        } catch (final ReadSdkException exception) {
          exception.printStackTrace();
          post(new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                callback.onError(exception);
              }
            }
          });
        }
      }
    });
  }

  @Override
  public void onResume() {
    if (pageManager != null) {
      pageManager.onResume();
    }
  }

  @Override
  public void onPause() {
    if (pageManager != null) {
      pageManager.onPause();
    }
  }

  /**
   * Closes the book first, so the current task is cancelled and the book handle released while the
   * executors still exist.
   */
  @Override
  public void onDestroy() {
    closeBook();
    if (paginateExecutor != null) {
      // shutdownNow interrupts pagination that is still running, while the cache executor gets
      // shutdown, which lets queued preloads finish.
      paginateExecutor.shutdownNow();
      paginateExecutor = null;
    }
    if (cachePaginateExecutor != null) {
      cachePaginateExecutor.shutdown();
      cachePaginateExecutor = null;
    }
    if (pageManager != null) {
      pageManager.onDestroy();
    }
    if (engine != null) {
      engine.onDestroy();
    }
    chapterLoader.destroy();
    // Drops every runnable still queued on the main looper, so no success, error or
    // content-changed callback fires after destruction.
    mainHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public void closeBook() {
    cancelCurrentTask();
    if (pageManager != null) {
      pageManager.releasePages();
    }
    // Swaps the stored book handle for 0L and releases the previous handle through the engine
    // before the cached chapters are cleared.
    chapterLoader.releaseBook(chapterManager.replaceBookHandle(0L));
    chapterManager.clear();
    chapterManager.clear();
  }

  /**
   * Only sets the task's cancelled flag; a doLoad already running continues, but the flag stops
   * its notifyLoaded call and the page check that startTask would run afterwards.
   */
  private synchronized void cancelCurrentTask() {
    if (currentTask != null) {
      currentTask.cancel();
      currentTask = null;
    }
  }

  /**
   * Draws the page at once, with whatever is cached, so the canvas shows the mark right away, and
   * then starts a PreloadTask only when that chapter is neither cached nor already the target of
   * the current task.
   */
  @Override
  public void bindMarkInfo(final MarkInfo markInfo, PageViewHolder pageContent) {
    cancelCurrentTask();
    controller.drawMarkPage(markInfo, pageContent);
    if (!chapterManager.hasChapterInfo(markInfo.getChapterIndex()) &&
        !isChapterLoading(markInfo.getChapterIndex())) {
      PreloadTask task = new PreloadTask(controller, markInfo, pageContent);
      startTask(task);
    }
  }

  /**
   * Rebuilds the visible page from the cache's bookmark: it drops the rendered pages and the
   * stored mark, draws an interim page when the chapter is not cached, and lets a TurnPageTask
   * reload the chapters.
   */
  @Override
  public void setPageLocked(boolean refresh) {
    cancelCurrentTask();
    if (pageManager != null) {
      pageManager.releasePages();
    }
    MarkInfo markInfo = MarkInfo.forBookmark(controller, chapterManager.getBookmark());
    chapterManager.clearMarkInfo();
    PageViewHolder pageContent = getPageCanvasOf(markInfo);
    if (!chapterManager.hasChapterInfo(markInfo.getChapterIndex())) {
      controller.drawMarkPage(markInfo, pageContent);
    }
    // With refresh set, the task redraws the page even when its chapter is already cached.
    TurnPageTask task =
        new TurnPageTask(controller, markInfo, refresh, callbackManager);
    startTask(task);
  }

  @Override
  public ChapterInfo loadChapter(final MarkInfo markInfo, PageViewHolder pageContent) {
    return chapterLoader.getChapterInfo(getChapterCache(),
        new ChapterRequest(markInfo.getChapterIndex()));
  }

  @Override
  public ChapterInfo loadChapterInfo(int chapterIndex) {
    return chapterLoader.getChapterInfoByIndex(getChapterCache(), chapterIndex);
  }

  /**
   * Despite the parameter name, the value is a chapter index: the entry is removed from the
   * chapter cache and then handed to the engine's setCurrentChapter.
   */
  @Override
  public void setCurrentPageIndex(int pageIndex) {
    getChapterCache().removeChapterCache(pageIndex);
    chapterLoader.setCurrentChapter(getChapterCache(), pageIndex);
  }

  /**
   * Clears every cached chapter and passes each removed index through setCurrentPageIndex, so the
   * engine sees the same removals.
   */
  @Override
  public void invalidateLayout() {
    List<Integer> chapterIndexList = chapterManager.removeAllChapters();
    if (!chapterIndexList.isEmpty()) {
      for (int chapterIndex : chapterIndexList) {
        setCurrentPageIndex(chapterIndex);
      }
    }
  }

  @Override
  public boolean isLoading() {
    int chapterIndex = chapterManager.getChapterIndex();
    return isChapterLoading(chapterIndex);
  }

  /**
   * A chapter counts as loading only while it has no cached info and the current task targets it;
   * once the info is stored this returns false even if the task is still running.
   */
  public synchronized boolean isChapterLoading(int chapterIndex) {
    return !chapterManager.hasChapterInfo(chapterIndex) &&
        currentTask != null && currentTask.getChapterIndex() == chapterIndex;
  }

  @Override
  public PageViewHolder getCurrentPageCanvas() {
    if (pageManager != null) {
      return pageManager.getCurrentPage();
    }
    return null;
  }

  @Override
  public PageViewHolder getPageCanvasOf(MarkInfo markInfo) {
    if (pageManager != null) {
      return pageManager.loadCurrentPage(markInfo);
    }
    return null;
  }

  @Override
  public PageViewHolder getPrevPageCanvas() {
    if (pageManager != null) {
      return pageManager.getPrevPage();
    }
    return null;
  }

  public PageViewHolder getPrevPageByMark(MarkInfo markInfo) {
    if (pageManager != null) {
      return pageManager.loadPrevPage(markInfo);
    }
    return null;
  }

  @Override
  public PageViewHolder getNextPageCanvas() {
    if (pageManager != null) {
      return pageManager.getNextPage();
    }
    return null;
  }

  public PageViewHolder getNextPageByMark(MarkInfo markInfo) {
    if (pageManager != null) {
      return pageManager.loadNextPage(markInfo);
    }
    return null;
  }

  /**
   * Redraws the current page and, when those slots exist, the next page (more than 1 slot) and the
   * previous page (more than 2). In type-2 mode the next page is redrawn before the view is
   * invalidated; otherwise it is redrawn after.
   */
  @Override
  public void updateAllPageContent() {
    if (pageManager == null) return;
    boolean contentChanged = updatePage(getCurrentPageCanvas());
    int pageCount = pageManager.getPageCount();
    // contentChanged is true when at least one of these canvases carried a mark and was redrawn,
    // not when its content differs from before.
    if (isBookOpened()) {
      if (pageCount > 1) {
        contentChanged |= updatePage(getNextPageCanvas());
      }
      if (readerView != null && contentChanged) {
        readerView.invalidateView();
      }
    } else {
      if (readerView != null && contentChanged) {
        readerView.invalidateView();
      }
      if (pageCount > 1) {
        updatePage(getNextPageCanvas());
      }
    }
    if (pageCount > 2) {
      updatePage(getPrevPageCanvas());
    }
    if (contentChanged) {
      notifyPageChanged();
    }
  }

  /**
   * Without a view, listeners are notified on every call; with a view, only when a marked canvas
   * was redrawn.
   */
  @Override
  public void updatePageContent() {
    boolean contentChanged = updatePage(getCurrentPageCanvas());
    if (isBookOpened()) {
      contentChanged |= updatePage(getNextPageCanvas());
    }
    if (contentChanged || readerView == null) {
      if (readerView != null) {
        readerView.invalidateView();
      }
      notifyPageChanged();
    }
  }

  /**
   * Returns false for a missing canvas or a canvas with no mark, so empty slots are skipped
   * without drawing.
   */
  private boolean updatePage(PageViewHolder pageContent) {
    MarkInfo markInfo = pageContent == null ? null : pageContent.getMarkInfo();
    if (pageContent == null || markInfo == null) {
      return false;
    }
    controller.drawMarkPage(markInfo, pageContent);
    return true;
  }

  @Override
  public void updatePageContent(MarkInfo markInfo) {
    if (pageManager == null) return;
    PageViewHolder pageContent = pageManager.findPage(markInfo);
    if (pageContent != null) {
      refreshPage(markInfo, pageContent);
    }
  }

  /**
   * Redraws one canvas, and notifies listeners only when the mark matches the cache's current
   * chapter and page, so background preloads of neighbour pages stay silent.
   */
  @Override
  public void refreshPage(MarkInfo markInfo, PageViewHolder pageContent) {
    controller.drawMarkPage(markInfo, pageContent);
    if (readerView != null) {
      readerView.invalidateView();
    }
    int chapterIndex = chapterManager.getChapterIndex();
    int pageIndex = chapterManager.getPageIndex();
    if (chapterIndex == markInfo.getChapterIndex()
        && pageIndex == markInfo.getPageIndex()) {
      notifyPageChanged();
    }
  }

  /**
   * The callback manager is told on the calling thread, which may be a paginate thread;
   * onPageContentChanged is posted to the main looper.
   */
  private void notifyPageChanged() {
    MarkInfo markInfo = getChapterCache().getMarkInfo();
    callbackManager.notifyContentChanged(markInfo);
    post(new Runnable() {
      @Override
      public void run() {
        onPageContentChanged();
      }
    });
  }

  /**
   * Hook for subclasses, run on the main looper after notifyPageChanged and run directly on the
   * calling thread by updateMark and setBookmark.
   */
  protected void onPageContentChanged() {

  }

  /**
   * In type-2 mode the layer is drawn on both the current and the next canvas; in any other mode
   * only the current canvas is drawn, using the cache's current mark.
   */
  @Override
  public void updateSingleLayer(ExtensionListener listener) {
    if (isBookOpened()) {
      drawLayer(listener, getCurrentPageCanvas());
      drawLayer(listener, getNextPageCanvas());
    } else if (pageManager != null) {
      final MarkInfo markInfo = chapterManager.getMarkInfo();
      pageManager.drawLayer(listener, markInfo, getCurrentPageCanvas());
    }
  }

  private void drawLayer(ExtensionListener listener, PageViewHolder pageContent) {
    if (pageManager == null) return;
    MarkInfo markInfo = pageContent == null ? null : pageContent.getMarkInfo();
    if (pageContent == null || markInfo == null) {
      return;
    }
    pageManager.drawLayer(listener, markInfo, pageContent);
  }

  @Override
  public void updateSingleLayer(ExtensionListener listener, MarkInfo mark) {
    if (pageManager == null) return;
    PageViewHolder pageContent = pageManager.findPage(mark);
    if (pageContent != null) {
      pageManager.drawLayer(listener, mark, pageContent);
    }
  }

  @Override
  public void drawMarkPage(MarkInfo mark, PageViewHolder pageContent) {
    if (pageManager != null) {
      pageManager.requestDrawPage(mark, pageContent);
    }
  }

  @Override
  public void prepareMarkPage(MarkInfo mark, PageViewHolder pageContent) {
    if (pageManager != null) {
      pageManager.drawPage(mark, pageContent);
    }
  }

  /**
   * Despite its name, this returns true when the current chapter is not being loaded, and both
   * edge-mark getters use it as their gate.
   */
  private boolean isLastPageInChapter() {
    int pageIndex = chapterManager.getChapterIndex();
    return !isChapterLoading(pageIndex);

  }

  /**
   * While the current chapter is loading this returns a turn-type-9 mark; otherwise it computes
   * the mark of the next page and, for animated turns, binds that mark to the next canvas so the
   * page is drawn and its chapter loaded before the turn.
   */
  @Override
  public final MarkInfo getStartMarkInfo() {
    if (!isLastPageInChapter()) {
      return MarkInfo.forTurnType(9);
    }
    MarkInfo mark = nextPageMark(chapterManager.getChapterIndex(),
        chapterManager.getPageIndex());
    if (mark.isTurnAnimated()) {
      if (readerView != null) {
        PageViewHolder pageContent = getNextPageByMark(mark);
        if (pageContent != null && !pageContent.isMarkMatched(mark)) {
          cancelCurrentTask();
          bindMarkInfo(mark, pageContent);
        }
      } else {
        cancelCurrentTask();
        bindMarkInfo(mark, null);
      }
    }
    return mark;
  }

  /**
   * Returns the PageState type stored for that page in the chapter's sparse array, or 0 when the
   * chapter, its states or that page's entry is missing.
   */
  @Override
  public int getPageIndexAt(int chapterIndex, int oldPageIndex) {
    int pageCount = 0;
    ChapterInfo chapterInfo = chapterManager.getChapterInfo(chapterIndex);
    if (chapterInfo != null) {
      SparseArray<PageState> pageStateArray = chapterInfo.getPageStates();
      if (pageStateArray != null && pageStateArray.size() > 0) {
        PageState pageState = pageStateArray.get(oldPageIndex);
        if (pageState != null) {
          pageCount = pageState.getType();
        }
      }
    }
    return pageCount;
  }

  /**
   * Picks the canvas slot from the mark's turn direction, next for horizontal and previous for
   * vertical, and rebinds the mark when the chapter is not cached or the canvas shows another
   * mark.
   */
  @Override
  public PageViewHolder obtainPageCanvas(int width, int height, int chapterIndex,
                                         int pageIndex, int pageType) {
    MarkInfo mark = createMarkInfo(chapterIndex, pageIndex, pageType);
    PageViewHolder pageContent;
    if (mark.isHorizontalTurn()) {
      pageContent = getNextPageByMark(mark);
    } else if (mark.isVerticalTurn()) {
      pageContent = getPrevPageByMark(mark);
    } else {
      pageContent = getPageCanvasOf(mark);
    }
    if (pageContent != null
        && (!chapterManager.hasChapterInfo(chapterIndex) || !pageContent.isMarkMatched(mark))) {
      cancelCurrentTask();
      bindMarkInfo(mark, pageContent);
    }
    lastPageIndex = pageType;
    return pageContent;
  }

  public MarkInfo createMarkInfo(int chapterIndex, int pageIndex, int pageType) {
    // The chapter count, since getReadingPageIndex returns getChapterCount() minus one in this
    // class.
    int pageCountInBook = controller.getReadingPageIndex() + 1;
    boolean hasChapterInfo = false;
    ChapterInfo chapterInfo = chapterManager.getChapterInfo(chapterIndex);
    // hasChapterInfo also needs a valid page count, whereas pageCountInChapter is read whenever
    // the info exists, so a chapter whose page count is invalid still bounds the page index here.
    if (chapterInfo != null && chapterInfo.isPageCountValid()) {
      hasChapterInfo = true;
    }
    int pageCountInChapter = 0;
    int pageContentType = 0;
    int contentPageIndex = pageIndex;
    if (chapterInfo != null) {
      pageCountInChapter = chapterInfo.getPageCount();
      SparseArray<PageState> pageStateArray = chapterInfo.getPageStates();
      if (pageStateArray != null && pageStateArray.size() > 0) {
        PageState pageState = pageStateArray.get(pageIndex);
        if (pageState != null) {
          pageContentType = pageState.getType();
          contentPageIndex = pageState.getExtra();
        }
      }
    }
    MarkInfo mark;
    // pageType 0 is the current page with offset 0, a positive pageType uses offset 1 and a
    // negative one offset 5; a page index at or past the chapter's page count falls through to a
    // chapter-start or chapter-end mark, or to a bare turn-type mark.
    if (pageType == 0) {
      mark = hasChapterInfo ?
          MarkInfo.forPageWithOffset(chapterIndex, pageIndex, 0,
              contentPageIndex, pageContentType) :
          MarkInfo.forChapterStart(controller, chapterIndex);
    } else if (pageType > 0) {
      if (hasChapterInfo) {
        if (pageIndex < pageCountInChapter) {
          mark = MarkInfo.forPageWithOffset(chapterIndex, pageIndex,
              1,
              contentPageIndex, pageContentType);
        } else {
          // For example, with 10 chapters, chapter 3 and page 12 of a 12-page chapter, the result
          // is the start of chapter 4; in chapter 9 it is turn type 3.
          int nextChapterIndex = chapterIndex + 1;
          mark = nextChapterIndex < pageCountInBook
              ? MarkInfo.forChapterStart(controller, nextChapterIndex)
              : MarkInfo.forTurnType(3);
        }
      } else {
        if (pageIndex < pageCountInChapter) {
          mark = MarkInfo.forPageWithOffset(chapterIndex, pageIndex,
              1,
              contentPageIndex, pageContentType);
        } else {
          // Without usable chapter info, an out-of-range page maps to the start of the same
          // chapter, which makes the chapter load first.
          mark = chapterIndex < pageCountInBook
              ? MarkInfo.forChapterStart(controller, chapterIndex)
              : MarkInfo.forTurnType(3);
        }
      }
    } else {
      if (hasChapterInfo) {
        if (pageIndex < pageCountInChapter) {
          mark = MarkInfo.forPageWithOffset(chapterIndex, pageIndex, 5,
              contentPageIndex, pageContentType);
        } else {
          // The chapter-end mark here is built for chapterIndex minus one.
          mark = (chapterIndex + 1) < pageCountInBook
              ? MarkInfo.forChapterEnd(controller, chapterIndex - 1)
              : MarkInfo.forTurnType(3);
        }
      } else {
        if (pageIndex < pageCountInChapter) {
          mark = MarkInfo.forPageWithOffset(chapterIndex, pageIndex, 5, contentPageIndex, pageContentType);
        } else {
          mark = chapterIndex < pageCountInBook
              ? MarkInfo.forChapterEnd(controller, chapterIndex)
              : MarkInfo.forTurnType(7);
        }
      }
    }
    return mark;
  }

  /**
   * 下一页的 mark info
   */
  private MarkInfo nextPageMark(int chapterIndex, int pageIndex) {
    // Builds the mark one page forward. Example: on page 9 of a 10-page chapter 2, next index 10
    // is not below 10, so the result is the start of chapter 3, or turn type 3 when chapter 2 is
    // the last one.
    int pageCountInBook = controller.getReadingPageIndex() + 1;
    // The -1 default means that without cached chapter info no page counts as in range, so the
    // result is always the next chapter's start, or turn type 3.
    int pageCountInChapter = -1;
    int nextPageIndex = pageIndex + 1;
    int contentPageIndex = nextPageIndex;
    int pageContentType = 0;
    ChapterInfo chapterInfo = chapterManager.getChapterInfo(chapterIndex);
    if (chapterInfo != null) {
      pageCountInChapter = chapterInfo.getPageCount();
      SparseArray<PageState> pageStateArray = chapterInfo.getPageStates();
      if (pageStateArray != null && pageStateArray.size() > 0) {
        // The state of the target page supplies its content type, and its extra value replaces the
        // default content page index.
        PageState pageState = pageStateArray.get(nextPageIndex);
        if (pageState != null) {
          pageContentType = pageState.getType();
          contentPageIndex = pageState.getExtra();
        }
      }
    }
    if (pageIndex >= 0 && (nextPageIndex < pageCountInChapter)) {
      return MarkInfo.forPageWithOffset(chapterIndex, nextPageIndex,
          1, contentPageIndex, pageContentType);
    }
    int nextChapterIndex = chapterIndex + 1;
    if (nextChapterIndex < pageCountInBook) {
      if (SdkConfig2.DEBUG) {
        SdkUtils.log("loadNextChapter, chapterIndex=" + nextChapterIndex);
      }
      return MarkInfo.forChapterStartTurn(controller, nextChapterIndex);
    }
    return MarkInfo.forTurnType(3);
  }

  @Override
  public final MarkInfo getEndMarkInfo() {
    if (!isLastPageInChapter()) {
      return MarkInfo.forTurnType(9);
    }
    MarkInfo mark = prevPageMark(chapterManager.getChapterIndex(),
        chapterManager.getPageIndex());
    if (mark.isTurnAnimated()) {
      PageViewHolder pageContent = getPrevPageByMark(mark);
      if (pageContent != null && !pageContent.isMarkMatched(mark)) {
        Log.e("markinfo_clear", "preparePrevPage hasDrawnMarkInfo == false");
        cancelCurrentTask();
        bindMarkInfo(mark, pageContent);
      } else {
        Log.e("markinfo_clear", "preparePrevPage hasDrawnMarkInfo == true");
      }
    }
    return mark;
  }

  /**
   * 上一页的 mark info
   */
  private MarkInfo prevPageMark(int chapterIndex, int pageIndex) {
    // Builds the mark one page back: page 4 becomes page 3 with offset 5, while page 0 moves to
    // the previous chapter only when the chapter index is above getReadingChapterIndex (0 here);
    // otherwise it returns turn type 7.
    ChapterInfo sdkChapterInfo = chapterManager.getChapterInfo(chapterIndex);
    int contentPageIndex = pageIndex;
    int pageContentType = 0;
    if (sdkChapterInfo != null) {
      SparseArray<PageState> pageStateArray = sdkChapterInfo.getPageStates();
      if (pageStateArray != null && pageStateArray.size() > 0) {
        PageState pageState = pageStateArray.get(pageIndex - 1);
        if (pageState != null) {
          pageContentType = pageState.getType();
          contentPageIndex = pageState.getExtra();
        }
      }
    }
    if (pageIndex > 0) {
      return MarkInfo.forPageWithOffset(chapterIndex, pageIndex - 1, 5, contentPageIndex, pageContentType);
    }
    // load pre chapter page
    if (chapterIndex > controller.getReadingChapterIndex()) {
      if (SdkConfig2.DEBUG) {
        SdkUtils.log("loadPreChapter");
      }
      // The previous chapter's type and content page index come from the state keyed by its sparse
      // array's size minus one; when that chapter is not cached, the values read for this chapter
      // above are passed on unchanged.
      int preChapterIndex = chapterIndex - 1;
      ChapterInfo preChapterInfo = chapterManager.getChapterInfo(preChapterIndex);
      if (preChapterInfo != null) {
        Log.e("jump_pre_bug", "getPrevPageMark" +
                "chapterIndex " + preChapterIndex + " pageIndex " + pageIndex + " sdkChapterInfo != null");
        SparseArray<PageState> pageStateArray = preChapterInfo.getPageStates();
        if (pageStateArray != null && pageStateArray.size() > 0) {
          PageState pageState = pageStateArray.get(pageStateArray.size() - 1);
          if (pageState != null) {
            pageContentType = pageState.getType();
            contentPageIndex = pageState.getExtra();
          }
        }
      } else {
        Log.e("jump_pre_bug", "getPrevPageMark" +
                "chapterIndex " + preChapterIndex + " pageIndex " + pageIndex + " sdkChapterInfo == null");
      }
      Log.e("jump_pre_bug", "getPrevPageMark" +
              "chapterIndex " + preChapterIndex + " contentPageIndex " + contentPageIndex + " sdkChapterInfo == null");
      return MarkInfo.forChapterWithOffset(controller, preChapterIndex,
              contentPageIndex, pageContentType);
    }
    return MarkInfo.forTurnType(7);
  }

  /**
   * A turn that is not persisted (for example one that is let go) only reports a rollback; a
   * persisted turn stores the mark, moves the page loader, notifies listeners, refreshes the view
   * and then refills the neighbour pages.
   */
  @Override
  public void setPageNeedsRefresh(MarkInfo mark, boolean persistence) {
    if (SdkConfig2.DEBUG) {
      SdkUtils.log("onTurnPageEnd=" + mark.getChapterIndex() + "," + mark.getPageIndex() + ",saveMark=" +
          persistence);
    }
    if (!persistence) {
      notifyRollback();
      return;
    }
    updateMark(mark);
    // 修改当前页
    if (pageManager != null) {
      pageManager.turnPage(mark);
    }
    // 执行回调
    callbackManager.notifyTurnEnd(mark);
    // 修改UI表现
    if (readerView != null) {
      readerView.updateContent(null);
    }
    // 缓存左右页
    if (!isBookOpened()) {
      checkPagesAfterPaginate(true);
    } else {
      preloadAround(mark);
    }
  }

  /**
   * Reports the mark still stored in the cache, so the callback and every extension listener are
   * repositioned to the page that stays on screen.
   */
  private void notifyRollback() {
    MarkInfo mark = chapterManager.getMarkInfo();
    if (SdkConfig2.DEBUG) {
      SdkUtils.log("CONTROLLER", "Notify Rollback" + mark);
    }
    callbackManager.notifyRollbackEnd(mark);
    if (layers != null) {
      for (Extension extension : layers) {
        ExtensionListener listener = extension.getListener();
        if (listener != null) {
          listener.onPositionChanged(mark);
        }
      }
    }
  }

  /**
   * 缓存当前页前后的页面
   */
  public void preloadAround(MarkInfo mark) {
    // Fills neighbour slots by the page loader's slot count: 2 or more slots preload the next
    // page, 3 or more add the previous page, 4 or more the page before that, and 5 or more the
    // page after next.
    if (pageManager == null) {
      return;
    }
    int pageCount = pageManager.getPageCount();
    if (pageCount > 1) {
      MarkInfo nextPageMark = nextPageMark(mark.getChapterIndex(),
          mark.getPageIndex());
      if (nextPageMark.isTurnAnimated()) {
        PageViewHolder pageContent = pageManager
            .loadNextPage(nextPageMark);
        preloadPage(nextPageMark, pageContent);
      }
      if (pageCount > 2) {
        // The previous mark is computed from the cache's current position rather than from the
        // `mark` argument.
        MarkInfo prevPageMark = prevPageMark(
            chapterManager.getChapterIndex(),
            chapterManager.getPageIndex());
        if (prevPageMark.isTurnAnimated()) {
          PageViewHolder pageContent = pageManager
              .loadPrevPage(prevPageMark);
          preloadPage(prevPageMark, pageContent);
        }
        if (pageCount > 3) {
          MarkInfo markInfoB = prevPageMark(prevPageMark.getChapterIndex(),
              prevPageMark.getPageIndex());
          if (markInfoB.isTurnAnimated()) {
            preloadPage(markInfoB, pageManager.getPrevPageAt(markInfoB, 2));
          }
          if (pageCount > 4) {
            MarkInfo markInfoA = nextPageMark(
                nextPageMark.getChapterIndex(),
                nextPageMark.getPageIndex());
            if (markInfoA.isTurnAnimated()) {
              preloadPage(markInfoA, pageManager.getNextPageAt(markInfoA, 2));
            }
          }
        }
      }
    }
  }

  /**
   * Non-animated marks and missing canvases are skipped, and a canvas that already shows this mark
   * is not paginated again.
   */
  private void preloadPage(MarkInfo mark, PageViewHolder pageContent) {
    if (!mark.isTurnAnimated()) return;
    if (pageContent == null) {
      return;
    }
    if (!pageContent.isMarkMatched(mark)) {
      JumpPaginateTask task = new JumpPaginateTask(controller,
          mark, pageContent, readerView);
      postCachePaginate(task);
    }
  }

  /**
   * URIs that resolve to a negative chapter index are ignored.
   */
  @Override
  public void jumpSpecifiedPage(String link) {
    MarkInfo markInfo = MarkInfo.forUri(controller, link);
    if (markInfo.getChapterIndex() < 0) {
      return;
    }
    jumpMarkInfo(markInfo);
  }

  public void jumpToChapter(int chapterIndex) {
    MarkInfo markInfo = MarkInfo.forChapterStart(controller, chapterIndex);
    jumpMarkInfo(markInfo);
  }

  @Override
  public void jumpBookmark(Bookmark bookmark) {
    MarkInfo markInfo = MarkInfo.forBookmark(controller, bookmark);
    jumpMarkInfo(markInfo);
  }

  /**
   * Accepts the following chapter only when it lies between getReadingChapterIndex and
   * getReadingPageIndex, inclusive; hasPrevChapter applies the same bounds to the preceding
   * chapter.
   */
  public boolean hasNextChapter() {
    final int currentChapter = chapterManager.getChapterIndex();
    final int nextChapter = currentChapter + 1;
    if (nextChapter >= controller.getReadingChapterIndex()
        && nextChapter < controller.getReadingPageIndex() + 1) {
      return true;
    }
    return false;
  }

  /**
   * Returns 2 after jumping and 4 after reporting that there is no next chapter; jumpPreChapter
   * returns 6 and 8 in the same way.
   */
  @Override
  public int jumpNextChapter() {
    if (hasNextChapter()) {
      int currentChapter = chapterManager.getChapterIndex();
      MarkInfo markInfo = MarkInfo.forChapterStart(controller, currentChapter + 1);
      jumpMarkInfo(markInfo);
      return 2;
    }
    callbackManager.notifyNoNextChapter();
    return 4;
  }

  public boolean hasPrevChapter() {
    final int currentChapter = chapterManager.getChapterIndex();
    final int preChapter = currentChapter - 1;
    if (preChapter >= controller.getReadingChapterIndex()
        && preChapter < controller.getReadingPageIndex() + 1) {
      return true;
    }
    return false;
  }

  @Override
  public int jumpPreChapter() {
    if (hasPrevChapter()) {
      int currentChapter = chapterManager.getChapterIndex();
      MarkInfo markInfo = MarkInfo.forChapterStart(controller, currentChapter - 1);
      jumpMarkInfo(markInfo);
      return 6;
    }
    callbackManager.notifyNoPrevChapter();
    return 8;
  }

  /**
   * Drops all rendered pages, draws the target page at once (loading its chapter when needed), and
   * only then stores the mark, so listeners hear about the new position after drawing has been
   * requested.
   */
  @Override
  public final void jumpMarkInfo(MarkInfo mark) {
    if (pageManager != null) {
      pageManager.releasePages();
    }
    if (isBookOpened() && readerView != null) {
      if (chapterManager.hasChapterInfo(mark.getChapterIndex())) {
        readerView.setReaderListener(mark);
      }
    }
    bindMarkInfo(mark, getPageCanvasOf(mark));
    // The view is invalidated only when the cache does not report the target chapter as evicted.
    if (readerView != null && !chapterManager.isChapterEvicted(mark.getChapterIndex())) {
      readerView.invalidateView();
    }
    updateMark(mark);
  }

  /**
   * Stores the mark as the current position before any listener runs, so getProgress and the other
   * current-page queries already see the new page.
   */
  public void updateMark(MarkInfo mark) {
    chapterManager.setMarkInfo(mark);
    onPageContentChanged();
    callbackManager.notifyContentChanged(mark);
  }

  @Override
  public Bookmark getBookmark() {
    return getChapterCache().getBookmark();
  }

  @Override
  public Bookmark getBookmarkAt(int pageIndex, int chapterIndex) {
    return chapterLoader.getBookmark(
        chapterManager, pageIndex, chapterIndex);
  }

  protected void setBookmark(Bookmark bookmark) {
    chapterManager.setBookmark(bookmark);
    onPageContentChanged();
  }

  /**
   * Tasks are dropped when no book is open or the executor is gone; otherwise the task becomes
   * currentTask before it is queued, so isChapterLoading and cancelCurrentTask already see it.
   */
  private synchronized void startTask(final PaginateTask task) {
    if (!chapterManager.isOpen()) return;
    if (paginateExecutor == null) return;
    currentTask = task;
    paginateExecutor.execute(new Runnable() {
      @Override
      public void run() {
        task.run();
        // Clears currentTask only when it is still this task, so a newer task started meanwhile
        // keeps its slot.
        synchronized (ReaderController.this) {
          if (currentTask == task) {
            currentTask = null;
          }
          // The follow-up page check runs on the paginate thread while this object's lock is held.
          if (!task.cancelled.get()) {
            ReaderController.this.checkPagesAfterPaginate(false);
          }
        }
      }
    });
  }

  /**
   * With force set, or when the next canvas is empty, the next page is prepared; the previous page
   * is checked the same way only when the page loader reports enough pages.
   */
  public void checkPagesAfterPaginate(boolean force) {
    if (pageManager == null) return;
    PageViewHolder pageContent = getNextPageCanvas();
    if (force || (pageContent != null && pageContent.isEmpty())) {
      getStartMarkInfo();
    }
    if (pageManager.hasEnoughPages()) {
      pageContent = getPrevPageCanvas();
      if (force || (pageContent != null && pageContent.isEmpty())) {
        getEndMarkInfo();
      }
    }
  }

  /**
   * Synchronized together with startTask and isChapterLoading, so this sees the same open state
   * and executor as they do.
   */
  private synchronized void postCachePaginate(Runnable runnable) {
    if (!chapterManager.isOpen() || cachePaginateExecutor == null) return;
    cachePaginateExecutor.execute(runnable);
  }

  @Override
  public final float getProgress() {
    return getProgressAt(chapterManager.getChapterIndex(), chapterManager.getPageIndex());
  }

  /**
   * Reports exactly 1 on the last page of the last chapter, provided that chapter has pages, so
   * floating-point interpolation cannot stop short of 100 percent.
   */
  @Override
  public float getProgressAt(int chapterIndex, int pageIndex) {
    final ChapterInfo sdkChapterInfo = getChapterInfo(chapterIndex);
    if (sdkChapterInfo != null && sdkChapterInfo.getPageCount() > 0 &&
        isLastPage(chapterIndex, pageIndex)) {
      return 1F;
    }
    return calcProgress(chapterIndex, pageIndex);
  }

  /**
   * Interpolates between the chapter's start and end progress; when both are 0 the chapter is
   * placed evenly within the book instead.
   */
  public float calcProgress(int chapterIndex, int pageIndex) {
    final ChapterInfo sdkChapterInfo = getChapterInfo(chapterIndex);
    if (sdkChapterInfo == null) {
      return 0F;
    }
    float startProgress = sdkChapterInfo.getStartProgress();
    float endProgress = sdkChapterInfo.getEndProgress();
    final float currentChapterCount = sdkChapterInfo.getPageCount();
    if (SdkUtils.floatEquals(startProgress, 0F) && SdkUtils.floatEquals(endProgress, 0F)) {
      int chapterCount = controller.getReadingPageIndex() + 1;
      float chapterPercent = 0;
      if (chapterCount <= 1) {
        chapterPercent = 0;
      } else {
        // Example: 10 chapters, chapter 3, page 5 of 20 gives 3/10 + (1/10)(5/20) = 0.325; with a
        // single chapter the first term is 0 and page 5 of 20 gives 0.25.
        chapterPercent = 1F * chapterIndex / chapterCount;
      }
      if (currentChapterCount > 0 && chapterCount > 0) {
        chapterPercent += 1F * (1F / chapterCount) * pageIndex / currentChapterCount;
      }
      if (chapterPercent > 1) {
        chapterPercent = 1;
      } else if (chapterPercent < 0) {
        chapterPercent = 0;
      }
      return chapterPercent;
    }
    // Example: start 0.2 and end 0.3, page 5 of 10 gives 0.2 + 0.1 × 5/10 = 0.25; a chapter with
    // no pages reports its start progress.
    if (currentChapterCount > 0) {
      startProgress += (endProgress - startProgress) * pageIndex / currentChapterCount;
    }
    return startProgress;
  }

  /**
   * True only for the last chapter, and there for its last page or for any page when the page
   * count is 0 or less.
   */
  private boolean isLastPage(int chapterIndex, int pageIndex) {
    int chapterCount = controller.getReadingPageIndex() + 1;
    if (chapterIndex != chapterCount - 1) {
      return false;
    }
    ChapterInfo mChapterInfo = getChapterInfo(chapterIndex);
    if (mChapterInfo == null) {
      return false;
    }
    int chapterPageCount = mChapterInfo.getPageCount();
    return chapterPageCount <= 0 || pageIndex == chapterPageCount - 1;
  }

  @Override
  public PageContent hitTest(float x, float y) {
    return chapterLoader.hitTest(chapterManager, chapterManager.getChapterIndex(),
        chapterManager.getPageIndex(), x, y);
  }

  @Override
  public PositionInfo getPageInfo(Bookmark bookmark) {
    PositionInfo positionInfo = chapterLoader.getPagePosition(chapterManager, bookmark);
    Log.e("first_open_ad", "controller getPageInfoByBookMark " + positionInfo.index);
    return positionInfo;
  }

  @Override
  public PositionInfo locatePageInfo(Bookmark bookmark) {
    PositionInfo positionInfo = chapterLoader.getPagePosition(chapterManager, bookmark);
    Log.e("first_open_ad", "controller getPageInfoByBookMark " + positionInfo.index);
    return positionInfo;
  }

  @Override
  public int getChapterIndexOfUri(String uri) {
    return chapterLoader.getChapterIndex(chapterManager, uri);
  }

  @Override
  public PositionInfo getPageInfoOfUri(String uri) {
    return chapterLoader.getPositionByText(chapterManager, uri);
  }

  /**
   * Text, sentences and word offset are read only when the current page is a default page, and its
   * page index is first mapped to the content page index; other pages give null, or 0 for
   * getWordCount.
   */
  @Override
  public String getContentText(int size) {
    int currentChapterIndex = chapterManager.getChapterIndex();
    ChapterInfo chapterInfo = chapterManager.getChapterInfo(currentChapterIndex);
    int pageIndex = chapterManager.getPageIndex();
    if (chapterInfo != null && chapterInfo.isPageDefault(pageIndex)) {
      return chapterLoader.getPageText(chapterManager, chapterManager.getChapterIndex(),
          chapterManager.getContentPageIndex(currentChapterIndex, pageIndex), size);
    }
    return null;
  }

  @Override
  public List<SentenceInfo> getSentenceList() {
    int currentChapterIndex = chapterManager.getChapterIndex();
    ChapterInfo chapterInfo = chapterManager.getChapterInfo(currentChapterIndex);
    int pageIndex = chapterManager.getPageIndex();
    if (chapterInfo != null && chapterInfo.isPageDefault(pageIndex)) {
      return chapterLoader.getPositions(chapterManager,
          chapterManager.getChapterIndex(),
          chapterManager.getContentPageIndex(currentChapterIndex, pageIndex));
    }
    return null;
  }

  @Override
  public int getWordCount() {
    int currentChapterIndex = chapterManager.getChapterIndex();
    ChapterInfo chapterInfo = chapterManager.getChapterInfo(currentChapterIndex);
    int pageIndex = chapterManager.getPageIndex();
    if (chapterInfo != null && chapterInfo.isPageDefault(pageIndex)) {
      return chapterLoader.getPageOffset(chapterManager, chapterManager.getChapterIndex(),
          chapterManager.getContentPageIndex(currentChapterIndex, pageIndex));
    }
    return 0;
  }

  /**
   * After the online info is applied in the engine, the chapter info is fetched again and stored
   * so the cache reflects the update.
   */
  @Override
  public void saveCachedOnlineFile(OnlineInfo chapterInfo) {
    chapterLoader.applyChapterOnlineInfo(chapterManager, chapterInfo);
    int chapterIndex = chapterInfo.getChapterIndex();
    ChapterInfo cachedChapterInfo =
        chapterLoader.getChapterInfoById(getChapterCache(), chapterIndex);
    if (cachedChapterInfo != null) {
      putChapterInfo(chapterIndex, cachedChapterInfo);
    }
  }

  @Override
  public void updateChapterInfo(int chapterIndex, ChapterInfo chapterInfo) {
    callbackManager.notifyChapterInfo(chapterIndex, chapterInfo);
  }

  /**
   * Last valid chapter index; the navigation and progress code adds one to this to get the chapter
   * count.
   */
  @Override
  public int getReadingPageIndex() {
    return getChapterCount() - 1;
  }

  /**
   * Lowest chapter index allowed when moving backward or between chapters.
   */
  @Override
  public int getReadingChapterIndex() {
    return 0;
  }

  @Override
  public void releaseCache() {
    if (pageManager != null) {
      pageManager.repaginate();
    }
  }

  @Override
  public void bindPageView(AbstractPageView pageView) {
    if (pageManager != null) {
      pageManager.recyclePageView(pageView);
    }
  }

  @Override
  public void registerPageViewCreator(PageViewFactory creator) {
    if (pageManager != null) {
      pageManager.registerPageViewCreator(creator);
    }
  }

  @Override
  public void registerHeaderAndFooterCreator(HeaderFooterFactory creator) {
    if (pageManager != null) {
      pageManager.registerHeaderAndFooterCreator(creator);
    }
  }

  /**
   * Background unit of chapter loading: doLoad fetches and stores chapter data, the mark then
   * takes its page state from the cache, and a task that was not cancelled redraws its canvas.
   */
  public static abstract class PaginateTask implements Runnable {
    final ReadController controller;
    final MarkInfo markInfo;
    final PageViewHolder pageContent;
    boolean isDrawn = false;
    /**
     * Set from another thread through cancel(), hence atomic; it is read after doLoad and by the
     * runnable in startTask.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    protected String name = String.valueOf(System.currentTimeMillis());

    PaginateTask(ReadController controller,
                 MarkInfo markInfo, PageViewHolder pageContent) {
      this.controller = controller;
      this.markInfo = markInfo;
      this.pageContent = pageContent;
    }

    abstract void doLoad();

    /**
     * Cancellation is checked only after doLoad and updateChapterInfo have run, so a cancelled
     * task still stores the chapters it loaded.
     */
    @Override
    public final void run() {
      doLoad();
      updateChapterInfo();
      if (!cancelled.get()) {
        notifyLoaded();
      }
    }

    /**
     * Copies the cached chapter's page state into the mark, so the redraw uses the page data that
     * doLoad just produced.
     */
    private void updateChapterInfo() {
      if (markInfo == null) {
        return;
      }
      ChapterInfo chapterInfo = controller.getChapterCache()
          .getChapterInfo(markInfo.getChapterIndex());
      markInfo.applyPageState(chapterInfo, markInfo);
    }

    int getChapterIndex() {
      return markInfo.getChapterIndex();
    }

    final void cancel() {
      cancelled.set(true);
    }

    void notifyLoaded() {
      controller.refreshPage(markInfo, pageContent);
    }

    final void loadPageAndStore(MarkInfo mark, PageViewHolder content) {
      ChapterInfo chapterInfo = controller.loadChapter(mark, content);
      storeChapter(mark.getChapterIndex(), chapterInfo);
    }

    final void preloadChapter(int chapterIndex) {
      storeChapter(chapterIndex, controller.loadChapterInfo(chapterIndex));
    }

    /**
     * Stores the info through the controller, caches it, and lets the cache name one chapter to
     * drop, which is then released through setCurrentPageIndex; null info stores nothing.
     */
    final void storeChapter(int chapterIndex, ChapterInfo chapterInfo) {
      if (chapterInfo != null) {
        controller.putChapterInfo(chapterIndex, chapterInfo);
        Integer toEvict = controller.getChapterCache()
            .cacheChapterInfo(chapterIndex, chapterInfo);
        if (toEvict != null) {
          controller.setCurrentPageIndex(toEvict);
        }
        controller.updateChapterInfo(chapterIndex, chapterInfo);
      }
    }
  }

  /**
   * Pre-paginates a neighbour page: the canvas is given the mark at construction, the chapter is
   * loaded only when the mark is not yet composed, and the page is drawn directly rather than
   * through a redraw request.
   */
  public static class JumpPaginateTask extends PaginateTask {

    private final ReadView readerView;
    private boolean needsRedraw = true;

    JumpPaginateTask(ReadController controller, MarkInfo markInfo,
                     PageViewHolder pageContent, ReadView readerView) {
      super(controller, markInfo, pageContent);
      isDrawn = true;
      pageContent.setMarkInfo(this.markInfo, false);
      this.readerView = readerView;
    }

    @Override
    void doLoad() {
      if (!markInfo.isComposed()) {
        loadPageAndStore(markInfo, pageContent);
      }
    }

    @Override
    void notifyLoaded() {
      controller.prepareMarkPage(markInfo, pageContent);
    }

  }

  public static class TurnPageTask extends PaginateTask {

    private final PageTurnNotifier callbackManager;
    private boolean needRefresh;

    TurnPageTask(ReadController controller, MarkInfo markInfo,
                 boolean needRefresh, PageTurnNotifier callbackManager) {
      super(controller, markInfo, controller.getPageCanvasOf(markInfo));
      this.needRefresh = needRefresh;
      this.callbackManager = callbackManager;
    }

    /**
     * Empties the chapter cache, then loads the target chapter only when it was not cached before;
     * chapters that were cached and lie within one of the target are reloaded, and the rest are
     * released.
     */
    @Override
    void doLoad() {
      List<Integer> evictedChapterIndices = controller.
          getChapterCache().removeAllChapters();
      int chapterIndex = markInfo.getChapterIndex();
      if (!evictedChapterIndices.contains(chapterIndex)) {
        loadPageAndStore(markInfo, pageContent);
        if (SdkConfig2.DEBUG) {
          SdkUtils.log("CONTROLLER", "first compose chapter");
        }
      } else {
        // The chapter was already cached, so nothing has to load; the page is redrawn only when a
        // refresh was asked for, and listeners learn the content is ready.
        if (needRefresh) {
          notifyLoaded();
        }
        callbackManager.notifyContentReady();
      }
      // Example: target 5 with cached chapters 3, 5 and 7 reloads chapter 5 only, because 3 and 7
      // differ by 2 and are released.
      for (int index : evictedChapterIndices) {
        if (Math.abs(chapterIndex - index) <= 1) {
          preloadChapter(index);
        } else {
          controller.setCurrentPageIndex(index);
        }
      }
    }
  }

  /**
   * Loads and stores the chapter of its mark without further checks; bindMarkInfo starts it only
   * when that chapter is missing from the cache.
   */
  public static class PreloadTask extends PaginateTask {
    PreloadTask(ReadController controller,
                MarkInfo markInfo, PageViewHolder pageContent) {
      super(controller, markInfo, pageContent);
    }

    @Override
    void doLoad() {
      loadPageAndStore(markInfo, pageContent);
    }
  }
}

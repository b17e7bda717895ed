/*
 * Forwards every ReadController call unchanged to one wrapped controller, so a subclass overrides
 * only what it needs and reaches the wrapped behaviour through super. The constructor passes this
 * wrapper to the wrapped controller's setController. Overriding a method here changes only calls
 * that come through the wrapper; calls the wrapped controller makes on itself still run its own
 * code.
 */
package com.bravadex.android.readsdk.a.book;

import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.api.OperationCallback;
import com.bravadex.android.readsdk.api.PageTurnNotifier;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.OnlineInfo;
import com.bravadex.android.readsdk.bean.CipherParams;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.bean.PositionInfo;
import com.bravadex.android.readsdk.bean.SentenceInfo;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.bravadex.android.readsdk.page.PageLoader;
import com.bravadex.android.readsdk.page.PageViewFactory;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.android.readsdk.view.reader.headerfooter.HeaderFooterFactory;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;
import com.bravadex.android.readsdk.engine.ReadEngineFacade;
import com.bravadex.android.readsdk.fetch.ResourceCache;

import java.util.List;
import java.util.Map;

/**
 * 主要用于组合{@link ReadController}的能力。
 */
public class ReaderDelegate implements ReadController {

    /**
     * Set once in the constructor and read by every method; nothing replaces it.
     */
    private final ReadController delegate;

    public ReaderDelegate(ReadController delegate) {
        this.delegate = delegate;
        // Runs inside the superclass constructor, so the wrapped controller receives this object
        // before any subclass field initializer or constructor body has run.
        delegate.setController(this);
    }


    @Override
    public ChapterCache getChapterCache() {
        return delegate.getChapterCache();
    }

    @Override
    public PageLoader getPageLayer() {
        return delegate.getPageLayer();
    }

    @Override
    public ReadController getSecondaryController() {
        return delegate.getSecondaryController();
    }

    /**
     * Passes a different controller to the wrapped one; this wrapper's own delegate field stays
     * the same.
     */
    @Override
    public void setController(ReadController controller) {
        delegate.setController(controller);
    }

    /**
     * setPosition with a ResourceCache and getLayoutConfig both go straight to the wrapped
     * controller; the wrapper stores no copy.
     */
    @Override
    public void setPosition(ResourceCache layoutConfig) {
        delegate.setPosition(layoutConfig);
    }

    @Override
    public ResourceCache getLayoutConfig() {
        return delegate.getLayoutConfig();
    }

    @Override
    public void setPageTurnNotifier(PageTurnNotifier pageTurnNotifier) {
        delegate.setPageTurnNotifier(pageTurnNotifier);
    }

    @Override
    public boolean isBookOpened() {
        return delegate.isBookOpened();
    }

    @Override
    public void setupReader(Reader reader, List<Extension> listenerList, ReadEngineFacade engineFacade, ReadView readView) {
        delegate.setupReader(reader, listenerList, engineFacade, readView);
    }

    /**
     * Any ReadSdkException from the wrapped call reaches the caller exactly as thrown.
     */
    @Override
    public void openBook(Object bookId, Bookmark bookmark, CipherParams d) throws ReadSdkException {
        delegate.openBook(bookId, bookmark, d);
    }

    /**
     * This overload declares no checked exception and hands the callback to the wrapped controller
     * as given.
     */
    @Override
    public void openBook(Object bookId, Bookmark bookmark, CipherParams d, OperationCallback callback) {
        delegate.openBook(bookId, bookmark, d, callback);
    }

    /**
     * Resume, pause and destroy add no work here, so the lifecycle runs in the wrapped controller
     * alone.
     */
    @Override
    public void onResume() {
        delegate.onResume();
    }

    @Override
    public void onPause() {
        delegate.onPause();
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
    }

    @Override
    public void bindMarkInfo(MarkInfo markInfo, PageViewHolder pageViewHolder) {
        delegate.bindMarkInfo(markInfo, pageViewHolder);
    }

    @Override
    public void setPageLocked(boolean syncLRC) {
        delegate.setPageLocked(syncLRC);
    }

    @Override
    public ChapterInfo loadChapter(MarkInfo markInfo, PageViewHolder pageViewHolder) {
        return delegate.loadChapter(markInfo, pageViewHolder);
    }

    @Override
    public ChapterInfo loadChapterInfo(int chapterIndex) {
        return delegate.loadChapterInfo(chapterIndex);
    }

    @Override
    public void invalidateLayout() {
        delegate.invalidateLayout();
    }

    @Override
    public void setCurrentPageIndex(int chapterIndex) {
        delegate.setCurrentPageIndex(chapterIndex);
    }

    @Override
    public void putChapterInfo(int chapterIndex, ChapterInfo chapterInfo) {
        delegate.putChapterInfo(chapterIndex, chapterInfo);
    }

    @Override
    public boolean isLoading() {
        return delegate.isLoading();
    }

    /**
     * The four page-canvas getters return the wrapped controller's holders directly; the wrapper
     * keeps no canvases of its own.
     */
    @Override
    public PageViewHolder getCurrentPageCanvas() {
        return delegate.getCurrentPageCanvas();
    }

    @Override
    public PageViewHolder getPageCanvasOf(MarkInfo markInfo) {
        return delegate.getPageCanvasOf(markInfo);
    }

    @Override
    public PageViewHolder getPrevPageCanvas() {
        return delegate.getPrevPageCanvas();
    }

    @Override
    public PageViewHolder getNextPageCanvas() {
        return delegate.getNextPageCanvas();
    }

    /**
     * Content updates and refreshes are forwarded one for one, in the order called, with no
     * batching or skipping.
     */
    @Override
    public void updateAllPageContent() {
        delegate.updateAllPageContent();
    }

    @Override
    public void updatePageContent() {
        delegate.updatePageContent();
    }

    @Override
    public void updatePageContent(MarkInfo markInfo) {
        delegate.updatePageContent(markInfo);
    }

    @Override
    public void refreshPage(MarkInfo markInfo, PageViewHolder pageViewHolder) {
        delegate.refreshPage(markInfo, pageViewHolder);
    }

    @Override
    public void updateSingleLayer(ExtensionListener layer) {
        delegate.updateSingleLayer(layer);
    }

    @Override
    public void updateSingleLayer(ExtensionListener layer, MarkInfo markInfo) {
        delegate.updateSingleLayer(layer, markInfo);
    }

    @Override
    public void drawMarkPage(MarkInfo markInfo, PageViewHolder pageViewHolder) {
        delegate.drawMarkPage(markInfo, pageViewHolder);
    }

    @Override
    public MarkInfo getStartMarkInfo() {
        return delegate.getStartMarkInfo();
    }

    @Override
    public void prepareMarkPage(MarkInfo markInfo, PageViewHolder pageViewHolder) {
        delegate.prepareMarkPage(markInfo, pageViewHolder);
    }

    @Override
    public MarkInfo getEndMarkInfo() {
        return delegate.getEndMarkInfo();
    }

    @Override
    public void setPageNeedsRefresh(MarkInfo markInfo, boolean jump) {
        delegate.setPageNeedsRefresh(markInfo, jump);
    }

    /**
     * Jump requests are forwarded as given; this wrapper does no range checking of its own.
     */
    @Override
    public void jumpSpecifiedPage(String uri) {
        delegate.jumpSpecifiedPage(uri);
    }

    @Override
    public void jumpSpecifiedCatalog(int index) {
        delegate.jumpSpecifiedCatalog(index);
    }

    @Override
    public void jumpBookmark(Bookmark bookmark) {
        delegate.jumpBookmark(bookmark);
    }

    /**
     * jumpNextChapter and jumpPreChapter return the wrapped controller's int result unchanged.
     */
    @Override
    public int jumpNextChapter() {
        return delegate.jumpNextChapter();
    }

    @Override
    public int jumpPreChapter() {
        return delegate.jumpPreChapter();
    }

    @Override
    public void jumpMarkInfo(MarkInfo markInfo) {
        delegate.jumpMarkInfo(markInfo);
    }

    @Override
    public Bookmark getBookmark() {
        return delegate.getBookmark();
    }

    @Override
    public Bookmark getBookmarkAt(int x, int y) {
        return delegate.getBookmarkAt(x, y);
    }

    /**
     * Progress values come back unchanged, and getProgressAt passes its coordinates through
     * without conversion.
     */
    @Override
    public float getProgress() {
        return delegate.getProgress();
    }

    @Override
    public float getProgressAt(int x, int y) {
        return delegate.getProgressAt(x, y);
    }

    /**
     * The two floats are passed in the same order they were received.
     */
    @Override
    public PageContent hitTest(float lineWidth, float columnWidth) {
        return delegate.hitTest(lineWidth, columnWidth);
    }

    @Override
    public PositionInfo getPageInfo(Bookmark bookmark) {
        return delegate.getPageInfo(bookmark);
    }

    @Override
    public PositionInfo locatePageInfo(Bookmark bookmark) {
        return delegate.locatePageInfo(bookmark);
    }

    @Override
    public int getChapterIndexOfUri(String filePath) {
        return delegate.getChapterIndexOfUri(filePath);
    }

    @Override
    public PositionInfo getPageInfoOfUri(String recommandBookmark) {
        return delegate.getPageInfoOfUri(recommandBookmark);
    }

    @Override
    public String getContentText(int chapterIndex) {
        return delegate.getContentText(chapterIndex);
    }

    @Override
    public List<SentenceInfo> getSentenceList() {
        return delegate.getSentenceList();
    }

    @Override
    public int getWordCount() {
        return delegate.getWordCount();
    }

    @Override
    public void saveCachedOnlineFile(OnlineInfo chapterInfo) {
        delegate.saveCachedOnlineFile(chapterInfo);
    }

    /**
     * OffsetChapterReader overrides this to turn negative results into 0; the plain wrapper
     * returns the raw value.
     */
    @Override
    public int getCurrentCatalogIndex() {
        return delegate.getCurrentCatalogIndex();
    }

    @Override
    public List<CatalogInfo> getCatalogInfoList() {
        return delegate.getCatalogInfoList();
    }

    /**
     * Returns the wrapped controller's map object, so puts into it, such as OffsetChapterReader's
     * placeholders, land in the wrapped controller's data.
     */
    @Override
    public Map<Integer, ChapterInfo> getChapterInfoList() {
        return delegate.getChapterInfoList();
    }

    /**
     * Whatever count the wrapped controller reports; if it counts the map returned above,
     * placeholder entries are included.
     */
    @Override
    public int getChapterCount() {
        return delegate.getChapterCount();
    }

    @Override
    public ChapterInfo getChapterInfo(int chapterIndex) {
        return delegate.getChapterInfo(chapterIndex);
    }

    /**
     * OffsetChapterReader reaches this through super before adding placeholders, so the wrapped
     * controller fills its chapter data first.
     */
    @Override
    public void initReader() throws ReadSdkException {
        delegate.initReader();
    }

    /**
     * Reading chapter and page indices come straight from the wrapped controller unless a subclass
     * overrides them, as OffsetChapterReader does.
     */
    @Override
    public int getReadingChapterIndex() {
        return delegate.getReadingChapterIndex();
    }

    /**
     * Overload of setPosition taking a PageDrawer; Java chooses between the two by the argument's
     * static type at compile time.
     */
    @Override
    public void setPosition(PageDrawer pageDrawer) {
        delegate.setPosition(pageDrawer);
    }

    @Override
    public int getReadingPageIndex() {
        return delegate.getReadingPageIndex();
    }

    /**
     * closeBook and releaseCache are forwarded separately; calling one does not trigger the other
     * here.
     */
    @Override
    public void closeBook() {
        delegate.closeBook();
    }

    @Override
    public void releaseCache() {
        delegate.releaseCache();
    }

    /**
     * All five ints are passed in the same order, with no size checks in the wrapper.
     */
    @Override
    public PageViewHolder obtainPageCanvas(int pageIndex, int orientation, int w, int h, int readMode) {
        return delegate.obtainPageCanvas(pageIndex, orientation, w, h, readMode);
    }

    @Override
    public void updateChapterInfo(int chapterIndex, ChapterInfo chapterInfo) {
        delegate.updateChapterInfo(chapterIndex, chapterInfo);
    }

    @Override
    public int getPageIndexAt(int x, int y) {
        return delegate.getPageIndexAt(x, y);
    }

    /**
     * Binding and the two factory registrations go straight to the wrapped controller.
     */
    @Override
    public void bindPageView(AbstractPageView pageView) {
        delegate.bindPageView(pageView);
    }

    @Override
    public void registerPageViewCreator(PageViewFactory creator) {
        delegate.registerPageViewCreator(creator);
    }

    @Override
    public void registerHeaderAndFooterCreator(HeaderFooterFactory creator) {
        delegate.registerHeaderAndFooterCreator(creator);
    }
}

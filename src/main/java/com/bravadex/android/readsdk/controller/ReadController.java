/*
 * Declares the reader controller that ChapterCache and MarkInfo call back into, and which also
 * receives page-drawing events as a PageDrawerListener. It covers opening and closing a book and
 * lifecycle events, and turning a Bookmark, uri or chapter-and-page into a page position. It also
 * gives access to the current, previous and next page canvases, jumps to chapters, catalog entries
 * and marks, and refreshes page content and extension layers. ChapterCache uses it to place
 * bookmarks and measure pages, and MarkInfo uses it to resolve bookmark and uri marks once their
 * chapter is laid out.
 */
package com.bravadex.android.readsdk.controller;

import com.bravadex.android.readsdk.api.PageTurnNotifier;
import com.bravadex.android.readsdk.api.OperationCallback;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.OnlineInfo;
import com.bravadex.android.readsdk.bean.CipherParams;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.bean.PositionInfo;
import com.bravadex.android.readsdk.bean.SentenceInfo;
import com.bravadex.android.readsdk.fetch.ResourceCache;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.engine.ReadEngineFacade;
import com.bravadex.android.readsdk.page.PageLoader;
import com.bravadex.android.readsdk.page.PageViewFactory;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;
import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.android.readsdk.view.reader.headerfooter.HeaderFooterFactory;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

import java.util.List;
import java.util.Map;

public interface ReadController extends PageDrawerListener {

    int getPageIndexAt(int chapterIndex, int offset);

    void initReader() throws ReadSdkException;

    /**
     * MarkInfo reads this once at construction and uses it to test whether its chapter is laid
     * out.
     */
    ChapterCache getChapterCache();

    PageLoader getPageLayer();

    ReadController getSecondaryController();

    ResourceCache getLayoutConfig();

    /**
     * ChapterCache returns 0 for its scroll and page-edge values while this is false.
     */
    boolean isBookOpened();

    void invalidateLayout();

    /**
     * May return null. ChapterCache takes the page height from this canvas's bitmap and uses 0 if
     * either is missing.
     */
    PageViewHolder getCurrentPageCanvas();

    PageViewHolder getPrevPageCanvas();

    PageViewHolder getNextPageCanvas();

    MarkInfo getStartMarkInfo();

    MarkInfo getEndMarkInfo();

    int getReadingChapterIndex();

    int getReadingPageIndex();

    void releaseCache();

    /**
     * ChapterCache.getBookmark passes a page index from getPageIndexInChapter as the second
     * argument.
     */
    Bookmark getBookmarkAt(int chapterIndex, int offset);

    float getProgressAt(int chapterIndex, int offset);

    void updateChapterInfo(int chapterIndex, ChapterInfo chapterInfo);

    void setPosition(ResourceCache position);

    void setController(ReadController controller);

    void bindMarkInfo(MarkInfo markInfo, PageViewHolder holder);

    void setPageNeedsRefresh(MarkInfo markInfo,boolean needLayout);

    void setupReader(Reader reader, List<Extension> layers, ReadEngineFacade extension, ReadView readView);

    void setPageTurnNotifier(PageTurnNotifier notifier);

    void bindPageView(AbstractPageView pageView);

    /**
     * Callers read the index and offset fields. ChapterCache.getPageIndex keeps the offset, and
     * MarkInfo.computePageIndex takes the index for a bookmark mark.
     */
    PositionInfo getPageInfo(Bookmark bookmark);

    ChapterInfo loadChapter(MarkInfo markInfo, PageViewHolder holder);

    PageViewHolder obtainPageCanvas(int width, int height, int chapterIndex, int pageIndex, int type);

    void setPageLocked(boolean locked);

    /**
     * Used instead of getPageInfo by ChapterCache.getPageIndexInChapter,
     * ChapterCache.getContentPageIndex and MarkInfo.resolvePageIndex, which read its index and, in
     * ChapterCache, its offset.
     */
    PositionInfo locatePageInfo(Bookmark bookmark);

    void putChapterInfo(int chapterIndex, ChapterInfo chapterInfo);

    void refreshPage(MarkInfo markInfo, PageViewHolder holder);

    void closeBook();

    void drawMarkPage(MarkInfo markInfo, PageViewHolder holder);

    ChapterInfo loadChapterInfo(int chapterIndex);

    void setCurrentPageIndex(int pageIndex);

    ChapterInfo getChapterInfo(int chapterIndex);

    void prepareMarkPage(MarkInfo markInfo, PageViewHolder holder);

    PageViewHolder getPageCanvasOf(MarkInfo markInfo);

    Bookmark getBookmark();

    List<CatalogInfo> getCatalogInfoList();

    int getChapterCount();

    Map<Integer, ChapterInfo> getChapterInfoList();

    String getContentText(int chapterIndex);

    int getCurrentCatalogIndex();

    float getProgress();

    List<SentenceInfo> getSentenceList();

    int getWordCount();

    /**
     * Gives the chapter of a uri mark when MarkInfo's builder receives a non-null uri.
     */
    int getChapterIndexOfUri(String uri);

    /**
     * Only the index is read, when a uri mark is resolved or looked up.
     */
    PositionInfo getPageInfoOfUri(String uri);

    boolean isLoading();

    void jumpBookmark(Bookmark bookmark);

    void jumpMarkInfo(MarkInfo markInfo);

    int jumpNextChapter();

    int jumpPreChapter();

    void jumpSpecifiedCatalog(int index);

    void jumpSpecifiedPage(String uri);

    void onDestroy();

    void onPause();

    void onResume();

    /**
     * Declares ReadSdkException; the overload below takes an OperationCallback instead of
     * declaring it.
     */
    void openBook(Object bookSource, Bookmark bookmark, CipherParams cipherParams) throws ReadSdkException;

    void openBook(Object bookSource, Bookmark bookmark, CipherParams cipherParams, OperationCallback callback);

    PageContent hitTest(float x, float y);

    void registerHeaderAndFooterCreator(HeaderFooterFactory headerAndFooter);

    void registerPageViewCreator(PageViewFactory creator);

    void saveCachedOnlineFile(OnlineInfo chapterPageInfo);

    void updateAllPageContent();

    void updatePageContent();

    void updatePageContent(MarkInfo markInfo);

    void updateSingleLayer(ExtensionListener callback);

    void updateSingleLayer(ExtensionListener callback, MarkInfo markInfo);

}

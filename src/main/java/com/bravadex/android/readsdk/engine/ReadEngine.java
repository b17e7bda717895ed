/*
 * Declares the contract between the reader and a native layout engine across a book's whole
 * lifecycle: opening, chapter metadata and pagination, layout and rendering into bitmaps, appended
 * elements, bookmarks, highlights, tables of contents, hit-testing, text positions, closing and
 * teardown. Most methods take a ChapterCache carrying the open book's state, such as its file
 * path, chapter info and scroll position. EngineHelper.getEngine supplies the AthenaEngine
 * singleton as the implementation, and BeanConverter builds the bean types returned here from
 * native results.
 */
package com.bravadex.android.readsdk.engine;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.api.ReadSettings;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.CipherParams;
import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.OnlineInfo;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.bean.PositionInfo;
import com.bravadex.android.readsdk.bean.SentenceInfo;
import com.bravadex.android.readsdk.bean.TextInfo;
import com.bravadex.android.readsdk.bean.TextRegion;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.exception.LocalBookOpenException;

import java.util.List;

public interface ReadEngine {

    /**
     * Both opening methods, openBook and openBookFile, declare LocalBookOpenException for a local
     * book that cannot be opened.
     */
    int openBook(final ChapterCache chapterCache) throws LocalBookOpenException;

    int getPageCount(ChapterCache chapterCache, int chapterIndex, int chapterPageCount);

    ChapterInfo getChapterDetail(ChapterCache chapterCache, int chapterIndex);

    ChapterInfo getChapterInfo(ChapterCache chapterCache, ChapterRequest request);

    void addAppendElement(ChapterCache chapterCache, int chapterIndex, PageInfo item);

    void setAppendElements(ChapterCache chapterCache, int chapterIndex, List<PageInfo> elements);

    void clearAppendPage(ChapterCache chapterCache, int chapterIndex);

    void clearAppendElements(ChapterCache chapterCache, int chapterIndex);

    /**
     * layoutPage and getPageCountFor work from ReaderParams alone, without a ChapterCache.
     * layoutPage reports through an EngineResult, whose isSuccess checks for result code 0.
     */
    EngineResult layoutPage(final ReaderParams readerParams);

    void renderPage(ChapterCache chapterCache, Bitmap bitmap, int bitmapWidth, int bitmapHeight);

    void updateBitmap(ChapterCache chapterCache, Bitmap bitmap, int bitmapWidth, int bitmapHeight);

    boolean saveSnapshot(final ChapterCache chapterCache, OnlineInfo onlineInfo);

    TextInfo getAppendPage(ChapterCache chapterCache, int chapterIndex, String appendPageId);

    List<PageInfo> getAppendElements(ChapterCache chapterCache, int chapterIndex, int pageIndex);

    boolean addBookmark(final ChapterCache chapterCache, final CipherParams cipherParams);

    Bookmark getBookmarkAt(final ChapterCache chapterCache, int chapterIndex, int pageIndex);

    void setCacheBytes(int albumId, byte[] albumRawData);

    List<TextRegion> getHighlights(ChapterCache chapterCache, int chapterIndex, int pageIndex);

    boolean removeBookmark(final ChapterCache chapterCache, final CipherParams cipherParams);

    void setNightMode(boolean isNightMode);

    void closeBook(ChapterCache chapterCache);

    int getPageCountFor(ReaderParams readerParams);

    void clearHighlights(ChapterCache chapterCache, int chapterIndex);

    List<CatalogInfo> getTocList(ChapterCache chapterCache, int bookStatus);

    int getLayoutStatus(ReadSettings readSettings);

    boolean updateBookField(ChapterCache chapterCache, String oldValue, String newValue);

    /**
     * Hit-tests a point given in float coordinates and returns a PageContent, the type that
     * BeanConverter.buildObject assembles from a native page object.
     */
    PageContent getObjectAt(ChapterCache chapterCache, int offset, int chapterIndex, float x, float y);

    List<PageContent.ResourceInfo> getObjectsAt(ChapterCache chapterCache, int chapterIndex, int rate);

    ChapterInfo getChapterAt(ChapterCache chapterCache, int chapterIndex);

    long openBookFile(final String filePath, CipherParams cipherParams) throws LocalBookOpenException;

    PositionInfo getTextPosition(ChapterCache chapterCache, final String matchText);

    PositionInfo getPointAt(ChapterCache chapterCache, int offset, int chapterIndex, int pageIndex);

    int findChapterIndex(ChapterCache chapterCache, String sectionUid);

    List<SentenceInfo> getSentenceRects(ChapterCache chapterCache, int chapterIndex, int pageIndex);

    long getCharOffset(String uri, int chapterIndex, int textLength);

    void releaseCache(long size);

    String getChapterText(ChapterCache chapterCache, int chapterIndex, int startProgress, int progress);

    /**
     * closeBook ends work on one ChapterCache, while destroy takes no arguments and applies to the
     * engine as a whole.
     */
    void destroy();
}

/*
 * Wraps the ReadEngine obtained from EngineHelper and keeps the last ReadSettings and ReaderParams
 * handed to it, so callers read configuration back through getEngineConfig and getRenderParams. A
 * book is opened by path into a long handle that releaseBook later passes back. Most other methods
 * take a ChapterCache, forward their arguments unchanged to one engine call and return its result.
 * initEngine, applyRenderParams and prepareRender turn non-success engine codes into
 * InitEngineException. isInit is true once initEngine has stored a non-null config and
 * renderParams is non-null.
 */
package com.bravadex.android.readsdk.engine;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.ReadSettings;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.CipherParams;
import com.bravadex.android.readsdk.bean.OnlineInfo;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.bean.PositionInfo;
import com.bravadex.android.readsdk.bean.SentenceInfo;
import com.bravadex.android.readsdk.bean.TextInfo;
import com.bravadex.android.readsdk.bean.TextRegion;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.exception.InitEngineException;
import com.bravadex.android.readsdk.exception.LocalBookOpenException;

import java.util.List;

/**
 * <p>
 * 渲染引擎外观类，对{@link ReadEngine}进行一层封装，同时关联{@link ReaderParams}渲染参数
 * 和{@link ReadSettings}渲染配置
 */

public class ReadEngineFacade {
    /**
     * Fetched once when the facade is constructed; every method below calls this same engine
     * instance.
     */
    private final ReadEngine engine = EngineHelper.getEngine();
    private ReadSettings engineConfig;
    //渲染参数
    private ReaderParams renderParams = new ReaderParams();

    /**
     * 是否初始化
     *
     * @return 是否初始化
     */
    public boolean isInit() {
        return engineConfig != null && renderParams != null;
    }

    /**
     * 打开书籍，默认方式
     *
     * @param bookPath 书籍路径
     * @return bookAddress。书籍描述信息
     * @throws LocalBookOpenException 打开本地书籍异常
     */
    public long openBook(String bookPath) throws LocalBookOpenException {
        return openBookWithOptions(bookPath, null);
    }

    /**
     * 根据指定参数打开书籍
     *
     * @param bookPath     书籍路径
     * @param cipherParams 指定参数
     * @return bookAddress。书籍描述信息
     * @throws LocalBookOpenException 打开本地书籍异常
     */
    public long openBookWithOptions(String bookPath, CipherParams cipherParams) throws LocalBookOpenException {
        // A null or empty path fails here, with the path in the exception, before the engine is
        // called.
        if (TextUtils.isEmpty(bookPath)) {
            throw new LocalBookOpenException(bookPath);
        }
        // cipherParams may be null; that is the route openBook takes.
        return engine.openBookFile(bookPath, cipherParams);
    }

    /**
     * Forwards to the engine's addBookmark and returns its boolean.
     */
    public boolean updateOptions(ChapterCache cache, CipherParams cipherParams) {
        return engine.addBookmark(cache, cipherParams);
    }

    /**
     * Forwards to the engine's getCharOffset and returns its long.
     */
    public long getPageIdAt(String bookPath, int renderMode, int pageIndex) {
        return engine.getCharOffset(bookPath, renderMode, pageIndex);
    }

    /**
     * 初始化引擎配置
     *
     * @param config 配置
     * @throws InitEngineException 初始化引擎异常
     */
    public void initEngine(ReadSettings config) throws InitEngineException {
        engineConfig = config;
        // The config is stored before this check, so it stays set, and isInit can report true,
        // even when the exception below is thrown.
        int code = engine.getLayoutStatus(config);
        if (code != 0) {
            throw new InitEngineException(code);
        }
    }

    /**
     * 保存渲染参数
     *
     * @param newParams 渲染参数
     * @throws InitEngineException 初始化引擎异常
     */
    public void applyRenderParams(ReaderParams newParams) throws InitEngineException {
        // Null is rejected before renderParams is touched, so the previous params survive.
        if (newParams == null) {
            // 渲染参数为空时的错误码
            throw new InitEngineException(-8);
        }
        // Stored before the engine check, so a non-zero return still leaves newParams in place.
        renderParams = newParams;
        int ret = engine.getPageCountFor(newParams);
        if (ret != 0) {
            throw new InitEngineException(ret);
        }
    }

    /**
     * 准备渲染参数
     *
     * @param newParams 渲染参数
     * @return 执行结果。
     * @throws InitEngineException 初始化引擎异常
     * @see EngineResult 执行结果
     */
    public EngineResult prepareRender(ReaderParams newParams) throws InitEngineException {
        // The params are stored before layout is tried and are kept even when it fails.
        renderParams = newParams;
        EngineResult ret = engine.layoutPage(newParams);
        // A failed EngineResult becomes an InitEngineException carrying its result code; a
        // successful result goes back to the caller.
        if (!ret.isSuccess()) {
            throw new InitEngineException(ret.getResultCode());
        }
        return ret;
    }

    /**
     * 获取引擎配置
     *
     * @return 配置
     */
    public ReadSettings getEngineConfig() {
        return engineConfig;
    }

    /**
     * 获取渲染参数
     *
     * @return ReaderParams 渲染参数
     */
    public ReaderParams getRenderParams() {
        return renderParams;
    }

    /**
     * Forwards both arguments unchanged to the engine's setCacheBytes.
     */
    public void setKey(int cacheDir, byte[] maxSize) {
        engine.setCacheBytes(cacheDir, maxSize);
    }

    /**
     * Delegates to the engine's openBook with the cache and returns its int.
     */
    public int getPageCount(ChapterCache cache) throws LocalBookOpenException {
        return engine.openBook(cache);
    }

    public List<CatalogInfo> getChapterPages(ChapterCache cache, int chapterIndex) {
        return engine.getTocList(cache, chapterIndex);
    }

    /**
     * 销毁书籍
     */
    public void destroy() {
        engine.destroy();
    }

    /**
     * 释放书籍
     *
     * @param bookAddress 书籍描述信息
     */
    public void releaseBook(long bookAddress) {
        // Takes the long handle returned by openBook or openBookWithOptions.
        engine.releaseCache(bookAddress);
    }

    public String getPageText(ChapterCache cache, int charWidth, int firstCharPos, int charCount) {
        return engine.getChapterText(cache, charWidth, firstCharPos, charCount);
    }

    public int getPageOffset(ChapterCache cache, int chapter, int pageSize) {
        return engine.getPageCount(cache, chapter, pageSize);
    }

    public List<SentenceInfo> getPositions(ChapterCache cache, int offset, int count) {
        return engine.getSentenceRects(cache, offset, count);
    }

    /**
     * 根据页码获取书签信息
     *
     * @param cache     缓存数据
     * @param chapterId 章节id
     * @param pageIndex 页码
     * @return bookmark
     */
    public Bookmark getBookmark(ChapterCache cache, int chapterId, int pageIndex) {
        return engine.getBookmarkAt(cache, chapterId, pageIndex);
    }

    public PositionInfo getPagePosition(ChapterCache cache, Bookmark bookmark) {
        // Unpacks the bookmark as chapter index, type, offset, an order that differs from
        // Bookmark's constructor (type, chapter, offset); a null bookmark throws
        // NullPointerException.
        return engine.getPointAt(cache, bookmark.getChapterIndex(), bookmark.getType(), bookmark.getOffset());
    }

    /**
     * Hands the bitmap, row byte count and resource id to the engine's renderPage.
     */
    public void cachePageBitmap(ChapterCache cache, Bitmap address, int rowBytes, int resourceId) {
        engine.renderPage(cache, address, rowBytes, resourceId);
    }

    /**
     * 将Bitmap传给引擎层
     */
    public void updateBitmap(ChapterCache cache, Bitmap bitmap, int rowBytes, int resourceId) {
        engine.updateBitmap(cache, bitmap, rowBytes, resourceId);
    }

    /**
     * 加载指定章节
     *
     * @param cache       缓存章节信息
     * @param chapterInfo 加载的章信息
     * @return 加载的章节信息
     */
    public ChapterInfo getChapterInfo(ChapterCache cache, ChapterRequest chapterInfo) {
        return engine.getChapterInfo(cache, chapterInfo);
    }

    /**
     * 加载指定章节
     *
     * @param cache        缓存章节信息
     * @param chapterIndex 章节的ID
     * @return 加载的章节信息
     */
    public ChapterInfo getChapterInfoByIndex(ChapterCache cache, int chapterIndex) {
        return engine.getChapterDetail(cache, chapterIndex);
    }

    /**
     * Forwards to the engine's clearAppendPage.
     */
    public void setCurrentChapter(ChapterCache cache, int sixteenBounds) {
        engine.clearAppendPage(cache, sixteenBounds);
    }

    /**
     * Passes the OnlineInfo to the engine's saveSnapshot and returns its boolean.
     */
    public boolean applyChapterOnlineInfo(ChapterCache cache, OnlineInfo chapterId) {
        return engine.saveSnapshot(cache, chapterId);
    }

    /**
     * Returns the engine's getObjectAt result for the position, page and top and bottom heights.
     */
    public PageContent hitTest(ChapterCache cache, int position, int page, float topHeight, float bottomHeight) {
        return engine.getObjectAt(cache, position, page, topHeight, bottomHeight);
    }

    public ChapterInfo getChapterInfoById(ChapterCache cache, int chapter) {
        return engine.getChapterAt(cache, chapter);
    }

    public int getChapterIndex(ChapterCache cache, String chapterName) {
        return engine.findChapterIndex(cache, chapterName);
    }

    public PositionInfo getPositionByText(ChapterCache cache, String address) {
        return engine.getTextPosition(cache, address);
    }

    public void clearCache(ChapterCache cache) {
        // Delegates to the engine's closeBook for this cache.
        engine.closeBook(cache);
    }

    public List<PageContent.ResourceInfo> getImageInfos(ChapterCache cache, int chapterIndex, int pageIndex) {
        return engine.getObjectsAt(cache, chapterIndex, pageIndex);
    }

    /**
     * Forwards both strings to the engine's updateBookField.
     */
    public boolean setFontPaths(ChapterCache cache, String lv, String folder) {
        return engine.updateBookField(cache, lv, folder);
    }

    /**
     * Forwards to the engine's removeBookmark and returns its boolean.
     */
    public boolean validateOptions(ChapterCache cache, CipherParams cipherParams) {
        return engine.removeBookmark(cache, cipherParams);
    }

    /**
     * setPageInfos, setPageInfo, getPageInfoList and releaseChapter map onto the engine's
     * append-element calls, and getPageTextInfo onto getAppendPage.
     */
    public void setPageInfos(ChapterCache cache, int sixteenBounds, List<PageInfo> list) {
        engine.setAppendElements(cache, sixteenBounds, list);
    }

    public TextInfo getPageTextInfo(ChapterCache cache, int paragraph, String lv) {
        return engine.getAppendPage(cache, paragraph, lv);
    }

    public void releaseChapter(ChapterCache cache, int paragraph) {
        engine.clearAppendElements(cache, paragraph);
    }

    public List<PageInfo> getPageInfoList(ChapterCache cache, int paragraph, int pageIndex) {
        return engine.getAppendElements(cache, paragraph, pageIndex);
    }

    /**
     * Passes the flag to the engine's setNightMode.
     */
    public void setLogEnabled(boolean debug) {
        engine.setNightMode(debug);
    }

    public void setPageInfo(ChapterCache cache, int pageIndex, PageInfo tailText) {
        engine.addAppendElement(cache, pageIndex, tailText);
    }

    /**
     * Forwards to the engine's clearHighlights; getTextRegions reads through getHighlights.
     */
    public void unloadChapter(ChapterCache cache, int pageIndex) {
        engine.clearHighlights(cache, pageIndex);
    }

    public List<TextRegion> getTextRegions(ChapterCache cache, int bookId, int chapterIndex) {
        return engine.getHighlights(cache, bookId, chapterIndex);
    }

}

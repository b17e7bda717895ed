/*
 * Opens a book and builds its chapter and catalog tables. openBook checks the path, hands each
 * bundled asset dictionary to chapterLoader, stores the path and the handle from
 * chapterLoader.openBook on the chapter cache, applies an optional bookmark, and calls initReader
 * through getSecondaryController(). initReader in this class fills chapterInfoMap and catalogList.
 * buildCatalogIndex reads both, so it must run after they are filled. The page-lock, page-index
 * and chapter-load overrides add engine cleanup around the parent's behaviour.
 */
package com.bravadex.android.readsdk.a.book;

import android.text.TextUtils;

import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.CipherParams;
import com.bravadex.android.readsdk.controller.ReaderController;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.util.SdkUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 框架内部Delegate，主要用于书籍相关信息的获取及管理。
 */
public class BookLoader extends ReaderController {

    /**
     * Paired with dictFileNames by index: the asset at dictFileNames[i] goes to
     * chapterLoader.setKey with dictTypes[i], so both arrays must keep the same length and order.
     */
    private static final Integer[] dictTypes = {2, 3};//需要读取的key对应类型
    private static final String[] dictFileNames = {"hyph_en_us.dic", "txt_regex.dic"};//对应的文件名
    /**
     * Entries stay in the order chapterLoader returned them, and buildCatalogIndex and
     * jumpSpecifiedCatalog address them by that position; copy-on-write lets readers iterate while
     * it is cleared.
     */
    private final List<CatalogInfo> catalogList = new CopyOnWriteArrayList<>();
    /**
     * Keyed by chapter index with no gaps from 0, and getChapterCount is its size; the getter
     * returns this map itself, so outside puts change the count.
     */
    private final Map<Integer, ChapterInfo> chapterInfoMap = new ConcurrentHashMap<>();
    /**
     * Index is a chapter, value is that chapter's catalog position; null until buildCatalogIndex
     * runs, empty when there are no chapters.
     */
    private int[] catalogIndexMap;

    @Override
    public void openBook(Object filePath, Bookmark bookmark, CipherParams cipherParams) throws ReadSdkException {
        String bookPath = (String) filePath;
        if (TextUtils.isEmpty(bookPath)) {
            throw new ReadSdkException("传入书籍路径为空");
        }
        try {
            //加载字典库
            loadDictionaries();
            //绑定书籍路径
            bindBookPath(bookPath);
            if (bookmark != null) {
                setBookmark(bookmark);
            }
            getSecondaryController().initReader();


            buildCatalogIndex();

            if (cipherParams != null) {
                chapterLoader.updateOptions(getChapterCache(), cipherParams);
            }
        } catch (ReadSdkException e) {
            // Tags failures from the steps above with the book path before rethrowing; other
            // exception types pass through untagged.
            e.setBookPath(bookPath);
            throw e;
        }
    }

    /**
     * 加载字典库
     */
    protected void loadDictionaries() {
        for (int i = 0; i < dictFileNames.length; ++i) {
            byte[] buffer = SdkUtils.readAssetBytes(SdkConfig2.getAppContext(),
                    dictFileNames[i]);
            if (buffer != null) {
                chapterLoader.setKey(dictTypes[i], buffer);
            }
        }
    }

    protected void bindBookPath(String bookPath) throws ReadSdkException {
        getChapterCache().setFilePath(bookPath);
        getChapterCache().setBookHandle(chapterLoader.openBook(bookPath));
    }

    @Override
    public void initReader() throws ReadSdkException {
        int pageCount = chapterLoader.getPageCount(getChapterCache());
        chapterInfoMap.clear();
        for (int i = 0; i < pageCount; i++) {
            ChapterInfo chapterInfo = chapterLoader.getChapterInfoById(getChapterCache(), i);
            // Reading stops at the first null chapter, so pageCount 10 with a null at 6 leaves
            // keys 0 to 5 and a chapter count of 6.
            if (chapterInfo == null) {
                break;
            }
            chapterInfoMap.put(i, chapterInfo);
        }

        catalogList.clear();
        // Uses the chapter count just built, so this must follow the loop; a null or empty result
        // leaves the catalog empty.
        List<CatalogInfo> catalogInfos = chapterLoader.getChapterPages(getChapterCache(),
                getChapterCount());
        if (catalogInfos != null && !catalogInfos.isEmpty()) {
            catalogList.addAll(catalogInfos);
        }
    }

    @Override
    public Map<Integer, ChapterInfo> getChapterInfoList() {
        return chapterInfoMap;
    }

    @Override
    public List<CatalogInfo> getCatalogInfoList() {
        return catalogList;
    }

    @Override
    public ChapterInfo getChapterInfo(int index) {
        return chapterInfoMap.get(index);
    }

    @Override
    public int getChapterCount() {
        return chapterInfoMap.size();
    }

    @Override
    public void putChapterInfo(int chapterIndex, ChapterInfo chapterInfo) {
        chapterInfoMap.put(chapterIndex, chapterInfo);
    }

    /**
     * 构建章节与目录映射；
     * 下标是章节，数组内容是目录
     */
    private void buildCatalogIndex() {
        // Example: 7 chapters and catalog entries at chapters 0, 2 and 5 give [0,1,1,2,2,2,3];
        // each entry claims every chapter up to its own, and chapters after the last entry get
        // catalogList.size(), here 3.
        int cCount = getChapterCount();
        if (cCount > 0) {
            catalogIndexMap = new int[cCount];
            int chapterIndex;
            int fillIndex = 0;
            int nextChapterIndex = 0;
            for (CatalogInfo catalogInfo : catalogList) {
                chapterIndex = nextChapterIndex;
                // An entry whose chapter is below nextChapterIndex fills nothing but still
                // advances fillIndex, so positions only line up when entries are sorted by
                // chapter.
                while (chapterIndex <= catalogInfo.getChapterIndex()) {
                    catalogIndexMap[chapterIndex] = fillIndex;
                    chapterIndex++;
                }
                nextChapterIndex = catalogInfo.getChapterIndex() + 1;
                fillIndex++;
            }
            chapterIndex = nextChapterIndex;
            while (chapterIndex < cCount) {
                catalogIndexMap[chapterIndex] = fillIndex;
                chapterIndex++;
            }
        } else {
            catalogIndexMap = new int[0];
        }
    }

    @Override
    public int getCurrentCatalogIndex() {
        int chapterIndex = getChapterCache().getChapterIndex();
        // One read of the field, so the bounds check and the lookup use the same array even if
        // buildCatalogIndex replaces it meanwhile.
        int[] catalogIndexMap = this.catalogIndexMap;
        if (chapterIndex >= 0 && catalogIndexMap != null && chapterIndex < catalogIndexMap.length) {
            return catalogIndexMap[chapterIndex];
        }
        return 0;
    }

    @Override
    public void jumpSpecifiedCatalog(int index) {
        if (catalogList.isEmpty()) {
            return;
        }
        if (index < 0 || index >= catalogList.size()) {
            return;
        }
        CatalogInfo catalogInfo = catalogList.get(index);
        if (catalogInfo == null) {
            return;
        }
        // With no URI the jump goes by chapter index; a URI that chapterLoader resolves to a
        // negative index also falls back to the entry's chapter index.
        if (TextUtils.isEmpty(catalogInfo.getUri())) {
            jumpToChapter(catalogInfo.getChapterIndex());
        } else {
            int jumpPageIndex = chapterLoader.getChapterIndex(getChapterCache(), catalogInfo.getUri());
            if (jumpPageIndex < 0) {
                jumpToChapter(catalogInfo.getChapterIndex());
            } else {
                jumpSpecifiedPage(catalogInfo.getUri());
            }
        }
    }

    @Override
    public ChapterInfo loadChapterInfo(int chapterIndex) {
        // Drops the engine's copy of the chapter before the parent reloads it; skipped when no
        // engine is set.
        if (engine != null) {
            engine.clearChapter(chapterIndex);
        }
        return super.loadChapterInfo(chapterIndex);
    }

    @Override
    public void setCurrentPageIndex(int currentPageIndex) {
        super.setCurrentPageIndex(currentPageIndex);
        if (engine != null) {
            engine.clearChapter(currentPageIndex);
        }
    }

    @Override
    public void setPageLocked(boolean pageLocked) {
        super.setPageLocked(pageLocked);
        if (engine != null) {
            engine.cancelAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the catalog is cleared here; the chapter map and catalog index keep their contents.
        catalogList.clear();
    }
}

/*
 * Supplies chapter text and catalog data to the reading SDK on behalf of a ReaderPresenter. The
 * SDK calls getChapter, which delegates to buildPage. buildPage looks up the chapter and reads its
 * text from the presenter's NovelBookDataModel when one exists, or from the chapter object
 * otherwise. It then applies availability and payment checks before packaging the result. Catalog,
 * chapter-map and existence queries read from the presenter's ReadBookInfo, and release resets the
 * presenter's chapter loader.
 */
package com.norveza.android.reader.content;

import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterContent;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.chapter.ChapterSource;
import com.bravadex.android.readsdk.fetch.PageFetcher;
import com.norveza.android.reader.ReaderPresenter;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.NovelPayInfo;
import com.norveza.android.reader.bean.OnlineChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：书籍阅读内容提供的类，实现ChapterSource接口
 */
public class ReaderContentProvider implements ChapterSource {
    private ReaderPresenter pageSource;

    public ReaderContentProvider(ReaderPresenter pageSource) {
        this.pageSource = pageSource;
    }

    @Override
    public Object getChapter(MarkInfo markInfo) {
        return buildPage(markInfo);
    }

    /**
     * Returns null when the book info or reader is missing, when the chapter is not an
     * OnlineChapterInfo, or when its text is empty. chapterContent stays null until it is built
     * further down, so each earlier return of chapterContent also yields null.
     */
    public ChapterContent buildPage(MarkInfo markInfo) {
        ChapterContent chapterContent = null;
        ReadBookInfo readBookInfo = pageSource.getBookInfo();
        Reader reader = pageSource.getReader();
        if (readBookInfo == null || reader == null) {
            return null;
        }
        int chapterIndex = markInfo.getChapterIndex();
        ChapterInfo chapterInfo = readBookInfo.findChapterInfoByIndex(chapterIndex);
        if (!(chapterInfo instanceof OnlineChapterInfo)) {
            return null;
        }
        OnlineChapterInfo onlineChapterInfo = (OnlineChapterInfo) chapterInfo;
        String chapterContentStr;
        NovelBookDataModel novelBookDataModel = (NovelBookDataModel) pageSource.getChapterLoader();
        if (novelBookDataModel != null) {
            chapterContentStr = novelBookDataModel.getChapterContent(onlineChapterInfo);
        } else {
            chapterContentStr = onlineChapterInfo.getChapterContent();
        }
        if (TextUtils.isEmpty(chapterContentStr)) {
            return null;
        }
        // A chapter the presenter reports as available returns null here instead of content.
        if (pageSource.isChapterAvailable(onlineChapterInfo)) {
            return chapterContent;
        }

        boolean isNeedPay;
        isNeedPay = pageSource.needsPayment(onlineChapterInfo);
        // A paid chapter only gets content when the paginate mode is not 2 and the pay info has
        // batch buy set. A free chapter first tells the presenter that loading ended successfully.
        if (isNeedPay) {
            //渲染模式为2时不提供收费章节内容
            if (reader.getRenderParams().getPaginateMode() == 2) {
                return chapterContent;
            }
            NovelPayInfo novelPayInfo = (NovelPayInfo) readBookInfo.getPayInfo();
            if (!novelPayInfo.isBatchBuy()) {
                return chapterContent;
            }
        } else {
            pageSource.onChapterLoadEnd(markInfo, true);
        }
        chapterContent = new ChapterContent();
        chapterContent.setChapterIndex(markInfo.getChapterIndex());
        chapterContent.setContent(chapterContentStr);
        String authorWords;
        if (novelBookDataModel != null) {
            authorWords = novelBookDataModel.getAuthorWords(onlineChapterInfo);
        } else {
            authorWords = onlineChapterInfo.getAuthorWords();
        }
        // Emptiness is tested on the plain author words, but the extra data stored is the HTML
        // form taken from the chapter object.
        if (!TextUtils.isEmpty(authorWords)) {
            chapterContent.setExtraData(onlineChapterInfo.getAuthorWordsHtml());
        }
        chapterContent.setTitle(chapterInfo.getName());
        // After a free chapter's text and author words are copied into the ChapterContent, they
        // are cleared on the chapter object; a paid chapter keeps them.
        if (!isNeedPay) {//非收费章节清除内容
            onlineChapterInfo.setChapterContent("");
            onlineChapterInfo.setAuthorWords("");
        }
        return chapterContent;
    }

    @Override
    public void requestChapter(MarkInfo markInfo, PageFetcher.FetchTask fetchTask) {
        pageSource.requestChapterData(markInfo, fetchTask);
    }

    @Override
    public List<CatalogInfo> getCatalogInfoList() {
        ReadBookInfo readBookInfo = pageSource.getBookInfo();
        // With no book info, callers get an empty list rather than null.
        if (readBookInfo == null) {
            return new ArrayList<>();
        } else {
            return readBookInfo.getPageExtraInfoList();
        }
    }

    @Override
    public Map<Integer, com.bravadex.android.readsdk.bean.ChapterInfo> getChapterInfoMap() {
        ReadBookInfo readBookInfo = pageSource.getBookInfo();
        if (readBookInfo == null) {
            return new ConcurrentHashMap<>();
        } else {
            return readBookInfo.getChapterExtraInfoMap();
        }
    }

    @Override
    public com.bravadex.android.readsdk.bean.ChapterInfo getChapterInfo(int chapterIndex) {
        Map<Integer, com.bravadex.android.readsdk.bean.ChapterInfo> chapterInfoMap = getChapterInfoMap();
        // Returns null for a null or empty map; otherwise returns the map entry for the index,
        // which is also null when the index is absent.
        if (chapterInfoMap != null && chapterInfoMap.size() > 0) {
            return chapterInfoMap.get(chapterIndex);
        }
        return null;
    }

    @Override
    public boolean hasChapter(int chapterIndex) {
        return pageSource.checkChapterFlag(chapterIndex);
    }

    @Override
    public void release() {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        ReaderPresenter pageSource = this.pageSource;
        if (pageSource != null) {
            pageSource.resetChapterLoader();
        }
    }
}

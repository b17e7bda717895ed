/*
 * Data model for books read from a local file. One page request opens the whole file through the
 * SDK reader. It then converts the reader's chapter map and catalog into the app's ChapterInfo and
 * CatalogInfo types and stores them on mBookInfo. isChapterPaid, isChapterFree and needsFullLoad
 * return true for any input, and isLastChapter returns false. onLoadSuccess is sent before the
 * file is opened, and onLoadFinish or onLoadError follows from the open callback.
 */
package com.norveza.android.reader.local;

import com.bravadex.android.readsdk.api.OperationCallback;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.norveza.android.reader.ReaderListener;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.book.BaseBookDataModel;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.ReaderCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalBookLoader extends BaseBookDataModel {
    LocalBookLoader(Reader reader) {
        super(reader);
    }

    @Override
    public boolean isLastChapter(MarkInfo markInfo) {
        return false;
    }

    @Override
    public void bindReaderListener(ReaderListener listener) {

    }

    @Override
    protected boolean needsFullLoad(BookInfo2.ChapterInfo chapterInfo) {
        return true;
    }

    @Override
    protected ChapterInfo toChapterInfo(BookInfo2.ChapterInfo chapterInfo) {
        return null;
    }

    @Override
    public boolean isChapterPaid(int chapterIndex) {
        return true;
    }

    @Override
    public boolean isChapterFree(int chapterIndex) {
        return true;
    }

    @Override
    public void onPageRequest(MarkInfo markInfo, ReaderCallback readerCallback) {
        readerCallback.onLoadSuccess();
        // markInfo is not used here; the file path and bookmark come from mBookInfo.
        mReader.openBook(mBookInfo.getFilePath(), mBookInfo.getBookmark(), new OperationCallback() {
            @Override
            public void onSuccess() {
                // Chapter info is stored before the catalog, so the chapter map is already on
                // mBookInfo when loadCatalog reports onStateChanged.
                loadChapterInfo();
                loadCatalog(readerCallback);
                // enabled is cleared on success and on error alike, before the callback hears the
                // outcome.
                enabled = false;
                readerCallback.onLoadFinish();
            }

            @Override
            public void onError(ReadSdkException e) {
                enabled = false;
                readerCallback.onLoadError(e);
            }
        });
    }

    /**
     * Builds a fresh map keyed by the SDK's chapter index and replaces the one on mBookInfo. Each
     * cid is the index as text, so index 3 gives cid "3", and each title comes from the SDK entry.
     */
    private void loadChapterInfo() {
        Map<Integer, ChapterInfo> infoMap = new ConcurrentHashMap<>();
        Map<Integer, com.bravadex.android.readsdk.bean.ChapterInfo> chapterInfoMap = mReader.getChapterInfoList();
        for (Map.Entry<Integer, com.bravadex.android.readsdk.bean.ChapterInfo> chapterInfoEntry : chapterInfoMap.entrySet()) {
            int index = chapterInfoEntry.getKey();
            com.bravadex.android.readsdk.bean.ChapterInfo curChapterInfo = chapterInfoEntry.getValue();
            ChapterInfo chapterInfo = new ChapterInfo();
            chapterInfo.setChapterIndex(index);
            chapterInfo.setCid(String.valueOf(index));
            chapterInfo.setName(curChapterInfo.getTitle());
            infoMap.put(index, chapterInfo);
        }
        mBookInfo.setChapterInfoMap(infoMap);
    }

    private void loadCatalog(ReaderCallback readerCallback) {
        CatalogInfo catalogInfo;
        List<CatalogInfo> catalogInfoList;
        List<com.bravadex.android.readsdk.bean.CatalogInfo> infoList = mReader.getCatalogInfoList();
        // ready is set only when the SDK returns at least one catalog entry; a null or empty list
        // stores an empty list and leaves ready as it was.
        if (infoList != null && !infoList.isEmpty()) {
            catalogInfoList = new ArrayList<>(infoList.size());
            for (com.bravadex.android.readsdk.bean.CatalogInfo info : infoList) {
                catalogInfo = new CatalogInfo();
                catalogInfo.setChapterName(info.getTitle());
                catalogInfo.setChapterUrl(info.getUri());
                catalogInfo.setChapterIndex(info.getChapterIndex());
                // Every local catalog entry gets read mode 1, download state 1 and shelf 1, and
                // its chapter id is the chapter index as text, matching the cids set in
                // loadChapterInfo.
                catalogInfo.setReadMode(1);
                catalogInfo.setChapterId(String.valueOf(info.getChapterIndex()));
                catalogInfo.setDownloadState(1);
                catalogInfo.setShelf(1);
                catalogInfoList.add(catalogInfo);
            }
            ready = true;
        } else {
            catalogInfoList = new ArrayList<>();
        }
        mBookInfo.setCatalogInfoList(catalogInfoList);
        // onStateChanged(true, true) is sent whether or not the catalog had entries, as long as a
        // callback was given.
        if (readerCallback != null) {
            readerCallback.onStateChanged(true, true);
        }
    }

}

/*
 * Serves the SDK's chapter download callbacks on behalf of a ReaderPresenter. Pending checks and
 * download requests go straight to the presenter. getChapterData decides whether a chapter can be
 * handed to the SDK from local state and, if so, returns a holder pointing at its encrypted file.
 * onChapterLoaded copies the SDK's loaded chapter attributes back into the book's chapter map, so
 * later flag checks see them.
 */
package com.norveza.android.reader.book.epub;

import android.text.TextUtils;

import com.bravadex.android.readsdk.bean.ChapterHolder;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.OnlineInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.download.DownloadListener2;
import com.bravadex.android.readsdk.fetch.PageFetcher;
import com.norveza.android.reader.ReaderPresenter;
import com.norveza.android.reader.bean.EpubPayInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.bean.ReaderChapterInfo;

import java.io.File;

public class EpubChapterProvider implements DownloadListener2 {

    /**
     * Every decision that needs book or page state is taken through this host.
     */
    private ReaderPresenter readerHost;

    public EpubChapterProvider(ReaderPresenter readerHost) {
        this.readerHost = readerHost;
    }

    @Override
    public boolean hasPending(int chapterIndex) {
        return readerHost.checkChapterFlag(chapterIndex);
    }

    @Override
    public void clearPending(int chapterIndex) {

    }

    /**
     * The host receives the fetch task and is responsible for completing it.
     */
    @Override
    public void onDownloadRequired(MarkInfo markInfo, PageFetcher.FetchTask task) {
        readerHost.requestChapterData(markInfo, task);
    }

    /**
     * Returns null, meaning nothing local is served, for title head pages, when the book info is
     * missing, and for chapters that are not a ReaderChapterInfo.
     */
    @Override
    public ChapterHolder getChapterData(MarkInfo markInfo) {
        if(readerHost.isTitleHeadPage(markInfo)) {
            return null;
        }

        ReadBookInfo bookInfo = readerHost.getBookInfo();
        if(bookInfo == null) {
            return null;
        }
        com.norveza.android.reader.bean.ChapterInfo chapterInfo = bookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
        if(chapterInfo instanceof ReaderChapterInfo) {
            ReaderChapterInfo epubChapterInfo = (ReaderChapterInfo) chapterInfo;
            ChapterInfo sdkChapterInfo = epubChapterInfo.getSdkChapter();
            EpubPayInfo payInfo = (EpubPayInfo) bookInfo.getPayInfo();
            // Continues only when the whole book is paid or the SDK chapter's flag bit 2 is clear.
            // For example, a book that is not fully paid with flag bit 2 set returns null, as does
            // a null SDK chapter in such a book.
            boolean unpaid = payInfo.isPaid() || (sdkChapterInfo != null && !sdkChapterInfo.isFlagBit2());
            if(!unpaid) {
                return null;
            }
            if(sdkChapterInfo != null) {
                // With flag bit 4 clear the chapter is served without a file path. With it set,
                // the chapter's .ec file must exist on disk. The host is told the load ended only
                // when a holder is returned.
                if(!sdkChapterInfo.isFlagBit4()) {
                    ChapterHolder chapterHolder = createChapterResult(null, sdkChapterInfo);
                    readerHost.onChapterLoadEnd(markInfo, true);
                    return chapterHolder;
                } else {
                    String chapterPath = EpubFileUtils.getEncryptedChapterPath(bookInfo.getUserId(), bookInfo.getBookId(),
                            markInfo.getChapterIndex());
                    if(new File(chapterPath).exists()) {
                        ChapterHolder chapterHolder = createChapterResult(chapterPath, sdkChapterInfo);
                        readerHost.onChapterLoadEnd(markInfo, true);
                        return chapterHolder;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Writes the path into the SDK chapter's own OnlineInfo, and only when the path is non-empty
     * and that online info exists.
     */
    private ChapterHolder createChapterResult(String chapterPath, ChapterInfo chapterInfo) {
        ChapterHolder chapterHolder = new ChapterHolder(chapterInfo);
        if(!TextUtils.isEmpty(chapterPath)) {
            OnlineInfo chapterInfo2 = chapterInfo.getOnlineInfo();
            if(chapterInfo2 != null) {
                chapterInfo2.setLocalPath(chapterPath);
            }
        }
        return chapterHolder;
    }

    /**
     * When the index is unknown, a new entry is created; it is stored only if the book has a
     * chapter map. The index, inner colors, flags and fs pages are then copied into the wrapped
     * SDK chapter, which is created when absent, so isLastChapter and getChapterData see the
     * loaded flags.
     */
    @Override
    public void onChapterLoaded(ChapterInfo chapterInfo) {
        ReadBookInfo readBookInfo = readerHost.getBookInfo();
        if(readBookInfo == null) {
            return;
        }
        if(chapterInfo != null) {
            com.norveza.android.reader.bean.ChapterInfo chapterInfo2 = readBookInfo.findChapterInfoByIndex(chapterInfo.getChapterIndex());
            if(chapterInfo2 == null) {
                ReaderChapterInfo newChapterInfo = new ReaderChapterInfo();
                newChapterInfo.setChapterIndex(chapterInfo.getChapterIndex());
                newChapterInfo.setName(chapterInfo.getTitle());
                if(readBookInfo.getChapterInfoMap() != null) {
                    readBookInfo.getChapterInfoMap().put(chapterInfo.getChapterIndex(), newChapterInfo);
                }
                chapterInfo2 = newChapterInfo;
            }
            if(chapterInfo2 instanceof ReaderChapterInfo) {
                ReaderChapterInfo readerChapterInfo = (ReaderChapterInfo) chapterInfo2;
                ChapterInfo sdkChapterInfo = readerChapterInfo.getSdkChapter();
                if(sdkChapterInfo == null) {
                    sdkChapterInfo = new ChapterInfo();
                    readerChapterInfo.setSdkChapter(sdkChapterInfo);
                }
                sdkChapterInfo.setChapterIndex(chapterInfo.getChapterIndex());
                sdkChapterInfo.setInnerBgColor(chapterInfo.getInnerBgColor());
                sdkChapterInfo.setInnerFrontColor(chapterInfo.getInnerFrontColor());
                sdkChapterInfo.setFlags(chapterInfo.getFlags());
                sdkChapterInfo.setFsPages(chapterInfo.getFsPages());
            }
        }
    }

    @Override
    public void onChapterUpdated(ChapterInfo chapterInfo) {

    }
}

/*
 * Converts a reader's ReadBookInfo into the ListenBookInfo that listen-book playback uses. It
 * copies id, cover, name, speaker data, the current chapter name, the chapter count and the file
 * format. It also maps each catalog entry to a ChapterInfo that holds only its id and name.
 * fillChapterList rebuilds just that chapter list on an existing ListenBookInfo and reports how
 * many chapters it added.
 */
package com.norveza.listen;

import android.os.Build;

import com.bravadex.android.audio.bean.SpeakerInfo;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.bean.ChapterInfo;
import com.norveza.bean.ListenBookInfo;

import java.util.ArrayList;
import java.util.List;

public class ListenBookInfoBuilder {

    /**
     * A null mReadBookInfo returns a new, empty ListenBookInfo. Only a from value of 1 sets the
     * background-support flag; other values leave it at its default.
     */
    public static ListenBookInfo buildListenBookInfo(final ReadBookInfo mReadBookInfo,
                                                     int from, List<SpeakerInfo> speakerInfoList,
                                                     String mBookSpeakerName) {
        ListenBookInfo mListenBookInfo = new ListenBookInfo();
        if (mReadBookInfo != null) {
            mListenBookInfo.setBookId(mReadBookInfo.getBookId());
            mListenBookInfo.setImageUrl(mReadBookInfo
                    .getImageUrl());
            mListenBookInfo.setBookName(mReadBookInfo.getBookName());
            mListenBookInfo.setSpeakerInfoList(speakerInfoList);
            mListenBookInfo.setSpeakerName(mBookSpeakerName);

            // 当前播放章节
            mListenBookInfo.setChapterName(mReadBookInfo
                    .getCurrentChapterInfo() != null ? mReadBookInfo
                    .getCurrentChapterInfo().getName()
                    : mReadBookInfo.getBookName());
            // 总章节数
            mListenBookInfo
                    .setTotalChapter(mReadBookInfo.getCatalogInfoList() != null ? mReadBookInfo
                            .getCatalogInfoList().size() : 0);
            // The current chapter name falls back to the book name, and the total is 0 when there
            // is no catalog list.
            mListenBookInfo.setTopClass("");
            // 设置文件格式
            mListenBookInfo.setFileFormat(mReadBookInfo.getFileFormat());

            // 来源为1时，仅 Android 6.0 及以上支持后台播放
            if (from == 1) {
                mListenBookInfo.setSupportBackground(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
            }
            List<CatalogInfo> catalogInfos = mReadBookInfo
                    .getCatalogInfoList();
            // With a null or empty catalog the chapter list is left unset. Otherwise, for example,
            // three catalog entries give three ChapterInfo objects in the same order.
            if (catalogInfos != null && catalogInfos.size() > 0) {
                List<ChapterInfo> chapterInfos = new ArrayList<ChapterInfo>();
                for (CatalogInfo catalogInfo : catalogInfos) {
                    ChapterInfo info = new ChapterInfo();
                    info.setChapterId(catalogInfo.getChapterId());
                    info.setChapterName(catalogInfo.getChapterName());
                    chapterInfos.add(info);
                }
                mListenBookInfo.setChapterList(chapterInfos);
            }
        }
        return mListenBookInfo;
    }

    /**
     * bookInfo must be non-null because it is dereferenced at once. The return value is the
     * catalog size, for example 12. It is 0 for a null or empty catalog, and then listenBookInfo
     * is not touched.
     */
    public static int fillChapterList(ListenBookInfo listenBookInfo,
                                      ReadBookInfo bookInfo) {
        List<CatalogInfo> mCatalogInfos = bookInfo.getCatalogInfoList();
        if (mCatalogInfos != null && mCatalogInfos.size() > 0) {
            List<ChapterInfo> chapterInfos = new ArrayList<ChapterInfo>();
            for (CatalogInfo catalogInfo : mCatalogInfos) {
                ChapterInfo info = new ChapterInfo();
                info.setChapterId(catalogInfo.getChapterId());
                info.setChapterName(catalogInfo.getChapterName());
                chapterInfos.add(info);
            }
            listenBookInfo.setChapterList(chapterInfos);
            return mCatalogInfos.size();
        }
        return 0;
    }
}

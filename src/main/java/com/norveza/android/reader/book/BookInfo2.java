/*
 * Read and write contract for a book shown by the reader. It covers metadata, discount, VIP and
 * pay flags, add, read, update and monthly-end times, per-chapter download info keyed by string,
 * the catalog as string maps, and chapter lookups by index or by the current position. Chapters
 * are exposed through the nested ChapterInfo view.
 */
package com.norveza.android.reader.book;

import com.norveza.android.reader.bean.BookAppendExtInfo;

import java.util.List;
import java.util.Map;

public interface BookInfo2 {

    boolean isDiscountBook();

    String getDiscount();

    boolean isVipBook();

    int getBookSubType();

    int getBookType();

    long getAddTime();

    void setAddTime(long addTime);

    String getBookAuthor();

    String getBookCover();

    String getBookDesc();

    String getBookName();

    int getChapterCount();

    String getCurrency();

    long getLastReadTime();

    void clearCache();

    String getPayInfo();

    String getImageUrl();

    void putChapterInfo(String key, BookAppendExtInfo extInfo);

    String getCheckupParams();

    Map<String, BookAppendExtInfo> getDownloadInfoMap();

    ChapterInfo getCurrentChapter();

    boolean isBookOffline();

    boolean isFreeReadActBook();

    ChapterInfo getChapter(int chapterIndex);

    List<Map<String, String>> getCatalogItems();

    String getAuthorId();

    String getPublisher();

    int getReadFeatureOpt();

    void setReadFeatureOpt(int readFeatureOpt);

    long getMonthlyEndTime();

    void setMonthlyEndTime(long monthlyEndTime);

    boolean isPayFree();

    int getRewardState();

    String getDisType();

    String getUserID();

    void setUserID(String userID);

    void setLastUpdateTime(long time);

    void setBookDesc(String bookDesc);

    long getLastUpdateTime();

    boolean isCatalogSortAsc();

    String getBatchBuy();

    boolean isAutoBuy();

    /**
     * Per-chapter view carrying pay, price, trial and shelf values. EpubBookLoader.toChapterInfo
     * reads only its index and its type. It uses the index to find the loader's own chapter entry
     * and copies the type onto that entry.
     */
    interface ChapterInfo {

        String getChapterUrl();

        String getChaptercontent();

        int getChapterIndex();

        String getName();

        int getPayType();

        String getPayMode();

        String getCid();

        String getContentKey();

        String getOriginalPrice();

        String getDiscountPrice();

        String getChapterType();

        int getCatalogPayState();

        String getAuthorWords();

        int getTrialChapter();

        int getShelf();
    }

}

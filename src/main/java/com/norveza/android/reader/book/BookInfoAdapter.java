/*
 * Presents a ReadBookInfo through the BookInfo2 interface. Each adapt call builds a new anonymous
 * wrapper that keeps no state of its own. Getters read the wrapped object when called, and setters
 * write straight back to it. Many members call getPayInfo() or getFeatureInfo() on the result
 * without a null check, so those must be non-null before such members are used.
 */
package com.norveza.android.reader.book;

import android.text.TextUtils;

import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.bean.NovelPayInfo;
import com.norveza.android.reader.bean.PayInfo;
import com.norveza.android.reader.bean.ReadBookInfo;

import java.util.List;
import java.util.Map;

public class BookInfoAdapter {

    /**
     * The returned view tracks later changes to readBookInfo because nothing is read at creation.
     */
    public static BookInfo2 adapt(ReadBookInfo readBookInfo) {

        return new BookInfo2() {

            @Override
            public String getBookCover() {
                return readBookInfo.getBookId();
            }

            @Override
            public String getBookName() {
                return readBookInfo.getBookName();
            }

            @Override
            public String getBookAuthor() {
                return readBookInfo.getAuthor();
            }

            @Override
            public String getBatchBuy() {
                // Yields "1" only when the pay info's dis type equals "3", and an empty string for
                // any other value, including null.
                return TextUtils.equals(readBookInfo.getPayInfo().getDisType(),
                        "3") ? "1" : "";
            }

            @Override
            public int getBookType() {
                // Any book type other than 3 returns 8 regardless of pay mode.
                if (readBookInfo.getType() != 3){
                    return 8;
                }

                int value = readBookInfo.getPayMode();
                // For type 3, pay mode 0 maps to 0, 1 to 3, 2 to 6 and 3 to 5; any other value
                // falls back to 0. For example, pay mode 2 returns 6.
                switch (value) {
                    case 0:
                        return 0;
                    case 1:
                        return 3;
                    case 2:
                        return 6;
                    case 3:
                        return 5;
                    default:
                        return 0;
                }
            }

            @Override
            public String getUserID() {
                return readBookInfo.getUserId();
            }

            @Override
            public ChapterInfo getCurrentChapter() {
                // Pairs the current index with the current chapter bean; a null bean still yields
                // a wrapper whose getters return defaults.
                return new com.norveza.android.reader.book.ChapterInfo(readBookInfo.getCurrentChapterIndex(),readBookInfo.getCurrentChapterInfo());
            }

            @Override
            public ChapterInfo getChapter(int chapterIndex) {
                // An index with no chapter gives a wrapper holding that index and a null bean, not
                // a null result.
                return new com.norveza.android.reader.book.ChapterInfo(chapterIndex,readBookInfo.findChapterInfoByIndex(chapterIndex));
            }

            @Override
            public int getBookSubType() {
                return readBookInfo.getSubType();
            }

            @Override
            public void setBookDesc(String desc) {
                readBookInfo.setPayParams(desc);
            }

            @Override
            public String getBookDesc() {
                // Always null; setBookDesc does not feed this getter.
                return null;
            }

            @Override
            public boolean isBookOffline() {
                return readBookInfo.getPayInfo().isAutoBuy();
            }

            @Override
            public String getDisType() {
                return readBookInfo.getPayInfo().getDisType();
            }

            @Override
            public boolean isVipBook() {
                // Only a NovelPayInfo can make this false. Any other PayInfo, or a null one since
                // instanceof fails on null, yields true.
                PayInfo payInfo = readBookInfo.getPayInfo();
                if (payInfo instanceof NovelPayInfo){
                    return ((NovelPayInfo) payInfo).isBatchBuy();
                }
                return true;
            }

            @Override
            public String getPublisher() {
                return readBookInfo.getSourceId();
            }

            @Override
            public int getRewardState() {
                return readBookInfo.getFeatureInfo().getRewardState();
            }

            @Override
            public String getImageUrl() {
                return readBookInfo.getImageUrl();
            }

            @Override
            public String getAuthorId() {
                return readBookInfo.getPayInfo().getVipPrice();
            }

            @Override
            public void setReadFeatureOpt(int feature) {
                readBookInfo.getPayInfo().setMonthlyCount(feature);
            }

            @Override
            public String getPayInfo() {
                return readBookInfo.getCatalogVersion();
            }

            @Override
            public long getLastUpdateTime() {
                return readBookInfo.getDownloadSize();
            }

            @Override
            public String getCurrency() {
                return readBookInfo.getFilePath();
            }

            @Override
            public int getReadFeatureOpt() {
                return readBookInfo.getFeatureInfo().getReadFeatureOpt();
            }

            @Override
            public void setUserID(String userId) {
                readBookInfo.setCatalogVersion(userId);
            }

            @Override
            public void setLastUpdateTime(long time) {
                readBookInfo.setDownloadSize(time);
            }

            @Override
            public void setAddTime(long readTime) {
                readBookInfo.setTotalSize(readTime);
            }

            @Override
            public void setMonthlyEndTime(long time) {
                readBookInfo.setFreeChapterCount(time);
            }

            @Override
            public boolean isPayFree() {
                return readBookInfo.isLimitedFree();
            }

            @Override
            public String getDiscount() {
                return readBookInfo.getDiscount();
            }

            @Override
            public long getAddTime() {
                return readBookInfo.getAddTime();
            }

            @Override
            public boolean isCatalogSortAsc() {
                return readBookInfo.isCatalogSortAsc();
            }

            @Override
            public void clearCache() {
                readBookInfo.clearPageAppendInfos();
            }

            @Override
            public void putChapterInfo(String key, BookAppendExtInfo extra) {
                readBookInfo.putFlowAppendInfo(key,extra);
            }

            @Override
            public Map<String, BookAppendExtInfo> getDownloadInfoMap() {
                return readBookInfo.getFlowAppendInfos();
            }

            @Override
            public long getMonthlyEndTime() {
                return readBookInfo.getPayInfo().getMonthlyEndTime();
            }

            @Override
            public boolean isDiscountBook() {
                return readBookInfo.getPayInfo().isAllBookDiscount();
            }

            @Override
            public boolean isAutoBuy() {
                return readBookInfo.getFeatureInfo().isAutoBuy();
            }

            @Override
            public List<Map<String, String>> getCatalogItems() {
                return readBookInfo.getFeatureInfo().getRelateList();
            }

            @Override
            public boolean isFreeReadActBook() {
                return readBookInfo.getFeatureInfo().isFreeReadActBook();
            }

            @Override
            public long getLastReadTime() {
                return readBookInfo.getLastOpenTime();
            }

            @Override
            public int getChapterCount() {
                // Reads the book's page count.
                return readBookInfo.getPageCount();
            }

            @Override
            public String getCheckupParams() {
                return readBookInfo.getCheckupParams();
            }

        };
    }
}

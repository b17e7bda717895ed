/*
 * Holds the placement rules for one recommendation delivery and answers which chapter or page
 * positions qualify. setDeliveryInfo parses the delivery's extension info into one of two modes:
 * an explicit list of ids, or an inclusive range with a step. shouldRecommend, findNextIndex and
 * findPreviousIndex then query whichever mode is active. Subclasses receive the book through
 * setBookInfo and implement preloadRecommend to fetch content for the positions these queries
 * select. They also share showTimesPerDay and the exposed flag for their per-day display counting.
 */
package com.norveza.reader.recommend;

import android.text.TextUtils;

import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseRecommend {

    protected final NorvezaReaderPresenter mBaseNorvezaReaderPresenter;
    protected int showTimesPerDay;
    /**
     * Comma-split values of showTitleText, cleared and refilled on every setDeliveryInfo call that
     * carries ext info.
     */
    protected List<String> recommendChapterIds;
    /**
     * Comma-split values of showStyleText used in id-list mode; as a CopyOnWriteArrayList,
     * iteration in the find methods works on a snapshot even while setDeliveryInfo clears and
     * refills it.
     */
    protected List<String> chapterIdList;
    /**
     * True selects id-list mode and false selects range mode; only setDeliveryInfo changes it.
     */
    protected boolean useIdList;
    /**
     * Range bounds are inclusive, and a rangeStep of zero or less accepts every index in the
     * range.
     */
    protected int rangeStart;
    protected int rangeEnd;
    protected int rangeStep;
    protected ReadBookInfo mBookInfo;
    protected long deliveryId;
    /**
     * Set once a subclass has counted a display, so that the shown subclasses count one display at
     * most.
     */
    protected boolean exposed = false;
    protected AdInfoResult deliveryInfo;

    public BaseRecommend(NorvezaReaderPresenter readerPresenter) {
        mBaseNorvezaReaderPresenter = readerPresenter;
    }

    public void setBookInfo(ReadBookInfo bookInfo) {
        mBookInfo = bookInfo;
    }

    public void setDeliveryInfo(AdInfoResult deliveryInfo) {
        // A null delivery, or one without ext info, leaves the earlier ids, range and daily limit
        // as they were.
        this.deliveryInfo = deliveryInfo;

        if (deliveryInfo == null) {
            return;
        }

        deliveryId = deliveryInfo.getDeliveryId();
        AdInfoResult.ExtInfo extInfo = deliveryInfo.getExtInfo();
        if (extInfo == null) {
            return;
        }
        int showAtEndInterval = extInfo.getShowAtEndInterval();
        // Value 1 selects id-list mode, and the list is cleared first so that ids from a previous
        // delivery do not linger.
        if (showAtEndInterval == 1) {
            useIdList = true;
            if (chapterIdList != null) {
                chapterIdList.clear();
            }
            String showStyleText = extInfo.getShowStyleText();
            if (!TextUtils.isEmpty(showStyleText)) {
                String[] split = showStyleText.split(",");
                if (split != null && split.length > 0) {
                    if (chapterIdList == null) {
                        chapterIdList = new CopyOnWriteArrayList<>();
                    }
                    // Entries are not trimmed, so "3, 8" yields " 8", which matches no
                    // String.valueOf result and fails parseInt in the find methods.
                    chapterIdList.addAll(Arrays.asList(split));
                }
            }
        } else if (showAtEndInterval == 2) {
            // Value 2 builds range mode from three ext fields; any other value keeps the previous
            // mode and its data.
            useIdList = false;
            rangeStart = extInfo.getShowStyleType();
            rangeEnd = extInfo.getShowRepeatCount();
            rangeStep = extInfo.getShowRepeatLimit();
        }
        if (recommendChapterIds != null) {
            recommendChapterIds.clear();
        }
        String showTitleText = extInfo.getShowTitleText();
        if (!TextUtils.isEmpty(showTitleText)) {
            String[] split = showTitleText.split(",");
            if (split != null && split.length > 0) {
                if (recommendChapterIds == null) {
                    recommendChapterIds = new ArrayList<>();
                }
                recommendChapterIds.addAll(Arrays.asList(split));
            }
        }
        showTimesPerDay = extInfo.getShowTimesPerDay();
    }

    /**
     * Id-list mode matches the decimal string of the index exactly. In range mode with start 3,
     * end 20 and step 5, the indexes 3, 8, 13 and 18 are accepted, while 14 is rejected because
     * (14-3)%5 is 1.
     */
    public boolean shouldRecommend(int idOrIndex) {
        if (useIdList) {
            return chapterIdList != null
                    && !chapterIdList.isEmpty()
                    && chapterIdList.contains(String.valueOf(idOrIndex));
        } else {
            if (idOrIndex < rangeStart || idOrIndex > rangeEnd) {
                return false;
            }
            return rangeStep <= 0 || (idOrIndex - rangeStart) % rangeStep == 0;
        }
    }

    /**
     * 查找下一个推荐项的索引
     * 在 ID 列表或步进范围中查找大于当前索引的下一个值
     */
    protected int findNextIndex(int currentIndex) {
        if (useIdList) {
            if (chapterIdList == null || chapterIdList.isEmpty()) {
                return -1;
            }
            // Returns the first entry, in list order, whose value exceeds currentIndex; entries
            // that cannot be parsed are skipped.
            for (String id : chapterIdList) {
                try {
                    int idIndex = Integer.parseInt(id);
                    if (idIndex > currentIndex) {
                        return idIndex;
                    }
                } catch (NumberFormatException e) {
                    if (AppConfig.DEBUG) e.printStackTrace();
                }
            }
        } else {
            // 步长未配置时范围内每一章都推荐
            int step = rangeStep > 0 ? rangeStep : 1;
            // With start 3, end 20, step 5 and current 5, the loop passes 3 and returns 8; it
            // returns -1 when current is at or past the last member.
            for (int i = rangeStart; i <= rangeEnd; i += step) {
                if (i > currentIndex) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 查找上一个推荐项的索引
     * 在 ID 列表或步进范围中查找小于当前索引的上一个值
     */
    protected int findPreviousIndex(int currentIndex) {
        if (useIdList) {
            if (chapterIdList == null || chapterIdList.isEmpty()) {
                return -1;
            }
            // Walks from the tail, so it returns the last entry in list order that lies below
            // currentIndex.
            for (int i = chapterIdList.size() - 1; i >= 0; i--) {
                try {
                    int idIndex = Integer.parseInt(chapterIdList.get(i));
                    if (idIndex < currentIndex) {
                        return idIndex;
                    }
                } catch (NumberFormatException e) {
                    if (AppConfig.DEBUG) e.printStackTrace();
                }
            }
        } else {
            // 步长未配置时范围内每一章都推荐
            int step = rangeStep > 0 ? rangeStep : 1;
            // Starts at the last member of the range: with start 3, end 20 and step 5 that is 20 -
            // 17%5 = 18, followed by 13, 8 and 3, so current 10 returns 8. The i <= rangeEnd test
            // stops the loop from yielding a value above rangeEnd when rangeStart exceeds
            // rangeEnd.
            for (int i = rangeEnd - (rangeEnd - rangeStart) % step; i >= rangeStart && i <= rangeEnd; i -= step) {
                if (i < currentIndex) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Fetches recommendation data for one position; the shown subclasses run the request on their
     * own executor and cache the result.
     */
    abstract void preloadRecommend(int chapterIndex, int pageIndex);

}

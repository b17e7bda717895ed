/*
 * Derives bookshelf display data from BookMarkInfo: audio and best-book checks by type code, the
 * chapter progress line from app string resources, and a truncated percent label. It also loads
 * skinned drawables that return null instead of failing on out-of-memory.
 */
package com.norveza.bookshelf.util2;

import android.graphics.drawable.Drawable;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Desc:处理、构建一些 BookShelf 相关的一些公用数据
 *
 */
public class BookShelfUtils {
    private static final String TAG = CommonUtils.addSqPrefix("BookShelfUtils");

    public static boolean isAudioBook(BookMarkInfo markInfo) {
        return markInfo.getBookType() == 4;
    }

    /**
     * Returns the best-book badge when book type is 13 or the book is built in (getInlayBook() ==
     * 1); otherwise, and for null input, null.
     */
    public static Drawable getBestBookIcon(BookMarkInfo markInfo) {
        Drawable bestBook = null;
        if (markInfo == null) {
            return null;
        }
        if (markInfo.getBookType() == 13 || 1 == markInfo.getInlayBook()) {
            bestBook = AppContextHolder.getApplication().getResources().getDrawable(R.drawable.bookshelf_item_best);
        }
        return bestBook;
    }
    public static String getProgressText(BookMarkInfo markInfo) {
        if (markInfo == null) {
            return null;
        }
        int totalChapter = markInfo.getTotalChapter();
        // An unknown chapter count or a negative percent shows plain unread, before the chapter
        // index is examined.
        if (totalChapter <= 0 || markInfo.getPercent() < 0) {
            return AppContextHolder.getApplication()
                    .getString(R.string.book_unread);
        }

        // chapterIndex < 0 时按未阅读显示
        if (markInfo.getChapterIndex() < 0) {
            return AppContextHolder.getApplication().
                    getString(R.string.book_progress_info_unread, totalChapter);
        }

        // Chapter index is zero-based, so chapterIndex 4 of 120 chapters is shown as chapter 5 of
        // 120.
        int readChapterIndex = (markInfo.getChapterIndex() + 1);
        return AppContextHolder.getApplication()
                .getString(R.string.book_progress_info,
                        readChapterIndex, totalChapter);
    }

    public static String getUpdateStateText() {
        return AppContextHolder.getApplication().getString(R.string.bookmark_state_update);
    }

    /**
     * 若百分比有小于0.1的，显示为0.1%
     * @param percent 百分比进度
     * @return 书籍进度
     */
    public static String formatPercent(float percent) {
        try {
            if (percent <= 0.1f) {
                return "0.1%";
            }
            if (percent >= 100f) {
                return "100%";
            }
            // The float goes through Float.toString into BigDecimal so its binary value is not
            // expanded, and DOWN truncates to one decimal: 12.37 gives "12.3%", 5.0 gives "5%",
            // and 0.15 passes the first check yet prints "0.1%".
            DecimalFormat df = new DecimalFormat("#0.#");
            df.setRoundingMode(RoundingMode.DOWN);
            return df.format(new BigDecimal(Float.toString(percent))) + "%";
        } catch (NullPointerException e) {
            AppLog.e(TAG, "获取书籍阅读进度异常，传入的percent = " + percent + ", 异常信息：" + e);
            return percent + "%";
        }
    }

    /**
     * 获取drawable的方法，含oom容错处理能力
     *
     * @param resId 资源ID
     * @return Drawable
     */
    public static Drawable getDrawable(int resId) {
        // Callers must handle a null result, returned when decoding runs out of memory.
        try {
            return SkinResourceUtils.getDrawable(resId);
        } catch (OutOfMemoryError e) {
            AppLog.e(TAG, e.getMessage());
            return null;
        }
    }
}

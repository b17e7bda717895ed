/*
 * Feeds reader activity into two metrics paths: reading-time events to the ReadTimeManager
 * singleton, and per-page word counts to a ReadWordCountManager this class creates. bindBook must
 * run first. It stores the book, initialises ReadTimeManager with flags derived from it, and binds
 * the word-count manager, which ignores page events until then. Each page event goes to word
 * counting and is then reported as a read action whose code depends on the active flag and on
 * whether the activity is finishing. Account changes and destruction are passed on to the
 * word-count manager.
 */
package com.norveza.reader.metrics;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.settings.ReadSettingsPresenter;
import com.norveza.base.log.ReadTimeManager;
import com.norveza.base.log.model.BookFlags;
import com.norveza.base.log.model.ChapterRecord;
import com.norveza.database.model.DbUserInfo;
import com.norveza.reader.metrics.wordcount.ReadWordCountManager;
import com.norveza.y4.common.file.ReaderUtils;

import java.util.Map;

/**
 * 阅读进度管理类
 */
public class ReadProgressManager {

    private final ReadWordCountManager wordCountManager;
    private BookInfo2 bookInfo;
    private Activity mActivity;

    public ReadProgressManager(Activity activity) {
        this.mActivity = activity;
        wordCountManager = new ReadWordCountManager();
    }

    public void bindBook(BookInfo2 bookInfo2, ReadSettingsPresenter settingsPresenter) {
        this.bookInfo = bookInfo2;
        // ReadTimeManager is initialised with the new book before the word-count manager is bound
        // to it.
        reportBookInfo();
        wordCountManager.bindBook(bookInfo2, settingsPresenter);
    }

    public void saveChapterProgress(ChapterRecord chapterRecord, boolean isFree) {
        // The id is rewritten in place on the caller's record before ReadTimeManager sees it.
        chapterRecord.setChapterId(normalizeChapterId(chapterRecord.getChapterId()));
        ReadTimeManager.getInstance().onChapterChanged(chapterRecord, isFree);
    }

    private String normalizeChapterId(String chapterId) {
        // Only the exact id "-1" maps to "-99999"; null and every other id pass through unchanged.
        if (TextUtils.equals(chapterId, "-1")) {
            return "-99999";
        }

        return chapterId;
    }

    /**
     * 统计分页日志
     */
    public void recordPageRead(String chapterId, int chapterOffset, int curPageIndex, boolean isFreeBook,
                               boolean isActive) {
        // Word counting runs before the read action is reported, and both receive the same
        // isActive flag.
        wordCountManager.onPageRead(chapterId, chapterOffset, curPageIndex, isActive);
        reportExit(isFreeBook, isActive);
    }

    public void onAccountChanged(DbUserInfo oldUserInfo, DbUserInfo newUserInfo) {
        wordCountManager.onAccountChanged(oldUserInfo, newUserInfo);
    }

    public void onDestroy() {
        wordCountManager.onDestroy();
    }

    private void reportBookInfo() {
        // reportBookInfo is called only from bindBook, so binding a null book leaves
        // ReadTimeManager uninitialised.
        if (bookInfo == null) {
            return;
        }
        BookFlags bookFlags = new BookFlags();
        String bookId;
        // Local books share one fixed literal id and always get the reward flag. Other books use
        // the getBookCover value as their id and keep the default reward flag.
        if (ReaderUtils.isLocalBook(bookInfo)) {
            bookId = "bendishu";
            bookFlags.setReward(true);
        } else {
            bookId = bookInfo.getBookCover();
        }
        bookFlags.setBookId(bookId);
        bookFlags.setVoice(hasAnyDownloadFlag(bookInfo));
        bookFlags.setShare(ReaderUtils.isFeaturedBook(bookInfo));
        // The comment flag is set only when the dis-type string is exactly "5".
        bookFlags.setComment(TextUtils.equals(bookInfo.getDisType(), "5"));
        bookFlags.setDownload(bookInfo.isBookOffline());
        ReadTimeManager.getInstance().init(bookFlags, bookInfo.getUserID(), mActivity.getApplicationContext());
    }

    /**
     * Returns true when at least one non-null map entry has isBreakPage set and a sub-type of 0,
     * 1, 2 or 3. A null or empty map gives false. Once a flag is true it is no longer recomputed,
     * so later entries cannot clear it.
     */
    public static boolean hasAnyDownloadFlag(BookInfo2 bookInfo) {
        Map<String, BookAppendExtInfo> downloadInfoMap = bookInfo.getDownloadInfoMap();
        if (downloadInfoMap == null || downloadInfoMap.isEmpty()) {
            return false;
        }
        boolean hasMp4Download = false;
        boolean hasWavDownload = false;
        boolean hasMp3Download = false;
        boolean hasInkDownload = false;
        for (Map.Entry<String, BookAppendExtInfo> entry : downloadInfoMap.entrySet()) {
            BookAppendExtInfo appendExtInfo = entry.getValue();
            if (appendExtInfo == null) {
                continue;
            }
            if (!hasWavDownload) {
                hasWavDownload = appendExtInfo.isBreakPage()
                        && appendExtInfo.getAppendSubType() == 0;
            }
            if (!hasMp4Download) {
                hasMp4Download = appendExtInfo.isBreakPage()
                        && appendExtInfo.getAppendSubType() == 1;
            }
            if (!hasMp3Download) {
                hasMp3Download = appendExtInfo.isBreakPage()
                        && appendExtInfo.getAppendSubType() == 2;
            }
            if (!hasInkDownload) {
                hasInkDownload = appendExtInfo.isBreakPage()
                        && appendExtInfo.getAppendSubType() == 3;
            }
        }
        return hasMp4Download || hasMp3Download || hasWavDownload || hasInkDownload;
    }

    private void reportExit(boolean isFreeBook, boolean isActive) {
        // The action code is 1 when active and finishing, 2 when active and not finishing, and 3
        // whenever inactive, whatever the activity state.
        if (isActive) {
            if (mActivity.isFinishing()) {
                ReadTimeManager.getInstance().onReadAction(1, isFreeBook);
            } else {
                ReadTimeManager.getInstance().onReadAction(2, isFreeBook);
            }
        } else {
            ReadTimeManager.getInstance().onReadAction(3, isFreeBook);
        }
    }
}

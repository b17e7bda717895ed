/*
 * Filters page-read word-count events before they reach the ReadWordCountUploader this class owns,
 * adding the current font size from the read settings. bindBook supplies the book and settings and
 * passes the book to the uploader. Until bindBook is called, and always for local books, page
 * events are dropped. Account changes and destruction are forwarded unchanged.
 */
package com.norveza.reader.metrics.wordcount;

import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.settings.ReadSettingsPresenter;
import com.norveza.database.model.DbUserInfo;
import com.norveza.y4.common.file.ReaderUtils;

/**
 * 字数打点上传
 */
public class ReadWordCountManager {

    private final ReadWordCountUploader uploader;
    private ReadSettingsPresenter settings;
    private BookInfo2 bookInfo;

    public ReadWordCountManager() {
        uploader = new ReadWordCountUploader();
    }

    public void bindBook(BookInfo2 bookInfo, ReadSettingsPresenter settings) {
        this.bookInfo = bookInfo;
        this.settings = settings;
        uploader.setBookInfo(bookInfo);
    }

    public void onPageRead(String chapterId, int pagePosition, int words, boolean exit) {
        // Local books are never counted.
        if (bookInfo == null || ReaderUtils.isLocalBook(bookInfo)) {
            return;
        }
        addWordCount(chapterId, pagePosition, words, exit);
    }

    public void onAccountChanged(DbUserInfo oldUserInfo, DbUserInfo newUserInfo) {
        uploader.onAccountChanged(oldUserInfo, newUserInfo);
    }

    public void onDestroy() {
        uploader.onDestroy();
    }

    private void addWordCount(String chapterId, int pagePosition, int words, boolean exit) {
        if (settings == null) {
            return;
        }
        // Font size is read on every page event, so a settings change applies from the next
        // recorded page.
        int fontSize = settings.getSettings().getFontSize();
        uploader.addWordCount(chapterId, pagePosition, words, fontSize, exit);
    }
}

/*
 * Operations a reader page offers to its catalog panel: opening and closing it, listing chapters,
 * reporting the current chapter index and jumping to a chapter.
 */
package com.norveza.y4.view;

import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.ReadSettings;

import java.util.List;

public interface CatalogController {
    void refreshCatalog();

    void notifyCatalogChanged();

    List<CatalogInfo> getCatalogChapters();

    void openCatalog();

    void closeCatalog();

    boolean isCatalogOpen();
    boolean hasCatalog();
    
    List<? extends CatalogInfo> getChapterList();
    
    boolean openBook(BookInfo2 bookInfo);

    BookInfo2 getBookInfo();

    int getCurrentCatalogIndex();

    ReadSettings getReaderSettings();

    void jumpToChapter(int index);

}

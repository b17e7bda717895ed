/*
 * Callbacks that let an edit bar drive selection, deletion, bookshelf adding and edit mode on a
 * history list.
 */
package com.norveza.bookshelf.readhistory.listener;

public interface HistoryEditListener {
    void onAddBookmarkClicked();

    void onDataChanged();

    void onDeleteClicked();

    void selectAll(boolean selected);

    void setEditMode(boolean selected);
}

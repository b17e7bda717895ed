/*
 * Mutable status record that the chapter progress listener passes on to
 * ReaderListener.onChapterEvent; all fields start at false or 0.
 */
package com.norveza.android.reader.book;

public class CatalogBottomBarStatus {

    public boolean needShow = false;

    public int type = 0;

    public int progress = 0;

    public int state = 0;

    @Override
    public String toString() {
        return "CatalogBottomBarStatus [needShow=" + needShow + ", type=" + type + ", progress="
                + progress + ", state=" + state + "]";
    }

}

/*
 * Carries a shelf checkup result as a list of BookmarkUpdateItem, plus a string-keyed map whose
 * values setList folds into that list. getHashList hands out the live map. Entries put into it
 * before setList is called are appended to the list passed in, but later entries are not.
 */
package com.norveza.common.bookmark.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：分解bookId返回信息
 */

public class BookmarkListUpdateBean implements Serializable {
    private static final long serialVersionUID = -3060281513639297584L;

    /**
     * Mutable through getHashList. Its non-null values are copied into list only while setList
     * runs.
     */
    private HashMap<String, BookmarkUpdateItem> hashList = new HashMap<String, BookmarkUpdateItem>();
    private List<BookmarkUpdateItem> list = new ArrayList<BookmarkUpdateItem>();

    public HashMap<String, BookmarkUpdateItem> getHashList() {
        return hashList;
    }

    /**
     * Keeps the caller's list object itself, then adds the map's non-null values to it, so the
     * caller's list grows too. For example, a list of 2 items with 1 map entry ends up with 3.
     */
    public void setList(List<BookmarkUpdateItem> list) {
        this.list = list;
        for (Map.Entry<String, BookmarkUpdateItem> entry : hashList.entrySet()) {
            BookmarkUpdateItem value = entry.getValue();
            if (value != null) {
                list.add(value);
            }
        }
    }

    public List<BookmarkUpdateItem> getList() {
        return list;
    }

}

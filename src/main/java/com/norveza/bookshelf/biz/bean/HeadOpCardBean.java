/*
 * Serializable holder for a state code, a message and a map of bookmark update items keyed by
 * string. getList flattens the map's non-null values into a new list on each call.
 */
package com.norveza.bookshelf.biz.bean;

import com.norveza.common.bookmark.bean.BookmarkUpdateItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HeadOpCardBean implements Serializable {


    private static final long serialVersionUID = -3060281513639297584L;
    private int state;
    private String message;
    private HashMap<String , BookmarkUpdateItem> data = new HashMap<>();
    private List<BookmarkUpdateItem> list = new ArrayList<>();

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public HashMap<String, BookmarkUpdateItem> getData() {
        return data;
    }

    /**
     * Returns null, not an empty list, when the map is null or empty. Otherwise it replaces the
     * list field with a new list of the map's non-null values, so earlier contents are dropped and
     * the order follows HashMap iteration.
     */
    public List<BookmarkUpdateItem> getList() {
        if (data == null || data.size() == 0){
            return null;
        }
        list = new ArrayList<>();
        Set<Map.Entry<String, BookmarkUpdateItem>> entries = data.entrySet();
        for (Map.Entry<String, BookmarkUpdateItem> entry : entries) {
            BookmarkUpdateItem value = entry.getValue();
            if (value != null){
                list.add(value);
            }
        }
        return list;
    }
}

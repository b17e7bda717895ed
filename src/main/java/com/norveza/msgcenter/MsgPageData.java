/*
 * One page of messages parsed from a response. It holds a category, a flag saying whether more
 * pages exist, a cursor string and the items, which are added one at a time with addItem.
 */
package com.norveza.msgcenter;

import java.util.ArrayList;
import java.util.List;

public class MsgPageData<T extends MsgItem> {

    private String category;

    private boolean hasMoreData;

    private String cursor;

    /**
     * Starts empty and has no setter, so getList never returns null.
     */
    private List<T> mList = new ArrayList<>();

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public List<T> getList() {
        // Returns the live list that addItem appends to, not a snapshot.
        return mList;
    }

    public void addItem(T item) {
        mList.add(item);
    }
}

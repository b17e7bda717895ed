/*
 * Backs a message list with one ArrayList. initData replaces its contents on a first load or
 * refresh, and addMoreData appends a page. Row ids are simply positions. The first and last
 * message ids are taken from the two ends of the list.
 */
package com.norveza.msgcenter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MsgListAdapter<T extends MsgItem> extends BaseAdapter {

    protected List<T> mLists = new ArrayList<>();

    private String category;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids shift whenever items are inserted or removed
        // ahead of a row.
        return i;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    public T getItemAt(int position) {
        // Throws for a position outside 0 to getCount() - 1, as ArrayList.get does.
        return mLists.get(position);
    }

    /**
     * 刷新完成时调用，初始化或者刷新
     */
    public final void initData(List<T> data) {
        // The list is cleared even when data is null, so a null result shows an empty list.
        mLists.clear();
        if (data != null) {
            mLists.addAll(data);
        }
        notifyDataSetChanged();
    }

    public final void addMoreData(List<T> data) {
        // A null page changes nothing and triggers no notifyDataSetChanged.
        if (data != null) {
            mLists.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself, so changes made through it skip notifyDataSetChanged.
     */
    public final List<T> getLists() {
        return mLists;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public String getFirstMessageId() {
        List<T> lists = getLists();
        // Returns an empty string when the list is empty or its first item is null.
        if (lists != null && !lists.isEmpty()) {
            T item = lists.get(0);
            if (item != null) {
                return item.getMessageId();
            }
        }
        return "";
    }

    public String getLastMessageId() {
        List<T> lists = getLists();
        // Example: with three items it reads index 2. Like the first id, it falls back to an empty
        // string.
        if (lists != null && !lists.isEmpty()) {
            T item = lists.get(lists.size() - 1);
            if (item != null) {
                return item.getMessageId();
            }
        }
        return "";
    }
}

/*
 * Keeps a typed list as the data behind a BaseAdapter. Its final methods replace, append, insert
 * or remove items in mLists and then call notifyDataSetChanged, so attached views redraw.
 * Subclasses supply getView and read items through getItem or getLists.
 */
package com.norveza.android.ui;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Title: BaseListAdapter<br/>
 * <p/>
 * Description: 带数据类型的ListAdapter基类<br/>
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> mLists = new ArrayList<T>();

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public T getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 初始化数据
     * @param list
     */
    public final void initData(List<T> list) {
        // Replaces the whole content. A null list leaves the adapter empty but still notifies.
        mLists.clear();
        if (list != null) {
            mLists.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 添加list到末尾
     * @param list
     */
    public final void addMoreData(List<T> list) {
        if (list != null) {
            mLists.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加list到指定位置
     * @param position
     * @param list
     */
    public final void addMoreData(int position, List<T> list) {
        if (list != null) {
            // Throws IndexOutOfBoundsException when position is below 0 or above the current size.
            // A position equal to the size appends.
            mLists.addAll(position, list);
            notifyDataSetChanged();
        }
    }

    /**
     * 移除该数据列表
     * @param list
     */
    public final void removeDatas(List<T> list) {
        if (list != null) {
            // Removes every element equal to any entry of list, not just one element per entry.
            mLists.removeAll(list);
            notifyDataSetChanged();
        }
    }


    /**
     * 移除该数据
     *
     * @param data
     */
    public final void removeData(T data) {
        if (null != data) {
            // Only the first element equal to data is removed.
            mLists.remove(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike the list-based add methods, a null item still triggers notifyDataSetChanged.
     */
    public final void addData(T data) {
        if (null != data) {
            mLists.add(data);
        }
        notifyDataSetChanged();
    }

    public final List<T> getLists() {
        // Returns a read-only view over the live list: later changes show through it, and any
        // attempt to modify it throws.
        return Collections.unmodifiableList(mLists);
    }
}

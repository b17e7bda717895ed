/*
 * Shows download records in an expandable list: each top-level record is a group, and that
 * record's child list supplies the group's rows. setData swaps in a new list reference and
 * redraws. setSelectMode stores a flag that is passed into every group and child bind, then
 * redraws. As rows are bound, an inner cache remembers which view shows which child record, so
 * refreshChild can rebind one visible row without a full redraw. Selection lives on the records
 * themselves, and the select-all, query and collect methods walk the groups and, for groups whose
 * children are editable, their children.
 */
package com.norveza.download.batch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.norveza.download.database.AllBookDownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载Adapter
 */
public class BookDownExpandableAdapter extends BaseExpandableListAdapter {

    private android.content.Context mContext;
    private List<AllBookDownloadInfo> books;
    private BookDownGroupView.GroupActionListener groupListener;
    /**
     * Maps each child record to the row view last bound to it; getChildView fills it, refreshChild
     * reads it and clear empties it.
     */
    private ItemViewCache<AllBookDownloadInfo, BookDownChildView> childViewCache;
    /**
     * Sent to every group and child bind call, so changing it through setSelectMode redraws all
     * rows in the new mode.
     */
    private boolean selectMode;

    public void setGroupListener(BookDownGroupView.GroupActionListener groupListener) {
        this.groupListener = groupListener;
    }

    public BookDownGroupView.GroupActionListener getGroupListener() {
        return groupListener;
    }

    public BookDownExpandableAdapter(Context context) {
        mContext = context;
        childViewCache = new ItemViewCache<>();
    }

    public void setData(List<AllBookDownloadInfo> books) {
        // The list is kept by reference, so later edits to it reach the screen only after another
        // notify call.
        this.books = books;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        if (books == null || books.isEmpty()) {
            return 0;
        }
        return books.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any missing level of data gives zero rows instead of an exception; for example, a group
        // whose child list is null shows no children.
        if (books == null || books.isEmpty() || groupPosition < 0 || groupPosition >= books.size()) {
            return 0;
        }
        AllBookDownloadInfo group = books.get(groupPosition);
        if (group == null) {
            return 0;
        }
        List<AllBookDownloadInfo> childBooks = group.getChildBookDownloadInfoList();
        if (childBooks == null) {
            return 0;
        }
        return childBooks.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (books == null || groupPosition < 0 || groupPosition >= books.size()) {
            return null;
        }
        return books.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildInfo(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is zero, which works together with hasStableIds returning false below.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; only a newly built view needs the full-width,
        // wrap-height layout params for list rows.
        if (convertView == null) {
            convertView = new BookDownGroupView(mContext);
            convertView.setLayoutParams(
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        AllBookDownloadInfo group = books.get(groupPosition);
        ((BookDownGroupView) convertView).bind(group, groupListener, isExpanded, groupPosition != 0, selectMode);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The new row view receives the whole group list reference, not just its own group.
            convertView = new BookDownChildView(mContext, books);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A null record leaves the recycled view showing its previous content and keeps it out of
        // the cache.
        AllBookDownloadInfo childBook = getChildInfo(groupPosition, childPosition);
        if (childBook != null) {
            final BookDownChildView childView = (BookDownChildView) convertView;
            childView.bind(childBook, selectMode);
            childView.setChildBottomLineStyle(isLastChild);
            // Registering after bind moves this view's cache entry to the new record, since
            // recycling may have left it filed under an older one.
            childViewCache.put(childBook, childView);
        }
        return convertView;
    }

    /**
     * 根据 position 取出 child数据
     *
     * @param groupPosition group view position
     * @param childPosition child view position
     * @return child数据
     */
    private AllBookDownloadInfo getChildInfo(int groupPosition, int childPosition) {
        // Uses the same guards as getChildrenCount plus a range check on childPosition; for
        // example, childPosition 3 in a group of 3 children returns null.
        if (books == null || groupPosition < 0 || groupPosition >= books.size()) {
            return null;
        }
        AllBookDownloadInfo group = books.get(groupPosition);
        if (group == null) {
            return null;
        }
        List<AllBookDownloadInfo> childBooks = group.getChildBookDownloadInfoList();
        if (childBooks == null || childPosition < 0 || childPosition >= childBooks.size()) {
            return null;
        }
        return childBooks.get(childPosition);
    }

    /**
     * 刷新 child view
     *
     * @param childBook 数据
     */
    public void refreshChild(AllBookDownloadInfo childBook) {
        // Finds only rows bound since the last clear; a record whose view has since been recycled
        // to another record has no entry and is skipped.
        BookDownChildView childView = childViewCache.get(childBook);
        if (childView != null) {
            childView.bind(childBook, selectMode);
        }
    }

    public void clear() {
        // After this, refreshChild does nothing until getChildView binds rows again.
        if (childViewCache != null) {
            childViewCache.clear();
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * 全选
     *
     * @param isSelected 选中
     */
    public void selectAll(boolean isSelected) {
        // Groups are always marked; their children are marked only when the group reports editable
        // children and its child list is non-empty.
        for (AllBookDownloadInfo downloadInfo : books) {
            downloadInfo.setSelected(isSelected);
            List<AllBookDownloadInfo> userChildBookDownloadInfoList = downloadInfo.getChildBookDownloadInfoList();
            if (downloadInfo.isChildEditable() && userChildBookDownloadInfoList != null && !userChildBookDownloadInfoList
                    .isEmpty()) {
                for (AllBookDownloadInfo info : userChildBookDownloadInfoList) {
                    info.setSelected(isSelected);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 是否全选
     */
    public boolean isAllSelected() {
        // An editable group is judged only by its children, ignoring its own flag; any other group
        // is judged only by its own flag. An editable group with an empty child list passes.
        // Example: children selected, unselected returns false at the second child.
        for (AllBookDownloadInfo downloadInfo : books) {
            if (downloadInfo.isChildEditable()) {
                List<AllBookDownloadInfo> userChildBookDownloadInfoList = downloadInfo.getChildBookDownloadInfoList();
                if (userChildBookDownloadInfoList != null && !userChildBookDownloadInfoList
                        .isEmpty()) {
                    for (AllBookDownloadInfo info : userChildBookDownloadInfoList) {
                        if (!info.isSelected()) {
                            return false;
                        }
                    }
                }
            } else {
                if (!downloadInfo.isSelected()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 是否有选中
     */
    public boolean hasSelection() {
        // Unlike isAllSelected, a selected group counts here even when its children are editable.
        for (AllBookDownloadInfo downloadInfo : books) {
            if (downloadInfo.isSelected()) {
                return true;
            }
            List<AllBookDownloadInfo> userChildBookDownloadInfoList = downloadInfo.getChildBookDownloadInfoList();
            if (downloadInfo.isChildEditable() && userChildBookDownloadInfoList != null && !userChildBookDownloadInfoList
                    .isEmpty()) {
                for (AllBookDownloadInfo info : userChildBookDownloadInfoList) {
                    if (info.isSelected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取选中的书籍信息
     */
    public List<AllBookDownloadInfo> getSelectedBooks() {
        // Collects the same units isAllSelected checks, in list order: the children of editable
        // groups, otherwise the group itself.
        List<AllBookDownloadInfo> selectInfoList = new ArrayList<>();
        for (AllBookDownloadInfo downloadInfo : books) {
            if (downloadInfo.isChildEditable()) {
                List<AllBookDownloadInfo> userChildBookDownloadInfoList = downloadInfo.getChildBookDownloadInfoList();
                if (userChildBookDownloadInfoList != null && !userChildBookDownloadInfoList
                        .isEmpty()) {
                    for (AllBookDownloadInfo info : userChildBookDownloadInfoList) {
                        if (info.isSelected()) {
                            selectInfoList.add(info);
                        }
                    }
                }
            } else {
                if (downloadInfo.isSelected()) {
                    selectInfoList.add(downloadInfo);
                }
            }
        }

        return selectInfoList;
    }

    /**
     * Keys are matched by the record's equals and hashCode, and put keeps each view under at most
     * one key.
     */
    public static class ItemViewCache<D, V> {

        private ConcurrentHashMap<D, V> viewMap = new ConcurrentHashMap<>();


        public void put(D allBookDownloadInfo, V item) {
            // This scan compares by identity and removes the earlier record key held by this same
            // view, so a recycled view never stays filed under two records. It stops at the first
            // match.
            for (Map.Entry<D, V> in : viewMap.entrySet()) {
                D key = in.getKey();
                V value = in.getValue();
                if (item == value) {
                    viewMap.remove(key);
                    break;
                }
            }
            // If the key already maps to a different view, that view is replaced.
            viewMap.put(allBookDownloadInfo, item);

        }

        public V get(D allBookDownloadInfo) {
            if (viewMap.containsKey(allBookDownloadInfo)) {
                // Returns null for any record that has no bound row.
                return viewMap.get(allBookDownloadInfo);
            }
            return null;
        }

        public void clear() {
            viewMap.clear();
        }
    }
}

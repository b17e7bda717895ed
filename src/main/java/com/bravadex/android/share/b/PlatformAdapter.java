/*
 * GridView adapter that maps a list of PLATFORM values to PlatformItemView cells. The list is held
 * by reference, so the caller's list and the adapter's contents are the same object.
 */
package com.bravadex.android.share.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bravadex.android.share.PlatformConfig;

import java.util.List;

/**
 * 分享面板的 GridView 组件的 Adapter.
 */
public class PlatformAdapter extends BaseAdapter {

    private Context mContext;
    private List<PlatformConfig.PLATFORM> platforms;
    private boolean nightMode;

    public PlatformAdapter(Context context, List<PlatformConfig.PLATFORM> data) {
        this.mContext = context;
        this.platforms = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return platforms != null ? platforms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing.
        if (platforms != null && position >= 0 && position < platforms.size()) {
            return platforms.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views can be cast safely because this adapter creates only PlatformItemView.
        // New cells span the column width and wrap their height.
        PlatformItemView v = (PlatformItemView) convertView;
        if (v == null) {
            v = new PlatformItemView(mContext, nightMode);

            AbsListView.LayoutParams layoutParams =
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(layoutParams);
        }
        // Unlike getItem, this indexes the list directly; the grid asks only for positions below
        // getCount.
        PlatformConfig.PLATFORM platform = platforms.get(position);
        v.setData(platform);
        return v;
    }
}

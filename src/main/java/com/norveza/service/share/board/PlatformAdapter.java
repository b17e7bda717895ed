/*
 * A grid adapter that turns a list of platforms into ShareItemView cells, keeping the caller's
 * list by reference.
 */
package com.norveza.service.share.board;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bravadex.android.share.PlatformConfig;

import java.util.List;

public class PlatformAdapter extends BaseAdapter {

    private Context mContext;
    private List<PlatformConfig.PLATFORM> platforms;

    private boolean nightMode;

    public PlatformAdapter(Context context, List<PlatformConfig.PLATFORM> platforms) {
        mContext = context;
        this.platforms = platforms;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem returns null for it or for any out-of-range
        // position.
        return platforms != null ? platforms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (platforms != null && position >= 0 && position < platforms.size()) {
            return platforms.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New cells are built only when there is no recycled view, using the adapter's nightMode,
        // full width and content height. A recycled view is simply rebound with setData.
        if (convertView == null) {
            ShareItemView view = new ShareItemView(mContext, nightMode);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            convertView = view;
        }

        // position must lie within the list here, since it is used directly.
        PlatformConfig.PLATFORM item = platforms.get(position);
        ShareItemView itemView = (ShareItemView) convertView;
        itemView.setData(item);
        return convertView;
    }
}

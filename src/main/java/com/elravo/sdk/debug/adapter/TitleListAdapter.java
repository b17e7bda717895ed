/*
 * Lists AdTypeBean entries as one-line text rows showing each bean's title, reusing rows through a
 * holder stored in the view tag.
 */
package com.elravo.sdk.debug.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elravo.sdk.debug.bean.AdTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 单行文本列表适配器
 */
public class TitleListAdapter extends BaseAdapter {

    private List<AdTypeBean> items = new ArrayList<>();

    /**
     * Adds to the end of the current items without clearing them or notifying observers.
     */
    public void addItems(List<AdTypeBean> data) {
        items.addAll(data);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextHolder holder;
        // The TextView lookup and line limits run once per inflated row; later binds only change
        // the text.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
            holder = new TextHolder();
            holder.textView = convertView.findViewById(android.R.id.text1);
            holder.textView.setSingleLine();
            holder.textView.setMaxLines(1);

            convertView.setTag(holder);
        } else {
            holder = (TextHolder) convertView.getTag();
        }

        // The title is the only field of AdTypeBean this adapter shows.
        holder.textView.setText(items.get(position).getTitle());
        return convertView;
    }

    private class TextHolder {
        TextView textView;
    }
}

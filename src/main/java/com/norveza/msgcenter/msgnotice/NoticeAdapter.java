package com.norveza.msgcenter.msgnotice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.norveza.msgcenter.MsgListAdapter;

public class NoticeAdapter extends MsgListAdapter<NoticeItem> {

    private Context mContext;

    public NoticeAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new NoticeItemView(mContext);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        NoticeItem item = getItemAt(position);
        ((NoticeItemView) convertView).bind(item, TextUtils.equals(getCategory(), item.getMessageId()), position == 0);
        return convertView;
    }
}

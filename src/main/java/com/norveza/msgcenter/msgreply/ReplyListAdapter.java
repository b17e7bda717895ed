/*
 * Builds the row views for the reply list, creating a MsgReplyItemView only when no recycled view
 * is offered. Each bind passes the item, whether its message id equals the adapter's category, and
 * whether it is the first row. The reply listener is set on every bind so reused rows report to
 * the current listener.
 */
package com.norveza.msgcenter.msgreply;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.norveza.msgcenter.MsgListAdapter;

/**
 * 消息列表适配器类。
 * 负责将MsgReply数据项转换为ListView中可显示的视图。
 * 实现了视图复用机制，提高列表滚动性能。
 */
public class ReplyListAdapter extends MsgListAdapter<MsgReply> {
    /** 上下文对象 */
    private Context mContext;
    /** 回复监听器 */
    private MsgReplyItemView.ReplyListener replyListener;

    /**
     * 构造函数。
     * @param context 上下文对象
     */
    public ReplyListAdapter(Context context) {
        // The context is kept to create item views later in getView.
        this.mContext = context;
    }

    /**
     * 设置回复监听器。
     * @param listener 回复监听器
     */
    public void setOnReplyListener(MsgReplyItemView.ReplyListener listener) {
        // Set before rows are drawn; getView passes it to each row it binds.
        this.replyListener = listener;
    }

    /**
     * 获取指定位置的视图。
     * 实现了视图复用机制，如果convertView不为null则复用，否则创建新视图。
     * 
     * @param position 列表项位置
     * @param convertView 可复用的视图
     * @param parent 父视图组
     * @return 返回该位置对应的视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused; new ones fill the list width and wrap their content height.
        if (null == convertView) {
            // 为null创建新的视图
            MsgReplyItemView itemView = new MsgReplyItemView(mContext);
            itemView.setLayoutParams(
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
            convertView = itemView;
        }
        // 获取数据项
        MsgReply item = getItemAt(position);
        // 绑定数据到视图
        MsgReplyItemView itemView = (MsgReplyItemView) convertView;
        // Set on every bind because a recycled row may have been created before the listener was
        // set.
        itemView.setOnReplyListener(replyListener);
        // The second flag is true when the item's message id equals the adapter's category, and
        // the third is true only for position 0.
        itemView.bind(item, TextUtils.equals(getCategory(), item.getMessageId()), position == 0);
        return convertView;
    }
}

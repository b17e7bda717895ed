/*
 * Pull-to-refresh list container whose base class obtains its inner list through newListView,
 * which here returns a NorvezaListView.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norveza.android.ui.widget.NorvezaListView;

/**
 * 下拉刷新的ListView
 */
public class PullToRefreshListView
        extends AbsPullToRefreshListView<ListView> implements AbsListView.OnScrollListener {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 创建一个列表刷新View
     * @param context   上下文
     * @param attrs     参数
     */
    @Override
    public ListView newListView(Context context, AttributeSet attrs) {
        // The attrs are not forwarded, so XML attributes given to this container do not reach the
        // inner list.
        return new NorvezaListView(context);
    }
}

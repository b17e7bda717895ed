package com.norveza.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 应用里列表的基类，下拉刷新列表和带悬停头部的列表都用它。
 */
public class NorvezaListView extends ListView {

    public NorvezaListView(Context context) {
        super(context);
    }

    public NorvezaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorvezaListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

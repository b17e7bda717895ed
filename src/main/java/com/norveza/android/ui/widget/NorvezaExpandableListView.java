package com.norveza.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 应用内的 ExpandableListView 基类
 */
public class NorvezaExpandableListView extends ExpandableListView {

    public NorvezaExpandableListView(Context context) {
        super(context);
    }

    public NorvezaExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorvezaExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

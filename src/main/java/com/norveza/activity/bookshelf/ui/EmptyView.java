/*
 * Placeholder shown when the shelf holds no books, inflated from a layout whose button opens the
 * bookstore tab.
 */
package com.norveza.activity.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.MainActivity;
import com.norveza.controller.main.R;

/**
 * 书架无内容的布局
 */
public class EmptyView extends LinearLayout {

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_bookshelf_empty, this);
        // The inflated layout must contain goto_store_btn as a TextView, otherwise the cast fails
        // or the listener call hits null.
        TextView view = (TextView) findViewById(R.id.goto_store_btn);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener keeps the constructor's context for as long as this view lives and
                // passes it to the tab switch.
                MainActivity.launchTab(context, "tag_bookstore");
            }
        });
    }
}

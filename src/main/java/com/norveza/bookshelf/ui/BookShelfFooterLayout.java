/*
 * Footer container for the bookshelf. On creation it sets itself to full parent width and content
 * height, and adds an 8dp top padding converted to pixels for the device density.
 */
package com.norveza.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bravadex.android.utils.DisplayUtils;

class BookShelfFooterLayout extends FrameLayout {

    public BookShelfFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookShelfFooterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setPadding(0, DisplayUtils.dip2px(context, 8), 0, 0);
    }
}

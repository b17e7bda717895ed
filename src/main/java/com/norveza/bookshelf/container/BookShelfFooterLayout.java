/*
 * Frame container for the bookshelf footer that spans the full width, wraps its content and keeps
 * an 8dp top gap.
 */
package com.norveza.bookshelf.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bravadex.android.utils.DisplayUtils;

class BookShelfFooterLayout extends FrameLayout {
    public BookShelfFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookShelfFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from both constructors, so every instance gets the same layout params and top padding.
     */
    private void init(Context context) {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(0, DisplayUtils.dip2px(context, 8), 0, 0);
    }

    public void clearAndHide() {
        // INVISIBLE rather than GONE, so the footer still takes part in layout after its children
        // are removed.
        setVisibility(INVISIBLE);
        removeAllViews();
    }

    public void onRelease() {
    }
}

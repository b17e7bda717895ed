/*
 * Vertical container for the bookshelf header area, with lifecycle hooks that
 * HeaderVisibilityTracker calls as the header scrolls in and out.
 */
package com.norveza.bookshelf.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

class BookShelfHeaderLayout extends LinearLayout {

    public BookShelfHeaderLayout(Context context) {
        // Both shorter constructors chain to the three-argument one, so init always runs.
        this(context, null);
    }

    public BookShelfHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShelfHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setContentDescription("书架头部区域");
    }

    /**
     * Called by HeaderVisibilityTracker when the header leaves the RecyclerView.
     */
    public void onPause() {
    }

    /**
     * Called by HeaderVisibilityTracker when the header is attached again.
     */
    public void onResume() {
    }

    public void setHeaderVisible(boolean visible) {
    }
}

/*
 * Supplies a HeaderGridView as the grid inside the pull-to-refresh container. The base class gets
 * the grid through newGridView, which builds it, registers this container as its scroll listener
 * so scroll events reach the container, and hides the vertical scroll bar.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.norveza.android.ui.HeaderGridView;

public class PullToRefreshHeaderGridView extends AbsPullToRefreshGridView {

    @Override
    public GridView newGridView(Context context, AttributeSet attrs) {
        return createHeaderGridView(context, attrs);
    }

    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The attrs argument is not applied to the new grid; only the context is used.
     */
    public HeaderGridView createHeaderGridView(Context context, AttributeSet attrs) {
        HeaderGridView gridView = new HeaderGridView(context);
        gridView.setOnScrollListener(PullToRefreshHeaderGridView.this);
        gridView.setVerticalScrollBarEnabled(false);
        return gridView;
    }

}

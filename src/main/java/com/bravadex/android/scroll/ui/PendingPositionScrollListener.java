/*
 * Wraps another scroll listener, passes every event to it first, and keeps one pending target
 * position. When the list becomes idle with a target set, it checks on a later message whether
 * that position is visible and, if not, jumps there with setSelection.
 */
package com.bravadex.android.scroll.ui;

import android.widget.AbsListView;

/**
 * 滚动监听，当滚动停止时，如果存在需要滚动到的位置，且该位置不在屏幕内，就将列表定位到标记位置。
 */
class PendingPositionScrollListener implements AbsListView.OnScrollListener {
    /**
     * INVALID_POSITION is negative and means no target is pending; the idle check only acts on
     * values of zero or more.
     */
    private int mPosition = AbsListView.INVALID_POSITION;

    private AbsListView.OnScrollListener wrappedListener;

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        wrappedListener = l;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        if (wrappedListener != null) {
            wrappedListener.onScrollStateChanged(view, scrollState);
        }

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mPosition >= 0) {
            final int position = mPosition;
            // Posted so first and last visible positions are read after the list has settled.
            view.post(new Runnable() {

                @Override
                public void run() {
                    int first = view.getFirstVisiblePosition();
                    int last = view.getLastVisiblePosition();
                    if (position < first || position > last) {
                        // not on screen
                        view.setSelection(position);
                    }
                }
            });
            // Cleared right away so later idle events do not repeat the jump; the posted task
            // keeps its own copy.
            mPosition = AbsListView.INVALID_POSITION;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (wrappedListener != null) {
            wrappedListener
                    .onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
        }
    }
}

/*
 * Smoothly scrolls an AbsListView so a given adapter position sits at the top, and skips the
 * scroll when that item is already placed there. Before scrolling, it hands the target to a
 * PendingPositionScrollListener. That listener checks again once scrolling goes idle and jumps to
 * the item if the animation left it off screen.
 */
package com.bravadex.android.scroll.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

/**
 * 列表滚动到指定位置的封装。
 */
public final class ListPositionScroller {

    private final AbsListView listView;

    private final PendingPositionScrollListener scrollListener;

    public ListPositionScroller(AbsListView listView, PendingPositionScrollListener scrollListener) {
        this.listView = listView;
        this.scrollListener = scrollListener;
    }

    public void smoothScrollToPosition(final int position) {
        final AbsListView listView = this.listView;
        View firstChild = findChildAtPosition(listView, position);
        // A null child means the target is not on screen, so the scroll always proceeds.
        if (firstChild != null) {
            // top为0，或者top大于0且已经到底部，这种情况下是不需要滚动的
            final boolean alreadyTopAndEndBottom = firstChild.getTop() == 0
                    || (firstChild.getTop() > 0 && !listView.canScrollVertically(1));
            if (alreadyTopAndEndBottom) {
                return;
            }
        }

        if (scrollListener != null) {
            scrollListener.setPosition(position);
        }
        // Posted so the scroll starts after the current call, such as a running layout pass, has
        // returned.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPositionFromTop(position, 0);
            }
        });
    }

    private static View findChildAtPosition(AdapterView<?> listView, int position) {
        if (listView == null) {
            return null;
        }
        // Converts the adapter position to a child index: first visible 20 and position 23 give
        // child 3.
        int view = position - listView.getFirstVisiblePosition();
        if (view >= 0 && view < listView.getChildCount()) {
            return listView.getChildAt(view);
        } else {
            return null;
        }
    }
}

/*
 * Tells BookShelfHeaderLayout when the grid header enters or leaves the RecyclerView, calling
 * onResume or onPause. It checks on every RecyclerView relayout and whenever checkHeaderAttached
 * is called. State changes are reported once per transition.
 */
package com.norveza.bookshelf.container;

import android.view.View;

import com.norveza.android.ui.HeaderGridView;
import com.norveza.android.ui.recyclerview.SQRecyclerView;

class HeaderVisibilityTracker {

    private SQRecyclerView recyclerView;
    private BookShelfHeaderLayout headerLayout;

    // 记录 header 是否挂接在了 RecyclerView 上
    private boolean mIsAttached = false;

    /**
     * 记录 header 的 View 实例
     */
    private View headerView;

    /**
     * A relayout can attach or recycle the header without scrolling, so layout changes trigger a
     * check too.
     */
    HeaderVisibilityTracker(SQRecyclerView recyclerView, BookShelfHeaderLayout headerLayout) {

        this.recyclerView = recyclerView;
        this.headerLayout = headerLayout;

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                checkHeaderAttached();
            }
        });
    }

    /**
     * 检测 header 是否在屏幕，如果状态发生了改变，马上通知到外面
     */
    void checkHeaderAttached() {
        // The header is found once, as the first child when that child is a FixedViewContainer,
        // and then cached. If the header is off screen at first check, it stays unknown and later
        // calls try again.
        View headerView = null;
        if (this.headerView == null) {
            View firstChildView = recyclerView.getChildAt(0);
            if (firstChildView instanceof HeaderGridView.FixedViewContainer) {
                headerView = firstChildView;
                this.headerView = headerView;
            }
        } else {
            headerView = this.headerView;
        }

        // The cached header counts as attached only while it has a parent.
        if (headerView != null && headerView.getParent() != null) {
            setHeaderAttached(true);
        } else {
            setHeaderAttached(false);
        }
    }


    /**
     * A null headerLayout ignores all calls. Because the state starts detached, a first check
     * without the header sends nothing.
     */
    private void setHeaderAttached(boolean attached) {
        if (headerLayout == null) {
            return;
        }
        if (mIsAttached == attached) {
            return;
        }

        mIsAttached = attached;

        if (attached) {
            headerLayout.onResume();
        } else {
            headerLayout.onPause();
        }
    }
}

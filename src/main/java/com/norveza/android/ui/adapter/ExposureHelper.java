/*
 * Reports each visible item's visibility, and whether enough of it is on screen, to one
 * ExposureCallback after scroll and layout events on a RecyclerView with a LinearLayoutManager.
 * attach registers the listener, but checks do nothing until setEnabled(true).
 */
package com.norveza.android.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExposureHelper {

    /**
     * Scratch rectangle shared by the list check and every item check. It is only valid right
     * after the getGlobalVisibleRect call that filled it.
     */
    private final Rect rect = new Rect();
    private final int[] visibleRange = new int[2];
    private boolean enabled = false;
    private RecyclerView recyclerView;
    private ExposureCallback listener;
    /**
     * Share of an item's measured size along the scroll axis that must be visible, strictly
     * exceeded, for an adequate exposure.
     */
    private float visibleRatio = 0.5f;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // These three states cover every scroll state, so each state change triggers a check.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    || newState == RecyclerView.SCROLL_STATE_DRAGGING
                    || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                checkExposure();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Non-zero deltas do not trigger a check. Updates during a scroll come from the state
            // changes above.
            if (dx == 0 && dy == 0) {
                // 如果告诉滚动的距离为0，则主动判断一次
                checkExposure();
            }
        }
    };

    public void attach(RecyclerView recyclerView, ExposureCallback listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        // Removing first stops repeated attach calls on the same list from registering the
        // listener twice.
        recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void checkExposure() {
        if (!enabled) {
            return;
        }

        if (recyclerView.getVisibility() != View.VISIBLE || !recyclerView.isShown()) {
            return;
        }

        // A false result means the whole list is clipped off screen, so no item can be visible.
        if (!recyclerView.getGlobalVisibleRect(rect)) {
            return;
        }

        if (listener == null) {
            return;
        }

        try {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            // Only LinearLayoutManager and its subclasses are handled. Other layout managers
            // produce no callbacks.
            if (lm instanceof LinearLayoutManager) {
                updateVisibleRange((LinearLayoutManager) lm);
                int orientation = ((LinearLayoutManager) lm).getOrientation();
                for (int i = visibleRange[0]; i <= visibleRange[1]; i++) {
                    View view = lm.findViewByPosition(i);
                    if (view != null) {
                        reportItem(view, i, orientation);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportItem(View view, int i, int orientation) {
        if (view == null) {
            return;
        }

        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return;
        }

        boolean visibility = view.getGlobalVisibleRect(rect);
        // Only the axis matching the orientation counts. With visibleRatio 0.5, a vertical item
        // measured at 200 px is adequate with 120 px showing, but not with exactly 100.
        boolean heightVisible = orientation == LinearLayoutManager.VERTICAL
                && rect.height() > view.getMeasuredHeight() * visibleRatio;
        boolean widthVisible = orientation == LinearLayoutManager.HORIZONTAL
                && rect.width() > view.getMeasuredWidth() * visibleRatio;

        boolean adequate = visibility && (heightVisible || widthVisible);

        // Both callbacks fire for every found item on every check, not only when its state
        // changes.
        listener.onItemVisibilityChanged(view, visibility, i);

        listener.onItemExposed(view, adequate, i);
    }

    private void updateVisibleRange(LinearLayoutManager layoutManager) {
        visibleRange[1] = visibleRange[0] = 0;
        visibleRange[0] = layoutManager.findFirstVisibleItemPosition();
        visibleRange[1] = layoutManager.findLastVisibleItemPosition();
        // The find methods return -1 when nothing is visible, and clamping turns that into the
        // range 0..0.
        if (visibleRange[0] < 0) {
            visibleRange[0] = 0;
        }
        if (visibleRange[1] < 0) {
            visibleRange[1] = 0;
        }
    }
}

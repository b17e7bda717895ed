/*
 * Tracks how far a RecyclerView with a LinearLayoutManager or GridLayoutManager has scrolled in
 * pixels, even when items differ in height, and reports changes through onOffsetChanged. On each
 * onScrolled it caches the heights of visible row-leading items. It then adds or subtracts the
 * heights of items that passed the top to keep headerOffset. The scroll distance is headerOffset
 * minus the first view's top plus the top padding.
 */
package com.norveza.android.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SectionScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Height of the item that was first visible on the previous pass; it is added to headerOffset
     * when that item leaves the top. -1 means not measured yet.
     */
    private int headerHeight;

    /**
     * Summed heights of all items above the current first visible item.
     */
    private int headerOffset;

    private int lastFirstPosition; // 上一次页面第一个位置值

    private int lastOffset; // 上一次页面第一个Item偏移值

    /**
     * Item heights keyed by adapter position. Only positions that start a grid row are stored,
     * since one item per row gives the row height.
     */
    private SparseIntArray itemHeights = new SparseIntArray();

    private RecyclerView recyclerView;

    public SectionScrollListener() {
        headerHeight = -1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        setRecyclerView(recyclerView);
        updateHeaders(recyclerView);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    /**
     * Keeps the first RecyclerView seen; later calls with another RecyclerView do not replace it,
     * and getSpanCount2 reads this one.
     */
    private void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            return;
        }
        this.recyclerView = recyclerView;
    }

    private void updateHeaders(RecyclerView recyclerView) {
        // Needs at least one child and a LinearLayoutManager (GridLayoutManager extends it);
        // otherwise nothing is tracked on this pass.
        if (recyclerView.getChildCount() <= 0
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findFirstVisibleItemPosition();

        int childCount = 0;
        for (int position = lastPosition; position <= layoutManager
                .findLastVisibleItemPosition(); position++, childCount++) {
            // Child index childCount is paired with position, counting from the first visible
            // item. Only heights not yet cached are stored here.
            if (itemHeights.indexOfKey(position) < 0
                    && position % getSpanCount2() == 0) {
                itemHeights.put(position,
                        recyclerView.getChildAt(childCount).getHeight());
            }
        }

        View firstView = layoutManager.findViewByPosition(firstPosition);
        if (firstView == null) {
            return;
        }

        int offset = 0;

        // While item 0 is fully visible the list is at its top, so the offset restarts at 0.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            headerHeight = firstView.getHeight();
            headerOffset = 0;
        } else {
            // 向下滚动（不着底时）
            if (lastFirstPosition < firstPosition) {
                // Example: the first position moves from 3 to 6, item 3 was 50 px and cached items
                // 4 and 5 are 40 px each, so headerOffset grows by 50 + 80 = 130. Items missing
                // from the cache count as 0.
                int totalHeight = 0;
                if (firstPosition - lastFirstPosition != 1) {
                    for (int i = firstPosition - 1; i > lastFirstPosition; i--) {
                        if (itemHeights.indexOfKey(i) >= 0) {
                            totalHeight += itemHeights.get(i);
                        }
                    }

                }
                headerOffset += headerHeight + totalHeight;
                headerHeight = firstView.getHeight();
            }
            // 向上滚动（不着顶时）
            else if (firstPosition < lastFirstPosition) {
                int totalHeight = 0;
                if (lastFirstPosition - firstPosition != 1) {
                    for (int i = lastFirstPosition - 1; i > firstPosition; i--) {
                        if (itemHeights.indexOfKey(i) >= 0) {
                            totalHeight += itemHeights.get(i);
                        }
                    }
                }
                // Moving up subtracts the new first view's height, since that item is the one that
                // came back from above, plus any cached items skipped in between.
                headerOffset -= (firstView.getHeight() + totalHeight);
                headerHeight = firstView.getHeight();
            }
            // 着顶时
            else if (firstPosition == 0) {
                headerHeight = firstView.getHeight();
                headerOffset = 0;
            }
        }

        // Clamps the initial -1 so an unmeasured header does not take a pixel off headerOffset
        // when it is added later.
        if (headerHeight < 0) {
            headerHeight = 0;
        }
        // 计算第一个显示的Item的距离页面顶部距离
        offset = headerOffset - (firstView.getTop()) + recyclerView.getPaddingTop();

        lastFirstPosition = firstPosition;// 记录本次页面第一个显示的item的位置

        // The delta is old minus new: going from offset 100 to 130 reports -30 along with offset
        // 130.
        int offsetChanged = lastOffset - offset;
        if (offsetChanged != 0) {
            onOffsetChanged(offsetChanged, offset);
        }
        lastOffset = offset;

        // Refreshes the cached heights of row-leading items whose measured height changed, so
        // later jumps use current sizes.
        childCount = 0;
        for (int position = layoutManager.findFirstVisibleItemPosition(); position <= layoutManager
                .findLastVisibleItemPosition(); position++, childCount++) {
            View listItemView = recyclerView.getChildAt(childCount);
            if (listItemView.getHeight() != itemHeights.get(position)
                    && position % getSpanCount2() == 0) {
                itemHeights.put(position,
                        recyclerView.getChildAt(childCount).getHeight());
            }
        }

    }

    /**
     * Returns the grid span count, or 1 for other layout managers or before any RecyclerView is
     * stored.
     */
    private int getSpanCount2() {
        if (recyclerView != null
                && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) recyclerView.getLayoutManager())
                    .getSpanCount();
        }
        if (recyclerView != null) {

        }
        return 1;
    }

    /**
     * Hook called only when the offset changed. offsetChanged is the previous value minus the
     * current one; offset is the current scroll distance in pixels.
     */
    protected void onOffsetChanged(int offsetChanged, int offset) {

    }

}

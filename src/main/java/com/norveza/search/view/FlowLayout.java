/*
 * Arranges child views left to right and wraps them onto a new row when the next one would exceed
 * the width inside the padding. Children are either added directly or rebuilt from a ListAdapter:
 * setAdapter and the adapter observer only set a dirty flag and request layout, and onMeasure
 * rebuilds the children before measuring. onMeasure sizes the group from at most mMaxRows rows,
 * then onLayout splits the visible children into rows again, storing them in three parallel lists,
 * and places each row by mGravity. Every child must carry MarginLayoutParams, which the
 * layout-param overrides enforce.
 */
package com.norveza.search.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    private ListAdapter mAdapter;
    /**
     * Set on adapter or data changes and cleared in refreshAdapterViews, so the children are
     * rebuilt once per change during the next measure.
     */
    private boolean dataDirty;
    private DataSetObserver mDataSetObserver;

    /**
     * Parallel lists filled by onLayout: entry i of each gives row i's views, its tallest child
     * height plus vertical margins, and its summed widths plus horizontal margins.
     */
    protected List<List<View>> rowViews = new ArrayList<List<View>>();
    protected List<Integer> rowHeights = new ArrayList<Integer>();
    protected List<Integer> rowWidths = new ArrayList<Integer>();
    /**
     * -1 falls to the default branch in onLayout, so rows start at the left padding.
     */
    private int mGravity = -1;
    private List<View> currentRow = new ArrayList<View>();
    private int mMaxRows = Integer.MAX_VALUE;

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /**
     * A negative value means no limit. The cap only limits how many rows onMeasure counts toward
     * the measured size; onLayout still places every row.
     */
    public void setMaxRows(int maxRows) {
        if (maxRows >= 0) {
            mMaxRows = maxRows;
        } else {
            mMaxRows = Integer.MAX_VALUE;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must exist before they are measured, so a pending adapter rebuild runs here.
        refreshAdapterViews();
        int widthResult = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int currentWidth = 0;
        int currentHeight = 0;
        int rowCount = 0;
        int heightResult = 0;
        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                // A GONE last child never reaches the last-child check below, so the row in
                // progress is closed here instead.
                if (i == childCount - 1 && rowCount < mMaxRows) {
                    widthResult = Math.max(currentWidth, widthResult);
                    heightResult += currentHeight;
                    rowCount += 1;
                }
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childw = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childh = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            // Widths include horizontal margins. With 300 px inside the padding and three 120 px
            // children, the first two total 240 and the third makes 360 > 300, so the first row
            // closes at 240 and the third starts a new row.
            if (currentWidth + childw > widthSize - getPaddingLeft() - getPaddingRight()) {
                if (rowCount < mMaxRows) {
                    widthResult = Math.max(widthResult, currentWidth);
                    heightResult += currentHeight;
                    rowCount += 1;
                }
                currentWidth = childw;
                currentHeight = childh;
            } else {
                currentWidth = currentWidth + childw;
                currentHeight = Math.max(currentHeight, childh);
            }
            // The last visible child closes the final row; in the example above that adds the 120
            // px second row, giving widthResult 240 and a height of both row heights summed.
            if (i == childCount - 1 && rowCount < mMaxRows) {
                widthResult = Math.max(currentWidth, widthResult);
                heightResult += currentHeight;
                rowCount += 1;
            }
        }

        // Under EXACTLY the given size wins; otherwise the result is the widest row, or the summed
        // row heights, plus padding.
        if (widthMode != MeasureSpec.EXACTLY) {
            widthResult = widthResult + getPaddingLeft() + getPaddingRight();
        } else {
            widthResult = widthSize;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            heightResult = heightSize;
        } else {
            heightResult = heightResult + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(widthResult, heightResult);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rowViews.clear();
        rowHeights.clear();
        rowWidths.clear();
        currentRow.clear();
        int width = getWidth();
        int childCount = getChildCount();
        int currentRowWidth = 0;
        int currentRowHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int devLineWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Same wrap rule as onMeasure, so these rows match the measured ones.
            if (devLineWidth + currentRowWidth + params.leftMargin + params.rightMargin > (width - getPaddingLeft() - getPaddingRight())) {
                rowHeights.add(currentRowHeight);
                rowViews.add(currentRow);
                rowWidths.add(currentRowWidth);
                currentRowWidth = 0;
                currentRowHeight = childHeight + params.topMargin + params.bottomMargin;
                currentRow = new ArrayList<View>();
            }

            currentRowWidth = currentRowWidth + devLineWidth + params.leftMargin + params.rightMargin;
            currentRowHeight = Math.max(currentRowHeight, childHeight + params.topMargin + params.bottomMargin);
            currentRow.add(child);
        }
        // The last row is never closed inside the loop, so it is stored here; with no visible
        // children this stores one empty row of width and height 0.
        rowHeights.add(currentRowHeight);
        rowWidths.add(currentRowWidth);
        rowViews.add(currentRow);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int lineHeight = 0;
        int lineWidth = 0;

        final int listCount = rowViews.size();
        for (int i = 0; i < listCount; ++i) {
            currentRow = rowViews.get(i);
            lineHeight = rowHeights.get(i);
            lineWidth = rowWidths.get(i);
            // gravity 0 centers each row, 1 aligns it to the right, anything else to the left
            switch (mGravity) {
                // Example: width 400, row width 240, padding 10 gives a centered start of
                // (400-240)/2+10 = 90 and a right-aligned start of 400-240-10 = 150.
                case 0:
                    paddingLeft = (getWidth() - lineWidth) / 2 + getPaddingLeft();
                    break;
                case 1:
                    paddingLeft = getWidth() - lineWidth - getPaddingRight();
                    break;
                default:
                    paddingLeft = getPaddingLeft();
                    break;
            }

            for (int j = 0; j < currentRow.size(); j++) {
                View child = currentRow.get(j);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                int cl = paddingLeft + params.leftMargin;
                int ct = paddingTop + params.topMargin;
                int cr = cl + child.getMeasuredWidth();
                int cb = ct + child.getMeasuredHeight();
                child.layout(cl, ct, cr, cb);
                // Advances by the child width plus both margins, matching how rowWidths was
                // summed.
                paddingLeft = paddingLeft + child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            }
            paddingTop += lineHeight;
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Runs only when dirty: removes all children and creates one view per adapter item, passing
     * null as convertView so no view is reused. The flag is cleared first, so a null adapter just
     * leaves the group empty.
     */
    private void refreshAdapterViews() {
        if (dataDirty) {
            dataDirty = false;
            removeAllViews();
            if (mAdapter == null) {
                return;
            }
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View view = mAdapter.getView(i, null, this);
                // Passing true keeps this add from requesting another layout while a measure pass
                // is already running.
                addViewInLayout(view, -1, view.getLayoutParams(), true);
            }
        }
    }

    /**
     * Unregisters from the old adapter so it can no longer trigger rebuilds, registers a fresh
     * observer on the new one, and leaves the rebuild to the next onMeasure.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mAdapter = adapter;

        if (adapter != null) {
            mDataSetObserver = new AdapterDataObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        } else {
            mDataSetObserver = null;
        }
        dataDirty = true;

        requestLayout();
    }

    /**
     * Both events only mark the children stale and request layout; the rebuild itself happens in
     * refreshAdapterViews.
     */
    class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataDirty = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataDirty = true;
            requestLayout();
        }
    }

}

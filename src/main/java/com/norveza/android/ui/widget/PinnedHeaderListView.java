package com.norveza.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.norveza.android.ui.ItemSource;

public class PinnedHeaderListView extends NorvezaListView implements AbsListView.OnScrollListener{

    private OnScrollListener scrollListener;

    /**
     * The adapter cast to ItemSource; every section query in onScroll and obtainHeaderView goes
     * through it.
     */
    private ItemSource sectionAdapter;
    /**
     * The pinned copy of the current section's header; null whenever pinning is off or does not
     * apply, which also stops drawing and touch blocking.
     */
    private View floatingHeader;
    /**
     * The width measure mode from the last onMeasure, reused when measuring the floating header.
     */
    private int mWidthMode;
    private int currentSection = 0 ;
    /**
     * Zero or negative; it shifts the floating header up when the next section header pushes
     * against it.
     */
    private float headerOffsetY;
    private int headerViewType = 0;
    private boolean suspensionEnabled = false;

    public PinnedHeaderListView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        // The parent class is given this view directly, because the override below only stores an
        // outside listener.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setSuspensionHeader(boolean suspensionEnabled){
        this.suspensionEnabled=suspensionEnabled;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The pinned header from the old adapter is dropped; the adapter must be an ItemSource or
        // null, or the cast throws ClassCastException.
        this.floatingHeader = null;

        sectionAdapter = (ItemSource) adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }

        // Pinning stops when there is no adapter, no items or suspension is off, and also while
        // list header views are still at the top.
        if (sectionAdapter == null || sectionAdapter.getCount() == 0 || !suspensionEnabled
                || firstVisibleItem < getHeaderViewsCount()) {
            this.floatingHeader = null;
            this.headerOffsetY = 0.0f;

            // No adapter, no items, suspension disabled, or we're positioned
            // over a header view -- show all visible children again.
            for (int i = firstVisibleItem; i < firstVisibleItem+visibleItemCount; ++i) {
                View child = getChildAt(i - firstVisibleItem);
                if (child != null) {
                    child.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        // Converts list positions to adapter positions; for example, with 2 header views and first
        // visible position 5, the adapter index is 3.
        int adapterFirstVisibleItem = firstVisibleItem-getHeaderViewsCount();
        int viewType = sectionAdapter.getItemType(adapterFirstVisibleItem);
        int section = sectionAdapter.getItemLayout(viewType);

        // Reuse the pinned header only while the section stays the same
        floatingHeader = obtainHeaderView(viewType, currentSection==section ? floatingHeader : null );
        measureAndLayout(floatingHeader);
        currentSection = section;
        headerOffsetY = 0.0f;

        // Each visible section header row is checked; child indexes start at 0 for the first
        // visible row.
        for (int i = adapterFirstVisibleItem; i < adapterFirstVisibleItem+visibleItemCount; ++i) {
            if (sectionAdapter.isSectionHeader(i)) {
                int offset;
                View child = getChildAt(i - adapterFirstVisibleItem);
                offset = child.getTop();
                float sectionHeaderHeight = floatingHeader.getMeasuredHeight();
                child.setVisibility(View.VISIBLE);
                // A header row overlapping the floating header pushes it up; for example, a height
                // of 48 and an offset of 30 give headerOffsetY -18.
                if ((sectionHeaderHeight >= offset) && (offset > 0)) {
                    headerOffsetY = offset - sectionHeaderHeight;
                } else if (offset <= 0) {
                    // A header row at or above the top is hidden, so only the floating copy shows.
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }
        invalidate();
    }

    private View obtainHeaderView(int viewType, View reuseableView) {
        // Computed before the adapter call, because that call replaces reuseableView.
        boolean recreate = viewType != headerViewType || reuseableView==null;
        reuseableView = sectionAdapter.getSectionHeaderView(viewType, reuseableView, this);
        if (recreate) {
            measureAndLayout(reuseableView);
            headerViewType = viewType;
        }
        return reuseableView;
    }

    private void measureAndLayout(View view) {
        // Only views with a pending layout request are measured, so an unchanged reused header
        // keeps its size.
        if (view.isLayoutRequested()) {
            int width = getMeasuredWidth();
            int mWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, mWidthMode);

            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int maxHeight = MeasureSpec.UNSPECIFIED;
            if (lp != null && lp.height > 0) {
                maxHeight = MeasureSpec.EXACTLY;
            }

            // A positive layout-param height gives an exact spec, for example EXACTLY 120;
            // otherwise the height is UNSPECIFIED so the view picks its own.
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(lp != null && lp.height > 0 ? lp.height : 0, maxHeight);
            view.measure(mWidthMeasureSpec, heightMeasureSpec);

            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Saved so measureAndLayout can measure the header with the same width mode as the list.
        mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
    }

    public static abstract class ItemClickListener implements AdapterView.OnItemClickListener{
    }

    public static abstract class ItemLongClickListener implements AdapterView.OnItemLongClickListener{
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }
    /**
     * This overload takes a long-click listener and registers it as the item long-click listener.
     */
    public void setOnItemClickListener(ItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(sectionAdapter!=null && suspensionEnabled&&floatingHeader!=null) {
            int saveCount = canvas.save();
            // The translation applies headerOffsetY, and the clip keeps the header from drawing
            // below its own height.
            canvas.translate(0,headerOffsetY);
            canvas.clipRect(0, 0, getWidth(), floatingHeader.getMeasuredHeight());
            floatingHeader.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(floatingHeader!=null) {
            // Touches at or above the header's bottom edge are consumed, so rows underneath the
            // pinned header are not tapped.
            if (ev.getY() <= floatingHeader.getHeight()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

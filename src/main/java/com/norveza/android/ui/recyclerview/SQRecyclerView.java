/*
 * RecyclerView that can show header and footer views by wrapping its adapter in
 * HeaderFooterAdapter, and can switch itself to a grid with optional spacing. An adapter is
 * wrapped when it is set while headers or footers exist, or later when the first header or footer
 * is added; the wrapper shares this view's header and footer lists. Wherever a GridLayoutManager
 * and a wrapper meet, in setLayoutManager, ensureGridLayoutManager or wrapAdapter, bindSpanLookup
 * installs the wrapper's span lookup so headers and footers take full rows.
 */
package com.norveza.android.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.scroll.ScrollToTopCapable;
import com.norveza.UiTypeConfig;
import com.norveza.android.ui.HeaderGridView;

import java.util.ArrayList;

public class SQRecyclerView extends RecyclerView implements ScrollToTopCapable {
    private ArrayList<View> footerViews = new ArrayList();
    private ArrayList<View> headerViews = new ArrayList();
    /**
     * Set only by ensureGridLayoutManager; a grid manager passed directly to setLayoutManager is
     * not stored here.
     */
    private GridLayoutManager gridLayoutManager;
    private int columnSize = 1;
    private boolean headerEnabled = true;

    /**
     * Added as a decoration only in init, for the type-two UI; otherwise the spacing setters
     * change a decoration that is not drawn.
     */
    private final GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration();

    public SQRecyclerView(Context context) {
        super(context);
        init();
    }

    public SQRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SQRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Without headers or footers the adapter is set unwrapped, so positions are plain data
        // indexes.
        if (this.headerViews.size() <= 0 && this.footerViews.size() <= 0) {
            super.setAdapter(adapter);
        } else {
            super.setAdapter(wrapAdapter(adapter));
        }
    }

    public void setColumnSize(int columnSize) {
        this.columnSize = columnSize;
        // A newly created manager already uses columnSize, so the span count is set only on a
        // manager that already existed.
        if (ensureGridLayoutManager()) {
            gridLayoutManager.setSpanCount(this.columnSize);
        }

        itemDecoration.setSpanCount(this.columnSize);
    }


    public void setVerticalSpacing(int verticalSpacing) {
        itemDecoration.setVerticalSpacing(verticalSpacing);
    }


    public void setHorizontalSpacing(int horizontalSpacing) {
        itemDecoration.setHorizontalSpacing(horizontalSpacing);
    }

    /**
     * Sets the custom {@link GridLayoutManager.SpanSizeLookup}, which will be used for
     * span size definition. This method is used for manual span size configuration.
     *
     * @param spanSizeLookup - span size configuration callback
     */
    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        ensureGridLayoutManager();
        // If the header wrapper's lookup is installed, the custom lookup goes inside it so headers
        // and footers still span the row; otherwise it replaces the lookup directly.
        if (gridLayoutManager.getSpanSizeLookup() instanceof SpanSizeLookupDelegate) {
            SpanSizeLookupDelegate delegate = (SpanSizeLookupDelegate) gridLayoutManager.getSpanSizeLookup();
            delegate.setDelegate(spanSizeLookup);
        } else {
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        }
    }

    private boolean ensureGridLayoutManager() {
        // Any other layout manager set earlier is replaced here by a new grid.
        if (gridLayoutManager == null) {
            gridLayoutManager = new GridLayoutManager(getContext(), columnSize);
            setLayoutManager(gridLayoutManager);

            if (getAdapter() instanceof HeaderFooterAdapter) {
                bindSpanLookup(gridLayoutManager, (HeaderFooterAdapter) getAdapter());
            }
            // Returns false when it had to create the manager and true when one already existed.
            return false;
        }

        return true;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (getAdapter() instanceof HeaderFooterAdapter) {
            bindSpanLookup(layout, (HeaderFooterAdapter) getAdapter());
        }
    }

    private void init() {
        if (UiTypeConfig.getInstance().isTypeTwo()) {
            addItemDecoration(itemDecoration);
        }
    }

    public void addFooterView(View view) {
        // Each view is placed in a container that measures itself to this view's inner width.
        FrameLayout frameLayout = new SQRecyclerView.HeaderFooterContainer(getContext());
        frameLayout.addView(view);
        footerViews.add(frameLayout);

        if (getAdapter() != null) {

            Adapter adapter = getAdapter();
            if (!(adapter instanceof HeaderFooterAdapter)) {
                super.setAdapter(wrapAdapter(adapter));
            }

            // Notifying the original adapter reaches the wrapper through its data observer, so the
            // new footer row appears whether the adapter was just wrapped or already was.
            adapter.notifyDataSetChanged();
        }
    }

    public void addHeaderView(View view) {
        FrameLayout frameLayout = new SQRecyclerView.HeaderFooterContainer(getContext());
        frameLayout.addView(view);
        headerViews.add(frameLayout);

        if (getAdapter() != null) {

            Adapter adapter = getAdapter();
            if (!(adapter instanceof HeaderFooterAdapter)) {
                super.setAdapter(wrapAdapter(adapter));
            }

            adapter.notifyDataSetChanged();
        }
    }


    public void setHeaderEnable(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
        final Adapter adapter = getAdapter();
        if (adapter instanceof HeaderFooterAdapter) {
            final HeaderFooterAdapter headerFooterAdapter = (HeaderFooterAdapter) adapter;
            headerFooterAdapter.setHeaderEnable(headerEnabled);
        }
    }

    public int getHeaderSize() {
        // Counts headers only while they are enabled; getHeaderViewsCount counts them in every
        // case.
        if (headerEnabled) {
            return headerViews.size();
        }
        return 0;
    }

    public int getFooterSize() {
        return footerViews.size();
    }

    /**
     * 处理Header和Footer
     *
     * @param adapter 原始adapter
     * @return 添加Header和Footer后的adapter
     */
    private Adapter wrapAdapter(Adapter adapter) {
        // Takes the live header and footer lists, not copies.
        HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(adapter, headerViews, footerViews);
        bindSpanLookup(getLayoutManager(), headerFooterAdapter);
        return headerFooterAdapter;
    }

    private void bindSpanLookup(LayoutManager layoutManager, HeaderFooterAdapter adapter) {

        if (layoutManager instanceof GridLayoutManager) {
            adapter.attachSpanSizeLookup((GridLayoutManager) layoutManager);
        }
    }


    public class HeaderFooterContainer extends HeaderGridView.FixedViewContainer {
        public HeaderFooterContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 宽度取RecyclerView去掉左右padding后的宽度
            int ownerMeasureWidTh = SQRecyclerView.this.getMeasuredWidth();
            // With a measured width of 1080 and 24 px padding on each side, the content is
            // measured 1032 wide, keeping the incoming measure mode.
            int decoratedWidth = ownerMeasureWidTh
                    - SQRecyclerView.this.getPaddingLeft()
                    - SQRecyclerView.this.getPaddingRight();
            int decoratedWidthSpec = MeasureSpec.makeMeasureSpec(decoratedWidth, MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(decoratedWidthSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean isScrollToTopEnabled() {
        return true;
    }

    public void setScrollToTopEnabled(boolean isEnabled) {

    }

    @Override
    public void scrollToTop() {
        // Smooth-scrolls to adapter position 0, which is the first header when the adapter is
        // wrapped and has headers.
        smoothScrollToPosition(0);
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }
}

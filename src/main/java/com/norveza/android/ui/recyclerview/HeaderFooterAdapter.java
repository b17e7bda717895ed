/*
 * Wraps another RecyclerView adapter so that shared lists of header and footer views appear before
 * and after its items. Positions run headers first, then the wrapped items, then footers.
 * getItemViewType encodes header and footer slots as negative view types, and onCreateViewHolder
 * decodes them back to list indexes. A data observer on the wrapped adapter re-sends its change
 * notifications shifted by the header count. A span lookup gives headers and footers the full grid
 * width and passes other positions, shifted, to any earlier lookup. The view lists belong to the
 * owner, so views it adds show here after a notify.
 */
package com.norveza.android.ui.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * header footer adapter
 */
class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    /**
     * header and footer item view types lie below -1000
     */
    private static final int ITEM_VIEW_TYPE_HEAD_START = -1000;
    /**
     * Header types run from -2000 up to -1001, one per header index.
     */
    private static final int ITEM_VIEW_TYPE_HEAD = ITEM_VIEW_TYPE_HEAD_START - 1000;
    /**
     * Footer types run from -3000 up to -2001, one per footer index.
     */
    private static final int ITEM_VIEW_TYPE_FOOTER = ITEM_VIEW_TYPE_HEAD_START - 2000;
    private RecyclerView.Adapter<VH> mAdapter;//main RecyclerView.Adapter
    private List<View> headerViews;
    private List<View> footerViews;

    /**
     * the {@link GridLayoutManager.SpanSizeLookup}
     * instance to be used to query number of spans
     */
    private HeaderFooterSpanLookup spanSizeLookup;
    /**
     * the {@link GridLayoutManager}
     */
    private GridLayoutManager gridLayoutManager;

    private boolean headerEnabled = true;
    private boolean footerEnabled = true;

    HeaderFooterAdapter(RecyclerView.Adapter adapter, List<View> headerViews, List<View> footerViews) {
        this.mAdapter = adapter;
        this.footerViews = footerViews;
        this.headerViews = headerViews;
        this.spanSizeLookup = new HeaderFooterSpanLookup();
        // Registered at construction, so every change in the wrapped adapter is re-sent with
        // wrapper positions.
        adapter.registerAdapterDataObserver(dataObserver);
    }

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            HeaderFooterAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // With 2 headers, a change at wrapped position 0 is reported at wrapper position 2.
            HeaderFooterAdapter.this.notifyItemRangeChanged(positionStart + getHeaderSize(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            HeaderFooterAdapter.this.notifyItemRangeChanged(positionStart + getHeaderSize(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            HeaderFooterAdapter.this.notifyItemRangeInserted(positionStart + getHeaderSize(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            HeaderFooterAdapter.this.notifyItemRangeRemoved(positionStart + getHeaderSize(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            HeaderFooterAdapter.this.notifyItemMoved(fromPosition + getHeaderSize(), toPosition + getHeaderSize());
        }
    };

    /**
     * attach the span size look up
     *
     * @param gridLayoutManager {@link GridLayoutManager}
     */
    void attachSpanSizeLookup(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
        GridLayoutManager.SpanSizeLookup spanLookup = this.gridLayoutManager.getSpanSizeLookup();
        // When the grid already uses this lookup, setting the lookup as its own delegate is
        // skipped; this happens when bindSpanLookup runs twice for one manager.
        if (spanLookup != spanSizeLookup) {
            spanSizeLookup.setDelegate(spanLookup);
        }
        this.gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only types in the header or footer ranges are built here; all other types go to the
        // wrapped adapter.
        if (isHeaderViewType(viewType)) {
            return createHeaderViewHolder(viewGroup, viewType);
        } else if (isFooterViewType(viewType)) {
            return createFooterViewHolder(viewGroup, viewType);
        }

        return mAdapter.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header and footer rows hold fixed views and need no binding; only wrapped items are
        // bound, at their position minus the header count.
        int viewType = getItemViewType(position);
        if (!isHeaderViewType(viewType) && !isFooterViewType(viewType)) {
            mAdapter.onBindViewHolder((VH) viewHolder, position - getHeaderSize());
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // Lifecycle callbacks are forwarded to the wrapped adapter for every holder, header and
        // footer holders included.
        super.onViewRecycled((VH) viewHolder);
        mAdapter.onViewRecycled((VH) viewHolder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow((VH) viewHolder);
        mAdapter.onViewAttachedToWindow((VH) viewHolder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow((VH) viewHolder);
        mAdapter.onViewDetachedFromWindow((VH) viewHolder);
    }

    /**
     * Turning headers on or off shifts every position, so a full data-set change is sent.
     */
    void setHeaderEnable(boolean headerEnafabld) {
        this.headerEnabled = headerEnafabld;
        notifyDataSetChanged();
    }

    /**
     * 按照viewtype创建header 的viewholder
     *
     * @param viewGroup
     * @param viewType
     * @return
     */
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        // Reverses getItemViewType: header type -2000 + i maps back to index i.
        int index = viewType + 2000;
        //noinspection SuspiciousMethodCalls
        View view = headerViews.get(index);
        return new HeaderFooterViewHolder(view);
    }

    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup viewGroup, int viewType) {
        // Footer type -3000 + j maps back to footer index j.
        int index = viewType + 3000;
        //noinspection SuspiciousMethodCalls
        View view = footerViews.get(index);
        return new HeaderFooterViewHolder(view);
    }

    /**
     * viewHolder object for holder header and footer
     */
    private class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }


    @Override
    public int getItemViewType(int position) {
        int headerSize = getHeaderSize();
        int count = mAdapter.getItemCount();
        if (isHeaderPosition(headerSize, position)) {
            // With 3 headers, positions 0, 1 and 2 get types -2000, -1999 and -1998.
            return position + ITEM_VIEW_TYPE_HEAD;
        } else if (isFooterPosition(headerSize + count, position)) {
            // With 3 headers and 10 items, position 13 is footer 0 and gets type -3000.
            return position + ITEM_VIEW_TYPE_FOOTER - headerSize - count;
        } else {
            // Wrapped types must stay outside -3000 to -1001, or they would be taken for header or
            // footer types.
            return mAdapter.getItemViewType(position - headerSize);
        }
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount() + getHeaderSize() + getFooterSize();
    }


    private int getHeaderSize() {
        if (headerEnabled) {
            return headerViews.size();
        }
        return 0;
    }

    private int getFooterSize() {
        if (footerEnabled) {
            return footerViews.size();
        }
        return 0;
    }

    private boolean isHeaderPosition(int headerSize, int position) {
        return headerSize > 0 && position < headerSize;
    }

    /**
     * Despite its name, the first argument is the index where footers begin: the header count plus
     * the wrapped item count.
     */
    private boolean isFooterPosition(int headerSize, int position) {
        return position >= headerSize;
    }

    private boolean isFooterViewType(int viewType) {
        return viewType < ITEM_VIEW_TYPE_HEAD && viewType >= ITEM_VIEW_TYPE_FOOTER;
    }

    private boolean isHeaderViewType(int viewType) {
        return viewType < ITEM_VIEW_TYPE_HEAD_START &&
                viewType >= ITEM_VIEW_TYPE_HEAD;
    }

    /**
     * header span look up
     */
    class HeaderFooterSpanLookup extends SpanSizeLookupDelegate {
        @Override
        public int getSpanSize(int position) {
            // Until attachSpanSizeLookup has run, every position takes one span.
            if (gridLayoutManager == null) {
                return 1;
            }

            if (isHeaderPosition(getHeaderSize(), position)
                    || isFooterPosition(getHeaderSize() + mAdapter.getItemCount(), position)) {
                // Header and footer rows fill the whole row.
                return gridLayoutManager.getSpanCount();
            }

            if (delegate == null) {
                return 1;
            }

            // The delegate sees wrapped-adapter positions, not wrapper positions.
            position -= getHeaderSize();
            return delegate.getSpanSize(position);

        }

        @Override
        void setDelegate(GridLayoutManager.SpanSizeLookup delegate) {
            // If the current delegate is itself a wrapper and the new one is not, the new lookup
            // goes inside that wrapper, so the chain of wrappers stays in front.
            if (this.delegate instanceof SpanSizeLookupDelegate && !(delegate instanceof SpanSizeLookupDelegate)) {
                ((SpanSizeLookupDelegate) this.delegate).setDelegate(delegate);
            } else {
                this.delegate = delegate;
            }
        }
    }
}

/*
 * Base adapter for one vlayout section that pairs a LayoutHelper with a fixed item count. Creation
 * and offset binding are routed to createItemViewHolder and bindItemAt for subclasses. Plain
 * binding only applies optional item layout params.
 */
package com.norveza.bookshelf.container;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;

public class ShelfVLayoutAdapter extends DelegateAdapter.Adapter<ShelfViewHolder> {

    protected Context mContext;
    private LayoutHelper layoutHelper;
    private int mCount = 0;
    private VirtualLayoutManager.LayoutParams itemLayoutParams;

    /**
     * The count is fixed here; getItemCount returns it unchanged.
     */
    public ShelfVLayoutAdapter(Context context, LayoutHelper layoutHelper, int count, VirtualLayoutManager.LayoutParams itemLayoutParams) {
        mContext = context;
        this.layoutHelper = layoutHelper;
        mCount = count;
        this.itemLayoutParams = itemLayoutParams;
    }

    public ShelfVLayoutAdapter(Context context, LayoutHelper layoutHelper, int count) {
        this(context, layoutHelper, count, null);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    protected void onBindViewHolderWithOffset(@NonNull ShelfViewHolder holder, int position, int totalCount) {
        // vlayout calls this variant with offsets, and it forwards to bindItemAt, which does
        // nothing by default.
        bindItemAt(holder, position, totalCount);
    }

    @Override
    public void onBindViewHolder(@NonNull ShelfViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public ShelfViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void bindItem(ShelfViewHolder holder, int position) {
        // Each holder gets its own copy of the template params rather than a shared instance.
        if (itemLayoutParams != null) {
            VirtualLayoutManager.LayoutParams layoutParams = new VirtualLayoutManager.LayoutParams(itemLayoutParams);
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    protected void bindItemAt(ShelfViewHolder holder, int position, int eleSize) {

    }

    /**
     * onCreateViewHolder delegates here. The default returns null, so a usable adapter overrides
     * this.
     */
    public ShelfViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }
}

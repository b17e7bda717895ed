/*
 * Base RecyclerView adapter that keeps its items in a list, which initData replaces and
 * addMoreData extends, and it can cap how many items are shown. It records the RecyclerView it is
 * attached to. All item clicks go through one shared listener, which finds the clicked holder in
 * that RecyclerView, subtracts SQRecyclerView header rows to get a data index, and passes it to an
 * ItemClickListener. Subclasses must call super.onBindViewHolder so their rows receive the click
 * listener.
 */
package com.norveza.android.ui.recyclerview;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norveza.android.ui.adapter.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView Adapter的基类，
 *
 * 提供初次PULL数据以及加载更多数据接口
 */
@SuppressWarnings({"unchecked"})
public abstract class BaseRecyclerAdapter<DATA, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final Context mContext;
    protected List<DATA> mLists = new ArrayList<DATA>();
    private ItemClickListener itemClickListener;
    // Cap on the number of items shown; zero or below means no cap.
    private int maxCount = -1;

    protected RecyclerView mOwnerRecyclerView;

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // With maxCount 3 and 10 items the adapter reports 3; with 2 items it reports 2.
        if (maxCount > 0) {
            return mLists != null ? Math.min(maxCount, mLists.size()) : 0;
        } else {
            return mLists != null ? mLists.size() : 0;
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow an item that moves.
        return position;
    }

    public DATA getItem(int position) {
        // Out-of-range positions, negative ones included, return null instead of throwing.
        if (position >= 0 && position < mLists.size()) {
            return mLists.get(position);
        }
        return null;
    }

    /**
     * 界面显示的最大个数，小于等于０的时候是全显示，大于０时需要判断是否真正超出
     * @param maxCount
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 初始化数据
     */
    public final void initData(List<DATA> list) {
        // The list is cleared even for null, which leaves the adapter empty; notifyDataSetChanged
        // runs only when a list is given.
        mLists.clear();
        if (list != null) {
            mLists.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加更多数据
     */
    public final void addMoreData(List<DATA> list) {
        if (list != null) {
            mLists.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        View itemView = holder.itemView;
        // The listener is attached only if clicks were enabled before this bind, so rows bound
        // before setItemClickListener get no listener until they are bound again.
        if (clickEnabled) {
            itemView.setOnClickListener(clickListener);
        }
    }

    public final List<DATA> getLists() {
        return mLists;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so getViewHolderAndPosition can map a clicked view to its holder; after detach it
        // is null, and clicks then resolve to nothing.
        this.mOwnerRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.mOwnerRecyclerView = null;
    }

    private boolean clickEnabled;

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!clickEnabled) {
                return;
            }
            Pair<RecyclerView.ViewHolder, Integer> result = getViewHolderAndPosition(v);
            if (result != null && result.second != RecyclerView.NO_POSITION) {
                dispatchItemClick((VH) result.first, result.second);
            }
        }
    };

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        // Once enabled, clicks stay enabled even if the listener is later set to null;
        // dispatchItemClick then returns false.
        this.clickEnabled = clickEnabled || itemClickListener != null;
    }

    protected boolean dispatchItemClick(VH viewHolder, int position) {
        return itemClickListener != null && itemClickListener.onItemClick(viewHolder, position);
    }

    /**
     * 获取View对应的ViewHolder和Position
     * @param view  目标View
     * @return ViewHolder和Position的整体，Position是底层数据中的Item下标，忽略Header
     */
    protected Pair<RecyclerView.ViewHolder, Integer> getViewHolderAndPosition(View view) {
        if (view != null && mOwnerRecyclerView != null) {
            RecyclerView.ViewHolder holder = mOwnerRecyclerView.findContainingViewHolder(view);
            if (holder != null) {
                // With two header rows, adapter position 5 becomes data index 3.
                int layoutPosition = holder.getAdapterPosition();

                if (mOwnerRecyclerView instanceof SQRecyclerView) {
                    layoutPosition = layoutPosition - ((SQRecyclerView) mOwnerRecyclerView).getHeaderViewsCount();
                }

                return new Pair<RecyclerView.ViewHolder, Integer>(holder, layoutPosition);
            }
        }
        return null;
    }

}

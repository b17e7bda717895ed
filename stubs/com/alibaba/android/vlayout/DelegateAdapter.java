/*
 * Stand-in for vlayout's DelegateAdapter (the maker's library, not served): one RecyclerView
 * adapter made of sections, each its own Adapter. Positions and view types are mapped to the
 * section that holds them, and a section's changes reach the RecyclerView.
 */
package com.alibaba.android.vlayout;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View types of different sections are kept apart by this stride unless they share types. */
    private static final int TYPE_STRIDE = 1000;

    private final boolean hasConsistItemType;
    private final List<Adapter> adapters = new ArrayList<>();
    private final SparseArray<Adapter> typeOwners = new SparseArray<>();
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public DelegateAdapter(VirtualLayoutManager layoutManager, boolean hasConsistItemType) {
        this.hasConsistItemType = hasConsistItemType;
    }

    public void setAdapters(List<Adapter> list) {
        for (Adapter adapter : adapters) {
            adapter.unregisterAdapterDataObserver(observer);
        }
        adapters.clear();
        if (list != null) {
            for (Adapter adapter : list) {
                adapter.registerAdapterDataObserver(observer);
                adapters.add(adapter);
            }
        }
        notifyDataSetChanged();
    }

    public void addAdapter(int index, Adapter adapter) {
        index = Math.max(0, Math.min(index, adapters.size()));
        adapter.registerAdapterDataObserver(observer);
        adapters.add(index, adapter);
        notifyDataSetChanged();
    }

    public void removeAdapter(Adapter adapter) {
        if (adapters.remove(adapter)) {
            adapter.unregisterAdapterDataObserver(observer);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Adapter adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    /** The section index of a global position in [0], the position inside it in [1]. */
    private int[] find(int position) {
        int start = 0;
        for (int i = 0; i < adapters.size(); i++) {
            int count = adapters.get(i).getItemCount();
            if (position < start + count) {
                return new int[]{i, position - start};
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = find(position);
        int type = adapters.get(at[0]).getItemViewType(at[1]);
        if (hasConsistItemType) {
            typeOwners.put(type, adapters.get(at[0]));
            return type;
        }
        return at[0] * TYPE_STRIDE + type;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (hasConsistItemType) {
            // Sections share their view types: the section that last answered this type makes it.
            return typeOwners.get(viewType).onCreateViewHolder(parent, viewType);
        }
        return adapters.get(viewType / TYPE_STRIDE).onCreateViewHolder(parent, viewType % TYPE_STRIDE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = find(position);
        Adapter adapter = adapters.get(at[0]);
        adapter.onBindViewHolder(holder, at[1]);
        adapter.onBindViewHolderWithOffset(holder, at[1], position);
    }

    /**
     * A section of the list: its own items and the layout helper that places them.
     */
    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        public abstract LayoutHelper onCreateLayoutHelper();

        protected void onBindViewHolderWithOffset(VH holder, int position, int offsetTotal) {
        }
    }
}

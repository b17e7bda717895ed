/*
 * Adapter that shows mixed item types by handing each item to an ItemBinder. Binders get view
 * types 1, 2, 3… in list order, and an item's binder is found by its Typed key or its class. Each
 * created item view is tagged with its binder, so later bind, recycle, attach, detach, click and
 * exposure events route back through that tag. Exposure tracking is wired up when the adapter
 * attaches to a RecyclerView but stays off until setExposureEnabled(true).
 */
package com.norveza.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norveza.android.ui.recyclerview.BaseRecyclerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiTypeAdapter<DATA> extends BaseRecyclerAdapter<DATA, RecyclerView.ViewHolder> {

    /**
     * Maps an item key (Typed key or item class) to its binder; used by getItemViewType.
     */
    private final Map<Object, ItemBinder<DATA>> typeToBinder = new HashMap<Object, ItemBinder<DATA>>();
    /**
     * Maps an assigned view type to its binder; used when creating holders.
     */
    private final Map<Integer, ItemBinder<DATA>> viewTypeToBinder = new HashMap<Integer, ItemBinder<DATA>>();
    private final ExposureHelper exposureHelper = new ExposureHelper();
    private LayoutInflater mLayoutInflater;

    public MultiTypeAdapter(Context context, List<ItemBinder<DATA>> itemBinders, List<DATA> dataList) {
        super(context);
        initData(dataList);
        // Numbering starts at 1 because 0 is returned for items that match no binder.
        int viewType = 1;
        for (ItemBinder<DATA> binder : itemBinders) {
            binder.mViewType = viewType;
            binder.adapter = this;
            // If two binders share a type key, the later one wins here, while the earlier one
            // keeps its own view type entry.
            ItemBinder<DATA> exists = typeToBinder.put(binder.getTypeKey(), binder);
            viewTypeToBinder.put(binder.mViewType, binder);
            viewType++;
        }
    }

    public MultiTypeAdapter(Context context, List<ItemBinder<DATA>> itemBinders) {
        this(context, itemBinders, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created once from the first parent's context and reused for every later holder.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        ItemBinder<DATA> binder = getBinderByViewType(viewType);
        // Unmatched items (view type 0) get an empty placeholder view with no tag, so later events
        // for it find no binder.
        if (binder == null) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }
        RecyclerView.ViewHolder holder = binder.createViewHolder(mLayoutInflater, parent, viewType);
        // The tag is how getBinder finds this view's binder in every later callback.
        holder.itemView.setTag(binder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ItemBinder<DATA> binder = getBinder(holder.itemView);
        DATA data = getItem(position);
        // Null items are skipped, so the view keeps whatever it last showed.
        if (binder != null && data != null) {
            binder.bindViewHolder(holder, data, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a TypedData with type "banner" looks up key "banner". A plain object looks
        // up its class, so a subclass does not match a binder keyed by its superclass.
        DATA item = getItem(position);
        if (item != null) {
            ItemBinder<DATA> binder = getBinderByItem(item);
            if (binder != null) {
                return binder.mViewType;
            }
        }
        return 0;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ItemBinder<DATA> binder = getBinder(holder.itemView);
        if (binder != null) {
            binder.onViewRecycled(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ItemBinder<DATA> binder = getBinder(holder.itemView);
        if (binder != null) {
            binder.onViewDetached(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ItemBinder<DATA> binder = getBinder(holder.itemView);
        if (binder != null) {
            binder.onViewAttached(holder);
        }
    }

    protected void notifyExposure(View view, boolean adequate, int position) {
        ItemBinder<DATA> binder = getBinder(view);
        if (binder != null) {
            binder.dispatchExposure(view, adequate, position);
        }
    }

    protected void notifyVisibility(View view, boolean visible, int position) {
        ItemBinder<DATA> binder = getBinder(view);
        if (binder != null) {
            binder.dispatchVisibility(view, visible, position);
        }
    }

    @Override
    protected boolean dispatchItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        ItemBinder<DATA> binder = getBinder(viewHolder.itemView);
        // The binder gets the click first. The base dispatch runs only when no binder is tagged or
        // the binder returns false.
        if (binder == null || !binder.onItemClick(viewHolder, position)) {
            return super.dispatchItemClick(viewHolder, position);
        }
        return true;
    }

    public void setExposureEnabled(boolean enabled) {
        exposureHelper.setEnabled(enabled);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Each attach re-registers the exposure listener on mOwnerRecyclerView.
        bindExposureHelper();
    }

    private ItemBinder<DATA> getBinderByViewType(int viewType) {
        return viewTypeToBinder.get(viewType);
    }

    private ItemBinder<DATA> getBinderByItem(DATA item) {
        Object key;
        if (item instanceof Typed) {
            Typed type = (Typed) item;
            key = type.getTypeKey();
        } else {
            key = item.getClass();
        }

        return typeToBinder.get(key);
    }

    private ItemBinder<DATA> getBinder(View view) {
        Object tag = null;
        if (view != null) {
            tag = view.getTag();
        }
        // Views whose tag was replaced or never set resolve to no binder, and their events are
        // dropped.
        if (tag instanceof ItemBinder) {
            return (ItemBinder<DATA>) tag;
        }
        return null;
    }

    private void bindExposureHelper() {
        // Routes helper results back to each item's binder through the view's tag.
        exposureHelper.attach(mOwnerRecyclerView, new ExposureCallback() {
            @Override
            public void onItemExposed(View view, boolean full, int position) {
                notifyExposure(view, full, position);
            }

            @Override
            public void onItemVisibilityChanged(View view, boolean visible, int position) {
                notifyVisibility(view, visible, position);
            }
        });
    }


}

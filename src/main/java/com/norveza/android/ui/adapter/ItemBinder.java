/*
 * Base for one item type in MultiTypeAdapter: it inflates the item view and forwards bind,
 * recycle, attach, detach, visibility, exposure and click events for it. Each hook acts only when
 * the item view implements the matching interface (Bindable, Recyclable, ItemLifecycle,
 * ExposureListener), so behaviour can live either in the view or in a subclass.
 */
package com.norveza.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemBinder<DATA> {

    /**
     * Assigned by MultiTypeAdapter's constructor from the binder's list position, starting at 1.
     */
    int mViewType;
    protected MultiTypeAdapter adapter;

    /**
     * viewType is ignored; the holder just wraps whatever onCreateView returns.
     */
    public ItemHolder createViewHolder(LayoutInflater mLayoutInflater, ViewGroup parent, int viewType) {
        return new ItemHolder(onCreateView(mLayoutInflater, parent));
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder, DATA item, int position) {
        boolean isBind = false;
        // A Bindable item view takes precedence, so bindItem runs only for views that are not
        // Bindable.
        if (holder.itemView instanceof Bindable) {
            Bindable bindable = (Bindable) holder.itemView;
            bindable.bind(item, position);
            isBind = true;
        }
        if (!isBind) {
            bindItem(holder.itemView, item, position);
        }
    }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.itemView instanceof Recyclable) {
            Recyclable recyclable = (Recyclable) holder.itemView;
            recyclable.onRecycled();
        }
    }

    public void onViewDetached(RecyclerView.ViewHolder holder) {
        if (holder.itemView instanceof ItemLifecycle) {
            ItemLifecycle lifecycle = (ItemLifecycle) holder.itemView;
            lifecycle.onDetached();
        }
    }

    public void onViewAttached(RecyclerView.ViewHolder holder) {
        if (holder.itemView instanceof ItemLifecycle) {
            ItemLifecycle lifecycle = (ItemLifecycle) holder.itemView;
            lifecycle.onAttached();
        }
    }

    public void dispatchVisibility(View view, boolean visible, int position) {
        if (view instanceof ItemLifecycle) {
            ItemLifecycle lifecycle = (ItemLifecycle) view;
            lifecycle.onVisibilityChanged(visible, position);
        }
    }

    public void dispatchExposure(View view, boolean adequate, int position) {
        if (view instanceof ExposureListener) {
            ExposureListener lifecycle = (ExposureListener) view;
            lifecycle.onExposureChanged(adequate, position);
        }
    }

    /**
     * Returning false lets MultiTypeAdapter fall back to its base click dispatch.
     */
    public boolean onItemClick(RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    /**
     * Must equal the key an item yields: its Typed key if it has one, otherwise its exact class.
     */
    public abstract Object getTypeKey();

    protected abstract View onCreateView(LayoutInflater mLayoutInflater, ViewGroup parent);

    protected void bindItem(View view, DATA data, int position) {
        // implementations may do nothing
    }

    protected static class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}

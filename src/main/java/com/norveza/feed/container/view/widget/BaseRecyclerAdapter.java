/*
 * Adapts the shared RecyclerView adapter base so subclasses only supply a plain item view and bind
 * it by position. RecyclerView's create and bind callbacks go through a single ItemViewHolder type
 * that wraps that view, and the superclass's own binding runs before the subclass's. A digit
 * typeface is loaded lazily and cached per adapter.
 */
package com.norveza.feed.container.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @Description : RecyclerView通用Adapter
 */
public abstract class BaseRecyclerAdapter extends com.norveza.android.ui.recyclerview.BaseRecyclerAdapter {

    protected int itemWidth;
    protected int itemHeight;
    private Typeface digitTypeface;
    private int displayType;

    public BaseRecyclerAdapter(Context context, int maxCount) {
        super(context);
        // The count goes straight to the superclass; this class does not read it again.
        setMaxCount(maxCount);
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getDisplayType() {
        return displayType;
    }

    protected Typeface getDigitTypeface() {
        // Loaded once from a bundled font asset. Any failure, including a missing asset, falls
        // back to Typeface.DEFAULT, so callers never get null.
        if (digitTypeface == null) {
            try {
                digitTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/AlibabaSans102-Bd.otf");
            } catch (Throwable ignored) {
                digitTypeface = Typeface.DEFAULT;
            }
        }
        return digitTypeface;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(createItemView(parent, viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only produces ItemViewHolder instances.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        // Base binding runs first, then the subclass binds the raw item view.
        super.onBindViewHolder(holder, position);
        bindItemView(holder.itemView, position);
    }

    public abstract View createItemView(ViewGroup parent, int viewType);

    public abstract void bindItemView(View convertView, int position);

    protected static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Common base for suggestion rows; the adapter casts every holder to it and binds each row's
 * SuggestItem.
 */
package com.norveza.search.suggest;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 搜索联想项抽象ViewHolder
 */

public abstract class BaseSuggestViewHolder extends RecyclerView.ViewHolder {

    public BaseSuggestViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(SuggestItem item);
}

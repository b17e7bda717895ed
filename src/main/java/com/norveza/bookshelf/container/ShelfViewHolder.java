/*
 * Plain ViewHolder type shared by the shelf adapters.
 */
package com.norveza.bookshelf.container;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ShelfViewHolder extends RecyclerView.ViewHolder {
    public ShelfViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Holds the shelf's empty-state row by wrapping a newly created EmptyView as its item view.
 */
package com.norveza.bookshelf.bookmark.viewholder;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.norveza.bookshelf.bookmark.ui.EmptyView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(Context context) {
        super(new EmptyView(context));
    }
}

/*
 * Stores the last position passed to setPosition, separately from RecyclerView's own position.
 * Subclasses read mPosition in click handlers and tracking, so it stays stale until the next bind.
 */
package com.norveza.bookshelf.bookmark.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PositionViewHolder extends RecyclerView.ViewHolder {

    protected int mPosition;

    public PositionViewHolder(View itemView) {
        super(itemView);
    }

    public int getHolderPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}

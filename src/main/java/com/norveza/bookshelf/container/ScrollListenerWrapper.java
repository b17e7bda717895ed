/*
 * Forwards scroll callbacks to an optional RecyclerView listener.
 */
package com.norveza.bookshelf.container;

import androidx.recyclerview.widget.RecyclerView;

class ScrollListenerWrapper extends RecyclerView.OnScrollListener {

    private final RecyclerView.OnScrollListener mOnScrollListener;

    ScrollListenerWrapper(RecyclerView.OnScrollListener listener) {
        // can be null.
        mOnScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // With a null listener, both callbacks return without doing anything.
        if (mOnScrollListener == null) {
            return;
        }
        mOnScrollListener.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (mOnScrollListener == null) {
            return;
        }
        mOnScrollListener.onScrolled(recyclerView, dx, dy);
    }
}

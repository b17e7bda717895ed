/*
 * Click handler that returns true when it consumes a holder's click at a position.
 */
package com.norveza.android.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemClickListener {

    boolean onItemClick(RecyclerView.ViewHolder holder, int position);
}

/*
 * Adds grid spacing around each item of a bookshelf grid. Horizontal insets depend on the item's
 * column: fixed side offsets go on the outer edges of the first and last columns, and middle
 * columns split the remainder evenly. Every item also gets the same top offset.
 */
package com.norveza.bookshelf.container;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.bookshelf.bookmark.viewholder.PositionViewHolder;
import com.norveza.support.global.app.AppContextHolder;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Static values, converted once from the application context when the class loads.
     */
    private static final int topOffset = DisplayUtils.dip2px(AppContextHolder.getApplication(), 16.0f);
    private static final int sideOffset = DisplayUtils.dip2px(AppContextHolder.getApplication(), 20.0f);
    private int itemWidth;
    private int spacing;

    public int getSpacing() {
        return spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        // The cast requires the RecyclerView to use a GridLayoutManager.
        int itemPerLine = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();

        // Holders that are not PositionViewHolder keep outRect unchanged, so they get no offsets.
        if (viewHolder instanceof PositionViewHolder) {

            AppContextHolder.getApplication();

            int position = ((PositionViewHolder) viewHolder).getHolderPosition();
            // Example: with 3 columns, position 5 gives column 2, which is the last column.
            int col = position % itemPerLine;

            // 横向间距
            if (col == 0) {
                // With one column every item lands here, because column 0 is checked first.
                outRect.left = sideOffset;
                outRect.right = itemWidth - spacing - outRect.left;
            } else if (col == itemPerLine - 1) {
                outRect.right = sideOffset;
                outRect.left = itemWidth - spacing - outRect.right;
            } else {
                // Integer division drops an odd pixel when the remainder is odd.
                int space = (itemWidth - spacing) / 2;
                outRect.left = space;
                outRect.right = space;
            }

            // 纵向间距
            outRect.top = topOffset;
        }
    }
}

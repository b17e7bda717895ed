package com.norveza.android.ui.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距：列之间留horizontalSpacing，行之间留verticalSpacing，四周不留。
 * 每列分到相同的宽度。
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount = 1;
    private int verticalSpacing;
    private int horizontalSpacing;

    public void setSpanCount(int spanCount) {
        this.spanCount = Math.max(spanCount, 1);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        outRect.left = column * horizontalSpacing / spanCount;
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        outRect.top = position >= spanCount ? verticalSpacing : 0;
    }
}

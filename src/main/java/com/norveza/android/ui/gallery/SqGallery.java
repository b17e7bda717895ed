package com.norveza.android.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 竖直滚动的选择列表：滚动停下后把离中线最近的一项对齐到中间作为选中项，并回调OnEndFlingListener。
 * 上下留出半屏的内边距，首尾两项也能滚到中间。
 */
public class SqGallery extends ListView implements AbsListView.OnScrollListener {

    public interface OnEndFlingListener {
        void onEndFling(SqGallery parent);
    }

    public static class LayoutParams extends AbsListView.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private OnEndFlingListener mOnEndFlingListener;
    private int mSelectedPosition;

    public SqGallery(Context context) {
        this(context, null);
    }

    public SqGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setClipToPadding(false);
        setOnScrollListener(this);
    }

    public void setOnEndFlingListener(OnEndFlingListener listener) {
        mOnEndFlingListener = listener;
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    @Override
    public void setSelection(int position) {
        mSelectedPosition = position;
        // y从上内边距算起
        setSelectionFromTop(position, centerTop() - getPaddingTop());
    }

    private int itemHeight() {
        View child = getChildAt(0);
        return child != null ? child.getHeight() : 0;
    }

    private int centerTop() {
        return (getHeight() - itemHeight()) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int padding = Math.max(centerTop(), 0);
        if (itemHeight() > 0 && padding != getPaddingTop()) {
            setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
            setSelectionFromTop(mSelectedPosition, 0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || getChildCount() == 0) {
            return;
        }
        int center = getHeight() / 2;
        int nearest = 0;
        int distance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int d = Math.abs((child.getTop() + child.getBottom()) / 2 - center);
            if (d < distance) {
                distance = d;
                nearest = i;
            }
        }
        setSelection(getFirstVisiblePosition() + nearest);
        if (mOnEndFlingListener != null) {
            mOnEndFlingListener.onEndFling(this);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

package com.norveza.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 由Adapter生成子项的LinearLayout：子项之间留出间距（可画分隔图），
 * 点击子项回调并记录选中项，选中项变化时可用{@link DualViewAnimator}在新旧两项间做动画。
 */
public class AdapterLinearLayout extends LinearLayout {
    private Adapter mAdapter;
    private int mSpace;
    private Drawable mDividerDrawable;
    private int mDividerSize;
    private int mSelectedPosition = -1;
    private OnItemClickListener mOnItemClickListener;
    private DualViewAnimator mSelectChangeAnimator;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public interface OnItemClickListener {
        void onItemClick(AdapterLinearLayout parentView, View itemView, int position);
    }

    public static class ItemLayoutParams extends LinearLayout.LayoutParams {
        public ItemLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public AdapterLinearLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        populate();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** 子项之间的间距（像素）。 */
    public void setSpace(int space) {
        mSpace = space;
        populate();
    }

    public int getSpace() {
        return mSpace;
    }

    public void setDividerDrawable(Drawable drawable) {
        mDividerDrawable = drawable;
        invalidate();
    }

    public void setDividerSize(int size) {
        mDividerSize = size;
        invalidate();
    }

    public void setSelectChangeAnimatorListener(DualViewAnimator animator) {
        mSelectChangeAnimator = animator;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        int old = mSelectedPosition;
        mSelectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        View oldView = old >= 0 ? getChildAt(old) : null;
        View newView = getChildAt(position);
        if (mSelectChangeAnimator != null && old != position && oldView != null && newView != null) {
            mSelectChangeAnimator.setViews(oldView, newView);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(mSelectChangeAnimator);
            animator.start();
        }
    }

    private void populate() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            final View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            LinearLayout.LayoutParams params;
            if (lp instanceof LinearLayout.LayoutParams) {
                params = (LinearLayout.LayoutParams) lp;
            } else if (lp instanceof MarginLayoutParams) {
                params = new LinearLayout.LayoutParams((MarginLayoutParams) lp);
            } else if (lp != null) {
                params = new LinearLayout.LayoutParams(lp);
            } else {
                params = horizontal
                        ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                        : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            if (i > 0) {
                if (horizontal) {
                    params.leftMargin = mSpace;
                } else {
                    params.topMargin = mSpace;
                }
            }
            child.setSelected(i == mSelectedPosition);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(AdapterLinearLayout.this, child, position);
                    }
                }
            });
            addView(child, params);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDividerDrawable == null || mDividerSize <= 0) {
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (horizontal) {
                int right = child.getLeft();
                int left = right - mSpace / 2 - mDividerSize / 2;
                mDividerDrawable.setBounds(left, child.getTop(), left + mDividerSize, child.getBottom());
            } else {
                int top = child.getTop() - mSpace / 2 - mDividerSize / 2;
                mDividerDrawable.setBounds(child.getLeft(), top, child.getRight(), top + mDividerSize);
            }
            mDividerDrawable.draw(canvas);
        }
    }
}

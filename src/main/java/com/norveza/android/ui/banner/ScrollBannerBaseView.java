/*
 * Base for banner bars that keeps the width from normal LinearLayout measuring but forces the
 * height to the bookshelf_banner_height dimension. setWillNotDraw(false) makes the layout's own
 * onDraw run, which LinearLayout skips by default.
 */
package com.norveza.android.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norveza.controller.ui.R;

/**
 * 固定高度的滚动公告条基类
 */
public abstract class ScrollBannerBaseView extends LinearLayout {

    public ScrollBannerBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public ScrollBannerBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height ignores the parent's spec and child content, so every subclass gets the same
        // fixed height.
        setMeasuredDimension(getMeasuredWidth(), (int) getResources().getDimension(R.dimen.bookshelf_banner_height));
    }
}

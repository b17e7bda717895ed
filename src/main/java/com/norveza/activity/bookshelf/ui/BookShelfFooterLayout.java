/*
 * Footer container for the shelf that, in every constructor, gives itself full width, content
 * height and an 8dp top gap.
 */
package com.norveza.activity.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bravadex.android.utils.DisplayUtils;

/**
 * 书架底部容器
 */
public class BookShelfFooterLayout extends FrameLayout {

    public BookShelfFooterLayout(Context context) {
        super(context);
        init(context);
    }

    public BookShelfFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookShelfFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // 顶部间距
        int paddingTop = DisplayUtils.dip2px(context, 8);
        setPadding(0, paddingTop, 0, 0);
    }

    /**
     * 隐藏并清空底部布局
     */
    public void hide() {
        setVisibility(INVISIBLE);
        removeAllViews();
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    public void release() {
    }
}

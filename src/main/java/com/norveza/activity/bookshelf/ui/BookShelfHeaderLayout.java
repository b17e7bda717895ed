/*
 * Vertical header for the shelf that shows at most one recommendation banner, rebuilt from
 * OperationManager on every refreshRecommendBook call and on each onResume. setRecommendVisible
 * toggles the banner kept from the last successful build.
 */
package com.norveza.activity.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norveza.operate.view.RecommendBookBannerView;
import com.norveza.operation.beans.BsRecommendBook;
import com.norveza.operation.core.OperationManager;

/**
 * 书架头部布局
 */
public class BookShelfHeaderLayout extends LinearLayout {

    /**
     * Last banner added; it is kept even after a refresh clears all children, so it may no longer
     * be attached.
     */
    private View recommendBannerView;

    /**
     * 设置是否为编辑模式
     */
    public void setEditState(boolean isEditState) {

    }

    public BookShelfHeaderLayout(Context context) {
        this(context, null);
    }

    public BookShelfHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShelfHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setContentDescription("书架头部区域");
    }


    /**
     * 刷新多推荐位推荐图书
     */
    public void refreshRecommendBook() {
        BsRecommendBook bsRecommendBook = OperationManager.instance.getRecommendBook();
        // A banner exists only if a recommendation is present and create returns one; otherwise
        // every child is removed and nothing replaces it.
        RecommendBookBannerView bannerView = (bsRecommendBook != null ? RecommendBookBannerView.create(getContext(), bsRecommendBook) : null);
        if (bannerView != null) {
            recommendBannerView = bannerView;
            removeAllViews();
            addView(recommendBannerView);
        } else {
            removeAllViews();
        }
    }

    /**
     * 用作控制是否显示多推荐位推荐图书
     */
    public void setRecommendVisible(boolean visible) {
        // Does nothing until a refresh has produced a banner.
        if (recommendBannerView != null) {
            recommendBannerView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void onResume() {
        // 刷新推荐图书
        refreshRecommendBook();
    }

    public void onPause() {

    }
}

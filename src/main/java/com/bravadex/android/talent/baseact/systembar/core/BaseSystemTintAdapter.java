/*
 * Sizes the two views, tagged for the status bar and navigation bar tint, inside a cover view,
 * using bar heights that subclasses read from window insets in fitSystemWindows.
 * setFitSystemWindows must run first, so that the cover view is known when insets arrive. Each
 * inset callback goes through setTintPropertiesAfterFitWindow, which applies the listener's
 * full-screen rules before updateViewParams resizes the views and forces a new layout.
 */
package com.bravadex.android.talent.baseact.systembar.core;

import android.view.View;

/**
 * 本基类仅负责处理状态栏和底部栏磨砂层的逻辑
 *
 */
public abstract class BaseSystemTintAdapter {

    /**
     * Optional; when it is null, the navigation tint height is forced to 0.
     */
    protected SmartSystemBarControllerListener mListener;
    private View mCoverView;//覆盖主视图
    private int mActualTintTopHeight;//实际磨砂高度
    private int mActualNavBottomHeight;//实际磨砂高度

    public void setFitSystemWindows(View coverView) {
        mCoverView = coverView;
        fitSystemWindows(coverView);
    }

    public void setSmartSystemBarControllerListener(SmartSystemBarControllerListener listener) {
        mListener = listener;
    }

    public int getActualTintTopHeight() {
        return mActualTintTopHeight;
    }

    public int getActualNavBottomHeight() {
        return mActualNavBottomHeight;
    }

    /**
     * The height is cached even when there is no cover view or tagged view, so later change checks
     * compare against it.
     */
    public void setTintViewHeight(int height) {
        mActualTintTopHeight = height;
        if (mCoverView == null) {
            return;
        }

        View tempView = mCoverView.findViewWithTag("tag_system_tint_status_bar_view");
        if (tempView == null) {
            return;
        }

        // Only the layout params change here; the new height shows after updateViewParams toggles
        // the cover view's visibility.
        tempView.getLayoutParams().height = height;
    }

    public void setNavViewHeight(int height) {
        mActualNavBottomHeight = height;
        if (mCoverView == null) {
            return;
        }

        View tempView = mCoverView.findViewWithTag("tag_system_tint_nav_bar_view");
        if (tempView == null) {
            return;
        }

        tempView.getLayoutParams().height = height;
    }

    //根据全屏状态调整状态栏和底部栏的磨砂高度
    void setTintPropertiesAfterFitWindow(int sysBarHeight, int navBarHeight) {
        // Rule order: the not-show-cover state skips the update and keeps the previous heights,
        // hidden bars get height 0, and the navigation height survives only in complete full
        // screen. Example: insets 63 and 126 outside complete full screen give
        // updateViewParams(63, 0).
        if (mListener != null && mListener.isFullScreenNotShowCover()) {
            return;
        }

        if (mListener != null && mListener.isFullScreenHideStatusBar()) {
            sysBarHeight = 0;
        }

        if (mListener != null && mListener.isFullScreenHideNavBar()) {
            navBarHeight = 0;
        }

        if (mListener == null || !mListener.isCompleteFullScreen()) {
            navBarHeight = 0;
        }

        updateViewParams(sysBarHeight, navBarHeight);
    }

    //WindowInsets通知后，需要子view重新被布局。此处的view为设置过改监听的view.即mCoverView。
    // 通过重新设置mCoverView的visibility,让系统重新布局

    public void updateViewParams(int sysBarHeight, int navBarHeight) {
        // The change flags are computed before the setters overwrite the cached heights, and a
        // drop to 0 never counts as a change.
        final boolean isTintTopHeightChanged = sysBarHeight != getActualTintTopHeight() && sysBarHeight > 0;
        setTintViewHeight(sysBarHeight);

        final boolean isNavBottomHeightChanged = isTintTopHeightChanged || (navBarHeight != getActualNavBottomHeight() && navBarHeight > 0);
        setNavViewHeight(navBarHeight);

        // Hiding the view and then posting VISIBLE makes it lay out again on a later pass of the
        // message loop. This happens only when a height changed, so repeated identical insets
        // cause no toggle.
        if (isNavBottomHeightChanged && null != mCoverView) {
            mCoverView.setVisibility(View.GONE);
            mCoverView.post(new Runnable() {
                @Override
                public void run() {
                    mCoverView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public abstract void fitSystemWindows(View contentView);
}

/*
 * Ties the bookshelf scroll position to action bar transparency and to header visibility tracking.
 * Each offset change feeds the scroll into up to two action bars, then rechecks whether the header
 * is attached. Theme updates and refreshActionBar reset both bars' alpha, and pull gestures are
 * ignored.
 */
package com.norveza.bookshelf.container;

import android.view.View;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.observer.ISkinView;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.SectionScrollListener;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.controller.ui.R;
import com.norveza.skin.intent.SkinChangeUtil;

class ShelfActionBarController extends SectionScrollListener implements ISkinView, PullToRefreshBase.PullScrollListener {
    private final ActionBarAlphaHelper actionBarHelper;
    private final HeaderVisibilityTracker headerTracker;

    /**
     * Drives a required main action bar and an optional secondary one through their alpha scroll
     * handlers.
     */
    private static class ActionBarAlphaHelper {
        private final ActionBar mActionBar;
        private final ActionBar secondaryActionBar;

        ActionBarAlphaHelper(ActionBar actionBar, ActionBar secondary) {
            // Bottom lines of both bars are hidden once, at construction.
            mActionBar = actionBar;
            // 隐藏 ActionBar 的底部线
            mActionBar.setBottomLineVisibility(View.GONE);

            this.secondaryActionBar = secondary;
            if (secondary != null) {
                secondaryActionBar.setBottomLineVisibility(View.GONE);
            }
        }

        private int getActionBarHeight() {
            return (int) SkinResourceUtils.getDimension2(R.dimen.action_bar_height);
        }

        public void applyScroll(int scrollY) {
            // The action bar height is read from the skin dimension on every call and set as the
            // scroll height before the scroll value is passed on.
            int abHeight = getActionBarHeight();
            mActionBar.getAlphaScrollHandler().setScrollHeight(abHeight);
            mActionBar.getAlphaScrollHandler().onScrolled(scrollY);

            if (secondaryActionBar != null) {
                secondaryActionBar.getAlphaScrollHandler().setScrollHeight(abHeight);
                secondaryActionBar.getAlphaScrollHandler().onScrolled(scrollY);
            }
        }

        public void resetAlpha() {
            // Refreshes each bar's alpha handler and leaves the scroll height unchanged.
            mActionBar.getAlphaScrollHandler().refreshView();
            if (secondaryActionBar != null) {
                secondaryActionBar.getAlphaScrollHandler().refreshView();
            }
        }
    }

    ShelfActionBarController(SQRecyclerView recyclerView, BookShelfHeaderLayout header, ActionBar actionBar, ActionBar secondaryActionBar) {
        headerTracker = new HeaderVisibilityTracker(recyclerView, header);
        actionBarHelper = new ActionBarAlphaHelper(actionBar, secondaryActionBar);
        // Registering here lets onThemeUpdate reset alpha after a skin change.
        SkinChangeUtil.registerSkinListener(this);
    }

    @Override
    protected void onOffsetChanged(int dx, int dy) {
        // Passes dy as the scroll value, then rechecks the header's attachment.
        actionBarHelper.applyScroll(dy);
        headerTracker.checkHeaderAttached();
    }

    public void refreshActionBar() {
        actionBarHelper.resetAlpha();
    }

    @Override
    public void onPullScrolled(int d1, int d2, int d3, int d4) {
    }

    @Override
    public void onThemeUpdate() {
        actionBarHelper.resetAlpha();
    }
}

/*
 * Wraps an AbstractActionBarPage as a full-screen tab with no action bar of its own. The page is
 * attached as the base state, and tracking, the root container and scroll-to-top are forwarded to
 * it. Selecting the tab clears the page's skip-tracker flag, which HomeTabPage sets for preloaded
 * tabs.
 */
package com.norveza.home;

import android.view.ViewGroup;

import com.bravadex.android.scroll.ScrollUtils;
import com.norveza.android.app.AbstractActionBarPage;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.app.AbsBaseTabState;

/**
 * Tab的代理，包装内部页面并代理其统计事件
 *
 */
public class HomeTabProxy extends AbsBaseTabState {

    private final AbstractActionBarPage baseState;

    public HomeTabProxy(AbstractActionBarPage baseState) {
        this.baseState = baseState;
        setContentViewFullScreen(true);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSkipInflatingCustomLayout(true);
        attachBaseState(this.baseState);
    }

    @Override
    public void onTabClicked() {
        super.onTabClicked();
        ScrollUtils.scrollToTop(getRootContainer());
    }

    @Override
    public void onSelected() {
        //选中时恢复内部页面的统计
        baseState.setIsSkipTracker(false);
        super.onSelected();
    }

    @Override
    public boolean isSkipTracker() {
        return baseState.isSkipTracker();
    }


    @Override
    public boolean isSkipTrackerVisited() {
        return baseState.isSkipTrackerVisited();
    }

    @Override
    public void trackOnResume() {
        baseState.trackOnResume();
    }

    @Override
    public void trackOnPause() {
        baseState.trackOnPause();
    }

    /**
     * 内部页面未跳过统计时，触发其resume统计
     */
    public void trackResumeIfNeeded() {
        // Fires the page's resume tracking only when the page is not marked to skip tracking.
        if (!baseState.isSkipTracker()) {
            baseState.trackOnResume();
        }
    }

    @Override
    public ViewGroup getRootContainer() {
        return baseState.getRootContainer();
    }


}

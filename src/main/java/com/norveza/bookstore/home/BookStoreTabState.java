/*
 * Wraps one bookstore tab. The base browser-tab state hosts a HomeBookStoreState content page
 * built for the same TabInfo, and this class forwards key presses and every tracking call to that
 * page.
 */
package com.norveza.bookstore.home;

import android.view.KeyEvent;

import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.AbstractActionBarPage;
import com.norveza.browser.BrowserTabBaseState;
import com.norveza.browser.TabInfo;

/**
 * 书城Tab内容层
 */
public class BookStoreTabState extends BrowserTabBaseState {
    private HomeBookStoreState contentState;

    public BookStoreTabState(TabInfo tabInfo) {
        super(tabInfo);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSkipInflatingCustomLayout(true);
        setContentViewFullScreen(true);
    }

    @Override
    protected AbstractActionBarPage createContentState() {
        // contentState is assigned only when the base class calls this method.
        contentState = new HomeBookStoreState(getTabInfo());
        return contentState;
    }

    @Override
    public void setIsSkipTracker(boolean isSkipTracker) {
        // This and the other tracking overrides dereference contentState directly, so they require
        // createContentState to have run first.
        contentState.setIsSkipTracker(isSkipTracker);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the web content first. The base class sees only the events the content
        // did not consume.
        if (contentState != null) {
            if (contentState.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isSkipTracker() {
        return contentState.isSkipTracker();
    }

    @Override
    public boolean isSkipTrackerVisited() {
        return contentState.isSkipTrackerVisited();
    }

    @Override
    public void trackOnResume() {
        contentState.trackOnResume();
    }

    @Override
    public void trackOnPause() {
        contentState.trackOnPause();
    }
}

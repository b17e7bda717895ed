/*
 * Wraps one BrowserState as the content of a single browser tab and loads the tab's URL into it
 * once the content view exists.
 */
package com.norveza.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.AbstractActionBarPage;

public class BrowserTabState extends BrowserTabBaseState {

    private BrowserState mBrowserState;

    public BrowserTabState(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected AbstractActionBarPage createContentState() {
        // Kept in a field for getBrowserState and onCreateContentView, and created with no action
        // bar of its own.
        mBrowserState = new BrowserState();
        mBrowserState.setRootViewContentDescription("BrowserTabState根View");
        mBrowserState.setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return mBrowserState;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateContentView(inflater, container,
                savedInstanceState);
        // Depends on createContentState having already set mBrowserState.
        mBrowserState.loadUrl(getTabInfo().getUrl());
        return view;
    }

    /**
     * Null until createContentState has run.
     */
    public BrowserState getBrowserState() {
        return mBrowserState;
    }

}

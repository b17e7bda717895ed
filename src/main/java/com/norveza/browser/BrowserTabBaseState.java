package com.norveza.browser;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.state.ActivityState;
import com.norveza.android.ui.state.State2;
import com.norveza.app.PreloadableContentFragment;

/**
 * Tab页基类：标签页内容由 createContentState 创建的页面承载（构造时创建，子类的埋点方法随即可用），内容View首次需要时创建，生命周期和按键转给该页面。
 */
public abstract class BrowserTabBaseState extends PreloadableContentFragment {

    private final TabInfo mTabInfo;

    private ActivityState mContentState;

    public BrowserTabBaseState(TabInfo tabInfo) {
        mTabInfo = tabInfo;
        mContentState = createContentState();
    }

    public TabInfo getTabInfo() {
        return mTabInfo;
    }

    protected abstract ActivityState createContentState();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return State2.createViewIfNeed(mContentState, container, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mContentState != null && !mContentState.isResumed()) {
            mContentState.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mContentState != null && mContentState.isResumed()) {
            mContentState.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mContentState != null && mContentState.isCreated()) {
            mContentState.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mContentState != null && mContentState.onKeyDown(keyCode, event);
    }
}

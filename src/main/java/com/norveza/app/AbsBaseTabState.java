/*
 * Base for one tab page whose lifecycle is driven by selection: the hosting pager calls onSelected
 * and onUnSelected, which create the page on first use and then resume or pause it. An inner page
 * can be attached before the view is built. Its view then becomes this page's view, and resume,
 * pause and destroy are forwarded to it. Finishing and key handling are disabled so the host keeps
 * control.
 */
package com.norveza.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.activity.BaseActionBarPage;
import com.norveza.android.app.AbstractActionBarPage;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;

/**
 *
 * Tab Page 的基类
 */
public abstract class AbsBaseTabState extends BaseActionBarPage {
    private static final String TAG = "AbsBaseTabState";
    private static final boolean DEBUG = false;

    private boolean mIsSelected;
    /** 被代理的内部页面（HomeTabProxy）：视图和生命周期交给它 */
    private AbstractActionBarPage mBaseState;

    public AbsBaseTabState() {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        final ActionBar actionBar = getBdActionBar();
        // 左区域视图的可视属性
        if (actionBar != null) {
            // 左区域返回箭头操作按钮
            actionBar.setLeftBackArrowVisibility(View.GONE);
            // 左区域右侧辅助视图次级标题父容器
            actionBar.setLeftSecondViewVisibility(View.GONE);
        }
    }

    /*
     * 当前页为用户当前视图被调用
     */
    public void onSelected() {
        // Creation is lazy: a page that was never shown is created on its first selection and then
        // resumed.
        if (!isCreated()) {
            onCreate(null, null);
        }

        mIsSelected = true;

        if (!isResumed()) {
            onResume();
        }
    }

    /**
     * The page is paused only if it is resumed, so repeated unselects do nothing.
     */
    public void onUnSelected() {
        mIsSelected = false;

        if (isResumed()) {
            onPause();
        }
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void onTabClicked() {
    }

    public void onTabSelected() {
    }

    protected void attachBaseState(AbstractActionBarPage baseState) {
        mBaseState = baseState;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mBaseState != null) {
            // With an inner page attached, the view comes from it through createViewIfNeed rather
            // than from the default layout.
            return createViewIfNeed(mBaseState, container, getActivityContext(), false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resumed checks keep the inner page from being resumed or paused twice when this
        // page's callbacks repeat.
        if (mBaseState != null && !mBaseState.isResumed()) {
            mBaseState.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBaseState != null && mBaseState.isResumed()) {
            mBaseState.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBaseState != null) {
            mBaseState.onDestroy();
        }
    }

    @Override
    public void finish() {

    }

    /**
     * Returning false lets the pager's key handling fall through to its own super call.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}

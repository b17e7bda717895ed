package com.norveza.app;

import android.view.KeyEvent;
import android.view.View;

import com.norveza.activity.BaseActionBarPage;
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

    /**
     * Tab pages have no action bar of their own; the hosting pager page owns it.
     */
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
        if (!isCreated()) {
            onCreate(null, null);
        }

        mIsSelected = true;

        if (!isResumed()) {
            onResume();
        }
    }

    /**
     * Pauses only a page that is resumed, so calling this twice is harmless.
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}

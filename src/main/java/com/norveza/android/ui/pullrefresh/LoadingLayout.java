package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 下拉刷新头部、上拉加载尾部的基类。状态值与{@link ILoadingLayout.State}的序号一致：
 * 1 复位，2 下拉中，3 松开可刷新，4 刷新中，6 没有更多数据，7 出错。
 * 状态变化时调用子类的提示方法。
 */
public abstract class LoadingLayout extends FrameLayout {
    private int mState = 0;
    private int mPreState = 0;
    private PullToRefreshBase mPullToRefreshView;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View content = createLayoutView(context, this, attrs);
        if (content != null) {
            // the content keeps its layout's height, so the header's size stays as it hides its parts
            addView(content);
        }
    }

    /** 创建内容视图，默认使用{@link #createContentView}。 */
    protected View createLayoutView(Context context, ViewGroup parent, AttributeSet attrs) {
        return createContentView(context, parent, attrs);
    }

    protected View createContentView(Context context, ViewGroup parent, AttributeSet attrs) {
        return null;
    }

    public void setPullToRefreshView(PullToRefreshBase pullToRefreshView) {
        mPullToRefreshView = pullToRefreshView;
    }

    public PullToRefreshBase getPullToRefreshView() {
        return mPullToRefreshView;
    }

    public abstract int getContentSize();

    public abstract void setLastUpdatedLabel(CharSequence label);

    public void setPullLabel(CharSequence pullLabel) {
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
    }

    public void setReleaseLabel(CharSequence releaseLabel) {
    }

    /** 显示或隐藏整个布局（列表内容不足一屏时隐藏尾部）。 */
    public void show(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public int getState() {
        return mState;
    }

    public int getPreState() {
        return mPreState;
    }

    public void setState(int state) {
        if (mState == state) {
            return;
        }
        mPreState = mState;
        mState = state;
        switch (state) {
            case 1:
                onReset();
                resetState();
                break;
            case 2:
                onPullHintNormal();
                showPullState();
                break;
            case 3:
                onPullHintReady();
                showReleaseState();
                break;
            case 4:
                onLoadingStarted();
                startRefreshing();
                break;
            case 6:
                onNoMoreData();
                break;
            case 7:
                onError();
                break;
            default:
                break;
        }
    }

    /** 下拉的距离（头部露出的高度）和本次移动的距离。 */
    public void onPull(int scrollY, float delta) {
        onPullOffset(scrollY, (int) delta);
    }

    /** 露出高度与内容高度之比，1表示内容完全露出。 */
    public void setPullScale(float scale) {
        onPull(scale);
    }

    public void onPull(float scale) {
    }

    protected void onPullOffset(int scrollY, int pullDiffY) {
    }

    protected void onReset() {
    }

    protected void onPullHintNormal() {
    }

    protected void onPullHintReady() {
    }

    protected void onLoadingStarted() {
    }

    protected void onNoMoreData() {
    }

    protected void onError() {
    }

    protected void resetState() {
    }

    protected void showPullState() {
    }

    protected void showReleaseState() {
    }

    protected void startRefreshing() {
    }
}

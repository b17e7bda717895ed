/*
 * Tab fragment that returns an empty skinned FrameLayout at once and builds the real content
 * through onCreateContentView once. That happens on tab selection or, with preload on, after a
 * delay posted on the container. The inflater, container and saved state from onCreateView are
 * kept in ContentArgs for that later call. Selection also drives onResume and onPause, and destroy
 * removes any pending preload task.
 */
package com.norveza.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.norveza.controller.container.R;

/** Fragment，支持显示控制和预加载。 */
public abstract class PreloadableContentFragment extends AbsBaseTabState {

    /**
     * Holds the onCreateView arguments until the content is actually built.
     */
    private ContentArgs mBundleInfo = new ContentArgs();
    /** 预加载标记 */
    private boolean mPreLoad = false;
    /** 延时加载时间，单位ms */
    private long mDelayMillis = -1;
    private FrameLayout mFrameLayout;
    /** 延时加载任务 */
    private Runnable mLoadContentTask;
    /** 标记是否已创建了页面内容 */
    private boolean mHasCreateContent;
    /** 标记是展示第三方渠道的UI */
    protected boolean mIsShowThird;

    @Override
    protected View onCreateView(LayoutInflater inflater,
                                ViewGroup container,
                                Bundle savedInstanceState) {
        mBundleInfo.inflater = inflater;
        mBundleInfo.container = container;
        mBundleInfo.savedInstanceState = savedInstanceState;

        mFrameLayout = new FrameLayout(getContext());
        mFrameLayout.setContentDescription("页面容器View");
        DynamicAttrs.setBackground(getContext(), mFrameLayout, R.color.c6);

        // setPreLoad must be called before onCreateView for preloading to be scheduled.
        if (mPreLoad) {
            // 预加载时，开启延时加载任务
            scheduleLoadContentTask();
        }

        return mFrameLayout;
    }

    @Override
    public void onSelected() {
        super.onSelected();
        if (mPreLoad) {
            // 已选定时，取消延时加载任务，统一触发加载内容View
            unscheduleLoadContentTask();
        }
        // Runs after the delayed task is removed, so content is built once, immediately, on
        // selection.
        loadContentViewIfNeed();
        // Selection resumes the fragment and unselection pauses it, each only if not already in
        // that state.
        if (!isResumed()) {
            onResume();
        }
    }

    @Override
    public void onUnSelected() {
        super.onUnSelected();
        if (isResumed()) {
            onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPreLoad) {
            // 预加载时，取消延时加载任务
            unscheduleLoadContentTask();
        }
    }

    public boolean hasCreateContentView() {
        return mHasCreateContent;
    }

    public PreloadableContentFragment setIsShowThirdUi(boolean isShowThirdUi) {
        mIsShowThird = isShowThirdUi;
        return this;
    }

    public PreloadableContentFragment setPreLoad(boolean preLoad, long delayMillis) {
        mPreLoad = preLoad;
        mDelayMillis = delayMillis;
        return this;
    }

    protected abstract View onCreateContentView(LayoutInflater inflater,
                                                ViewGroup container,
                                                Bundle savedInstanceState);

    /** 按需加载内容View */
    private void loadContentViewIfNeed() {
        if (!mHasCreateContent) {
            // Set before the build, so a null content view or a build before onCreateView is never
            // retried.
            mHasCreateContent = true;

            View contentView = onCreateContentView(mBundleInfo.inflater,
                    mBundleInfo.container, mBundleInfo.savedInstanceState);
            // If onCreateView has not run, the content view is created but never attached.
            if (mFrameLayout != null && contentView != null) {
                mFrameLayout.addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    private void scheduleLoadContentTask() {
        if (mFrameLayout != null) {
            mLoadContentTask = new Runnable() {
                @Override
                public void run() {
                    loadContentViewIfNeed();
                }
            };
            // The delay is whatever setPreLoad supplied.
            mFrameLayout.postDelayed(mLoadContentTask, mDelayMillis);
        }
    }

    private void unscheduleLoadContentTask() {
        if (mLoadContentTask != null && mFrameLayout != null) {
            // Cleared after removal so a second unschedule does nothing.
            mFrameLayout.removeCallbacks(mLoadContentTask);
            mLoadContentTask = null;
        }
    }

    /** {@link #onCreateContentView} 方法调用的参数合集 */
    private static class ContentArgs {
        public LayoutInflater inflater;
        public ViewGroup container;
        public Bundle savedInstanceState;
    }
}

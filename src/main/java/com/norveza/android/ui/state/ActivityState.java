package com.norveza.android.ui.state;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 像Activity一样使用的状态：可以启动Activity，由宿主Activity结束。
 */
public abstract class ActivityState extends State2 {

    public void startActivity(Intent intent) {
        getContext().startActivity(intent);
    }

    /** 像Fragment一样，子类在onCreateView中创建自己的内容视图。 */
    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(getLayoutInflater(), container, savedInstanceState);
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** 在状态的视图中查找控件，视图未创建时返回null。 */
    public View findViewById(int id) {
        View root = getRootView();
        return root != null ? root.findViewById(id) : null;
    }

    /** 宿主Activity已不在或正在结束。 */
    public boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    public void setRootViewContentDescription(String description) {
        View root = getRootView();
        if (root != null) {
            root.setContentDescription(description);
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /** 在状态栈里时结束自己，否则交给宿主Activity。 */
    public void onBackPressed() {
        if (getStateManager() != null) {
            finish();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    // 打点：页面可见时由onResume/onPause调用，子类实现
    public void setIsSkipTracker(boolean skipTrack) {
    }

    public boolean isSkipTracker() {
        return false;
    }

    public boolean isSkipTrackerVisited() {
        return false;
    }

    public void setSkipTrackerVisited(boolean trackerVisitedFlag) {
    }

    public void trackOnResume() {
    }

    public void trackOnPause() {
    }
}

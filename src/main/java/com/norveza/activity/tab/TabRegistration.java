/*
 * Holds one registration's activity class, tab name and callback, and weakly references the bound
 * activity so the registration does not keep it alive.
 */
package com.norveza.activity.tab;

import android.app.Activity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * {@link TabManager} 监听列表中的一项参数
 */
class TabRegistration {
    /**
     * Activity 类
     */
    Class<? extends Activity> activityClass;
    /**
     * Activity 的 tab 名称
     */
    String tabName;
    /**
     * Lifecycle 监听
     */
    TabCallback callback;
    private Reference<Activity> activityRef;

    public void bind(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Stays true after the referenced activity is collected, while getActivity then returns null.
     */
    public boolean isBound() {
        return activityRef != null;
    }
}

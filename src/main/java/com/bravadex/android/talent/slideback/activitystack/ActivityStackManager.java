package com.bravadex.android.talent.slideback.activitystack;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 按创建顺序记录存活的 Activity，用于找出某页面的上一个页面。
 */
public class ActivityStackManager {

    private static final List<WeakReference<Activity>> sStack = new ArrayList<>();

    public static synchronized void addToStack(Activity activity) {
        if (activity != null && indexOf(activity) < 0) {
            sStack.add(new WeakReference<>(activity));
        }
    }

    public static synchronized void removeFromStack(Activity activity) {
        int index = indexOf(activity);
        if (index >= 0) {
            sStack.remove(index);
        }
    }

    /**
     * @return 栈中紧挨在 current 之前且未被回收的 Activity，没有时为 null
     */
    public static synchronized Activity getPreviousActivity(Activity current) {
        for (int i = indexOf(current) - 1; i >= 0; i--) {
            Activity activity = sStack.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    private static int indexOf(Activity activity) {
        for (int i = 0; i < sStack.size(); i++) {
            if (sStack.get(i).get() == activity) {
                return i;
            }
        }
        return -1;
    }
}

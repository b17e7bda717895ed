/*
 * Keeps one process-wide ordered list of activities, with the most recently pushed one at the end,
 * treated as the top. pushActivity moves an activity to the top and removeActivity drops it, and
 * callers must make these calls themselves as activities come and go. The lookups, clearTask and
 * the neighbour queries all read this list under the class lock. A separate map of per-class
 * limits lets enforceActivityLimit finish the oldest limited activity once too many limited
 * activities are present.
 */
package com.norveza.support.global.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * activity 堆栈管理类<br>
 */

public class ActivityStack {

    /**
     * Index 0 is the oldest entry and the last index is the top.
     */
    private static LinkedList<Activity> mActivityStack = new LinkedList<>();

    /**
     * Maps an exact activity class to the highest number of limited activities allowed; only
     * enforceActivityLimit reads it.
     */
    private final static Map<Class<? extends Activity>, Integer> activityLimits = new HashMap<>();

    /**
     * 移除一个Activity
     *
     * @param activity activity
     */
    public static synchronized void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
        printActivityStack();
    }

    /**
     * 将Activity放到栈顶
     *
     * @param activity activity
     */
    public static synchronized void pushActivity(Activity activity) {
        // Removing first makes a repeated push move the activity to the top instead of listing it
        // twice.
        mActivityStack.remove(activity);
        mActivityStack.add(activity);
        printActivityStack();
    }

    /**
     * 退出堆栈中的所有Activity
     */
    public static synchronized void clearTask() {
        int stackSize = mActivityStack.size();
        if (stackSize > 0) {
            // The loop runs over a snapshot array, and the list is emptied in one step after every
            // activity has been asked to finish.
            Activity[] activities = new Activity[stackSize];
            mActivityStack.toArray(activities);
            for (int i = 0; i < stackSize; ++i) {
                Activity activity = activities[i];
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            mActivityStack.clear();
        }
    }

    /**
     * 找出相邻的Activity
     *
     * @param activity
     *            起始Activity
     * @param expandToTop
     *            找不到时是否取栈顶Activity
     * @return 相邻的Activity
     */
    private static synchronized Activity findAdjacentActivity(Activity activity, boolean expandToTop) {
        Activity retActivity = null;
        LinkedList<Activity> list = mActivityStack;
        // Scans from the top down; a match at index i returns the entry at i - 1. For [A, B, C], C
        // gives B and A gives null. The loop does not stop at a match, so with duplicates the
        // lowest match decides.
        int i = list.size() - 1;
        for (; i >= 0; --i) {
            Activity current = list.get(i);
            if (current == activity) {
                if (i - 1 >= 0) {
                    retActivity = list.get(i - 1);
                }
            }
        }
        // The top is used only when the activity is missing from the list; an activity at the
        // bottom still gives null.
        if (expandToTop && retActivity == null && !list.contains(activity)) {
            retActivity = getTopActivity();
        }
        return retActivity;
    }

    /**
     * 获取传入Activity的前一个Activity
     *
     * @param activity
     *            Activity参照物
     * @return Activity
     */
    public static Activity getPreviousActivity(Activity activity) {
        return findAdjacentActivity(activity, false);
    }

    /**
     * 获取上一个Activity，或者栈顶Activity
     *
     * @param activity activity
     * @return Activity
     */
    public static Activity getPreviousOrTopActivity(Activity activity) {
        return findAdjacentActivity(activity, true);
    }

    /**
     * 得到所有的Activity
     * @return Activitys
     */
    public static synchronized Activity[] getActivityStack() {
        Activity[] activities = new Activity[mActivityStack.size()];
        return mActivityStack.toArray(activities);
    }

    public static synchronized boolean isStackEmpty() {
        return mActivityStack.isEmpty();
    }

    public static synchronized boolean hasActivity(Class<? extends Activity> clazz) {
        boolean has = false;
        int stackSize = mActivityStack.size();
        if (stackSize > 0) {
            // The search runs from the top and compares exact classes, so the newest instance is
            // found and subclasses do not match.
            for (int i = stackSize - 1; i >= 0; --i) {
                Activity activity = mActivityStack.get(i);
                if (activity != null && activity.getClass() == clazz) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    public static synchronized Activity findActivity(Class<? extends Activity> clazz) {
        Activity activity = null;
        int stackSize = mActivityStack.size();
        if (stackSize > 0) {
            for (int i = stackSize - 1; i >= 0; --i) {
                Activity temp = mActivityStack.get(i);
                if (temp != null && temp.getClass() == clazz) {
                    activity = temp;
                    break;
                }
            }
        }
        return activity;
    }

    /**
     * 获取栈顶的Activity
     * @return 栈顶Activity，栈为空时为null
     */
    public static Activity getTopActivity() {
        // Reads from the snapshot copy returned by getActivityStack, which takes the class lock
        // itself.
        Activity[] activities = getActivityStack();
        int topIndex = activities.length;
        return topIndex > 0 ? activities[topIndex - 1] : null;
    }

    private static void printActivityStack() {
    }

    public static void setActivityLimit(Class<? extends Activity> clazz, int limit) {
        activityLimits.put(clazz, limit);
    }

    public static void enforceActivityLimit(Activity activity) {
        if (activity == null) {
            return;
        }

        // Only activities whose exact class has a limit start the check.
        if (!activityLimits.containsKey(activity.getClass())) {
            // activity不在检测范围内
            return;
        }

        Integer limit = activityLimits.get(activity.getClass());
        if (limit == null) {
            return;
        }

        Activity[] activities = getActivityStack();
        // The whole stack size is compared with the limit first, so nothing is counted while the
        // stack is small enough.
        int stackCount = (activities == null) ? -1 : activities.length;
        if (stackCount > limit) {
            // 栈中activity超过限制时，检测受限activity的数量
            int count = 0;
            boolean over = false;
            int earlestIndex = -1; //最早出现的受限activity位置
            // Counts every activity whose class has any limit, measured against the incoming
            // class's limit. Example: limit 2, X limited, stack [X1, Y, X2, X3]: size 4 > 2, and
            // the count reaches 3 at X3, so X1 at index 0 is finished.
            for (int i = 0; i < stackCount; i++) {
                Activity a = activities[i];
                if (activityLimits.containsKey(a.getClass())) {
                    count++;
                    if (earlestIndex == -1) {
                        earlestIndex = i;
                    }
                    if (count > limit) {
                        over = true;
                        // 数量超标，退出循环
                        break;
                    }
                }
            }
            if (over) {
                // 超过数量限制，则终止最早出现的受限Activity
                Activity a = activities[earlestIndex];
                // Only one activity is finished per call, and the list entry stays until
                // removeActivity is called.
                a.finish();
            }
        }
    }
}

package com.elravo.sdk.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The activity on top of the app's task.
 */
public class ActivityUtil {

    /** The class name of the task's top activity, or "" when it cannot be told. */
    public static String getActivityName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return "";
        }
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    public static String getActivityClassName(Context context) {
        return getActivityName(context);
    }
}

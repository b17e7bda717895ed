/*
 * Static helpers for ad requests: reading the foreground task's top activity class name and
 * building a unique request id.
 */
package com.bravadex.android.ad.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.bravadex.android.ad.data.AdConfig;

import java.util.UUID;

public class ThirdAdSdkUtils {

    /**
     * app top activity
     */
    public static String getTopActivity(Context context) {
        String topActivity = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // An empty task list throws here; that and any other failure is caught, so the
                // method returns null.
                ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
                if (info != null && info.topActivity != null) {
                    topActivity = info.topActivity.getClassName();
                } else {
                    return null;
                }
            } else {
                return null;
            }

        } catch (Throwable e) {
            if (AdConfig.DEBUG) {
                e.printStackTrace();
            }
        }

        return topActivity;
    }

    public static String generateThirdAdRequestId() {
        // The random UUID string is joined directly to the current epoch milliseconds with no
        // separator.
        return UUID.randomUUID().toString() + System.currentTimeMillis();
    }

}

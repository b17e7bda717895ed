/*
 * Decides whether the current activity may not slide back. It looks up the activity just before it
 * in ActivityStackManager and tests that activity's exact class against the configured blacklist.
 */
package com.bravadex.android.talent.slideback;

import android.app.Activity;

import com.bravadex.android.talent.slideback.activitystack.ActivityStackManager;

import java.util.List;

/**
 * 滑动返回Util类
 */
public class SlideBackUtils {

    /**
     * 检测当前页面是否禁用滑动返回功能
     *
     * @param current 当前activity
     * @return true 禁用，false 不禁用
     */
    public static boolean isSlideBackForbidden(Activity current) {
        List<Class<? extends Activity>> blackList = SlideBackConfig.getPreviousActivityBlackList();
        boolean forbidden = false;
        // With no blacklist configured, the stack is never queried and the answer is false.
        if (blackList != null) {
            Activity prev = ActivityStackManager.getPreviousActivity(current);
            // contains matches exact Class objects, so a subclass of a blacklisted activity does
            // not forbid sliding. When there is no previous activity, the result is also false.
            if (prev != null && blackList.contains(prev.getClass())) {
                forbidden = true;
            }
        }
        return forbidden;
    }
}

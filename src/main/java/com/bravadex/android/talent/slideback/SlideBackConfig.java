/*
 * Holds a process-wide blacklist of previous-activity classes that SlideBackUtils reads to decide
 * whether slide-back is forbidden. The Builder collects a list, and build() publishes it to the
 * static field. Until build() runs, the getter returns null and no activity counts as blacklisted.
 */
package com.bravadex.android.talent.slideback;

import android.app.Activity;

import java.util.List;

/**
 * 滑动返回组件业务配置类，提供业务定制化配置
 */
public class SlideBackConfig {

    private static List<Class<? extends Activity>> sPreviousActivityBlackList;

    /**
     * 前置界面不允许手势返回的界面列表
     *
     * 例如，页面B 的上一页是A，如果A是黑名单的一员，则B界面不能滑动返回
     */
    public static List<Class<? extends Activity>> getPreviousActivityBlackList() {
        return sPreviousActivityBlackList;
    }

    public static class Builder {
        private List<Class<? extends Activity>> mPreviousActivityBlackList;

        /**
         * 前置界面不允许手势返回的界面列表
         */
        public Builder setPreviousActivityBlackList(List<Class<? extends Activity>> previousActivityBlackList) {
            this.mPreviousActivityBlackList = previousActivityBlackList;
            return this;
        }

        public void build() {
            // Only the list reference is stored, so later changes to the caller's list show up in
            // every check. Calling build() without a setter call resets the blacklist to null.
            SlideBackConfig.sPreviousActivityBlackList = this.mPreviousActivityBlackList;
        }
    }
}

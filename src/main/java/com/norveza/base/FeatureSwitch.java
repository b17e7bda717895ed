/*
 * Hard-coded feature flags; each method returns a constant instead of reading any configuration.
 */
package com.norveza.base;

/**
 * 功能开关类，控制某些功能的开启和关闭。
 */
public class FeatureSwitch {

    public static boolean isTabLoadEnabled() {
        return false;
    }

    public static boolean isDebugMode() {
        return true;
    }

    public static boolean isOfflineSupported() {
        return true;
    }

}

package com.bravadex.android.scroll;

/**
 * 全局开关：可滚动控件是否响应“回到顶部”。
 */
public class ScrollSettings {

    private static volatile boolean sScrollToTopEnabled = true;

    public static boolean isScrollToTopEnabled() {
        return sScrollToTopEnabled;
    }

    public static void setScrollToTopEnabled(boolean enabled) {
        sScrollToTopEnabled = enabled;
    }
}

/*
 * openBrowser only limits ActivityStack to three BrowserActivity instances; it starts no activity.
 */
package com.norveza.app;

import com.norveza.browser.BrowserActivity;
import com.norveza.support.global.app.ActivityStack;

/**
 * 浏览器相关业务入口。
 */
public final class BrowserLauncher {

    /** 初始化浏览器相关配置。 */
    public static void openBrowser() {
        ActivityStack.setActivityLimit(BrowserActivity.class, 3);
    }
}

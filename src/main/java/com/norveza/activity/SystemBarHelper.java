package com.norveza.activity;

import android.graphics.Color;

import com.bravadex.android.scroll.ScrollSettings;
import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.norveza.android.app.ActionBar;
import com.norveza.support.global.app.AppContextHolder;

public class SystemBarHelper {

    /**
     * 纯白色
     */
    public static final int COLOR_WHITE = Color.parseColor("#FFFFFF");

    /**
     * 偏深色
     */
    public static final int COLOR_DARK_TEXT = Color.parseColor("#333333");

    /**
     * 半透明黑色
     */
    public static final int COLOR_SHADOW = Color.parseColor("#33000000");

    static {
        // Runs once when the class is first loaded, so any use of this helper turns on
        // scroll-to-top globally.
        ScrollSettings.setScrollToTopEnabled(true);
    }

    /**
     * @return true:表示当前所在系统支持时状态栏着色
     */
    public static boolean isSupportedSystemBarTint() {
        return SystemBarTintManager.isSupportedSystemBarTint();
    }

    /**
     * 获取状态栏高度
     * @return 支持状态栏着色时返回状态栏高度，否则返回0
     */
    public static int getStatusBarHeight() {
        // Returns 0 on systems without tint support.
        if (isSupportedSystemBarTint()) {
            return ActionBar.getStatusBarHeight(AppContextHolder.getApplication());
        }

        return 0;
    }
}

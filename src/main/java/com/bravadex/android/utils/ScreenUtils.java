package com.bravadex.android.utils;

import android.content.res.Resources;

/**
 * 屏幕特性。
 */
public class ScreenUtils {

    /**
     * @return 设备是否显示虚拟导航栏
     */
    public static boolean hasNavBar() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }
}

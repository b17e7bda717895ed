package com.norveza.android.utils;

import android.app.Activity;
import android.view.View;

/**
 * 界面工具
 */
public class StringUtils {

    /**
     * 沉浸式：隐藏状态栏与导航栏，内容铺满窗口，滑动边缘时临时显示
     */
    public static void setImmersive(Activity activity, View decorView) {
        if (activity == null || decorView == null) {
            return;
        }
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}

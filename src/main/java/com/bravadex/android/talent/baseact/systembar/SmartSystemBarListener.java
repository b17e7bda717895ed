package com.bravadex.android.talent.baseact.systembar;

/**
 * 监听自动设置状态栏事件
 */

public interface SmartSystemBarListener {

    /**
     * 通知设置系统栏完毕
     */
    void afterSetSystemUi();

    /**
     * 通知获取左边设置值
     *
     * @return InsetLeft值
     */
    int getSystemWindowInsetLeft();
}

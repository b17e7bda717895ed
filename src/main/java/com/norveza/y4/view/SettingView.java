/*
 * Declares the contract for the reading settings overlay: show, hide, a visibility query, the left
 * window inset it takes and resource release, plus callbacks for when it finishes showing, closes
 * or changes a reading setting. Layer names the panels the overlay can display, with HOME meaning
 * nothing is shown.
 */
package com.norveza.y4.view;

/**
 * 设置视图接口
 */

public interface SettingView {
    enum Layer {
        /**
         * 未显示
         */
        HOME,

        /**
         * 显示基础设置界面
         */
        SETTINGS,

        /**
         * 显示亮度调节界面
         */
        BRIGHTNESS_SEEKBAR,

        /**
         * 显示更多主题界面
         */
        MORE_THEME,

        /**
         * 显示更多字体界面
         */
        MORE_TYPEFACE,

        /**
         * 显示自动阅读设置界面
         */
        AUTO_SCROLL_MENU,

        /**
         * 显示声控指令设置界面
         */
        VOICE_COMMAND,
        SIMPLE_MODE
    }

    /**
     * 显示设置界面操作监听器
     */
    interface ShowListener {
        /**
         * 显示设置界面结束回调
         */
        void onShow();
    }

    /**
     * 设置界面关闭操作监听器
     */
    interface CloseListener {
        /**
         * 隐藏设置界面回调
         */
        void onClose();
    }

    /**
     * 阅读设置发生变化
     */
    interface ChangeListener {
        void onSettingChanged();
    }

    /**
     * 显示设置界面
     */
    void show();

    /**
     * 隐藏设置界面
     */
    void hide();

    /**
     * 本view占用的窗口左侧压缩距离
     */
    int getSystemWindowInsetLeft();

    /**
     * 是否正在显示界面
     */
    boolean isVisible();


    /**
     * 释放资源
     */
    void release();
}

package com.bravadex.android.talent.baseact.systembar;

/**
 * 控制 SystemBarTint 的接口
 * Setting the color of the status bar:
 * <pre class="prettyprint">
 *     setStatusBarTintEnabled(true);
 *     setStatusBarTintColor(yourColor);
 * </pre>
 */

public interface SystemBarTintInterface {
    /**
     * Set the color
     * @param color 颜色
     */
    void setStatusBarTintColor(int color);

    /**
     * Set the state of system tint
     * @param enabled enabled
     */
    void setStatusBarTintEnabled(boolean enabled);

    /**
     * 设置状态栏背景模式
     * @param mode 模式
     */
    void setStatusBarTintMode(SystemBarTintManager.StatusBarMode mode);

    /**
     * Returns the SystemBarTintManager in use; its StatusBarMode type is also what
     * setStatusBarTintMode takes.
     */
    SystemBarTintManager getSystemBarTintManager();
}

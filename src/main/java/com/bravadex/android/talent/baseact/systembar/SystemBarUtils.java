/*
 * Static helpers that set window flags, system UI visibility bits and bar colors, each guarded by
 * an SDK check, so calls on older releases do nothing or fall back to the window's full-screen
 * flag. Colors set through setSystemBarColor only show after addSystemBarWindowFlags has cleared
 * the translucent flags and asked the window to draw bar backgrounds. The show, hide and cover
 * methods replace the whole decor visibility value, while the light-bar methods set or clear one
 * bit of the current value. So light bars must be applied again after any show, hide or cover
 * call.
 */
package com.bravadex.android.talent.baseact.systembar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 系统 bar 工具类
 */

public class SystemBarUtils {

    // 清除透明状态栏和导航栏属性，由窗口绘制系统栏背景
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void addSystemBarWindowFlags(Activity act) {
        // On API 21 and up, the translucent bar flags stop the window's own bar colors from
        // showing, so both are cleared before FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added; below 21
        // the window is left untouched.
        Window win = act.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    // 清除系统栏相关的窗口属性
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void removeSystemBarWindowFlags(Activity act) {
        // Clears the same three flags that addSystemBarWindowFlags handles, including the
        // draw-backgrounds flag, so bar colors set later do not show until the flags are added
        // again.
        Window win = act.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }


    /**
     * 显示系统栏
     * @param window 窗口
     */
    public static void showSystemBar(Window window) {
        // Below API 16 the visibility flags used in the other branch do not exist, so
        // FLAG_FULLSCREEN is cleared on the window attributes, which take effect when passed back
        // to setAttributes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
        } else {
            // The decor visibility becomes just LAYOUT_STABLE, plus IMMERSIVE_STICKY on API 19 and
            // up, which drops any earlier full-screen, hide-navigation or light-bar bits.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            window.getDecorView().setSystemUiVisibility(flag);
        }
    }

    /**
     * 隐藏系统栏
     *
     * @param window 窗口
     */
    public static void hideSystemBar(Window window, boolean hideNav) {
        // Same pattern as showSystemBar for old releases, but FLAG_FULLSCREEN is set instead of
        // cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
        } else {
            // By default only the status bar is hidden and content is laid out behind it. The
            // navigation bar is hidden too only when hideNav is true on API 19 or higher, so on
            // API 16 to 18 hideNav has no effect.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (isNeedAddNavigationBar() && hideNav) {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            // IMMERSIVE_STICKY exists only from API 19, so it is added only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            window.getDecorView().setSystemUiVisibility(flag);
        }
    }

    /**
     * 显示导航栏和状态栏并且覆盖主界面
     *
     * @param window       窗口
     * @param coverSysBar  是否覆盖系统bar
     * @param showSysBar   显示系统bar
     * @param coverNavBar  是否覆盖导航bar
     */
    public static void showCoverSystemBar(Window window, boolean showSysBar, boolean coverSysBar, boolean coverNavBar) {
        // Below API 16 the method does nothing. With coverSysBar true, content is laid out under a
        // status bar that stays visible; with false, the status bar is also hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int flag = coverSysBar ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) :
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN);
            // On API 19 and up with showSysBar true, content is also laid out behind the
            // navigation bar, and the bar itself is hidden only when coverNavBar is false.
            // Example: showSysBar true, coverSysBar true and coverNavBar true leave both bars
            // visible and drawn over the content.
            if (isNeedAddNavigationBar() && showSysBar) {
                flag = flag |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                if (!coverNavBar) {
                    flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            window.getDecorView().setSystemUiVisibility(flag);
        }
    }

    /**
     * 设置系统栏字体灰色
     *
     * @param window
     */
    public static void setLightSystemBar(Window window) {
        // The status bar bit needs API 23 and the navigation bar bit needs API 26, so on API 23 to
        // 25 only the status bar icons turn dark.
        setLightStatusBar(window);
        setLightNavigationBar(window);
    }

    /**
     * 去掉系统栏字体灰色 --> 变成白色
     *
     * @param window
     */
    public static void removeLightSystemBar(Window window) {
        // Each half checks its own API level, as in setLightSystemBar.
        removeLightStatusBar(window);
        removeLightNavigationBar(window);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setLightStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // OR-ing into the current visibility keeps any full-screen or layout bits already set
            // by the show, hide or cover methods.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    /**
     * 去掉状态栏字体灰色 --> 变成白色
     *
     * @param window
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void removeLightStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flag = decor.getSystemUiVisibility();
            // The bit is tested before the XOR because XOR toggles: without the test, a call while
            // the bit is clear would set it and turn the icons dark.
            if ((flag & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                flag = flag ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decor.setSystemUiVisibility(flag);
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    public static void setLightNavigationBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decor = window.getDecorView();
            // Works like setLightStatusBar, but this bit exists only from API 26.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * 去掉导航栏字体灰色 --> 变成白色
     *
     * @param window
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void removeLightNavigationBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decor = window.getDecorView();
            int flag = decor.getSystemUiVisibility();
            // Tested before the XOR for the same reason as in removeLightStatusBar.
            if ((flag & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) == View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) {
                flag = flag ^ View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                decor.setSystemUiVisibility(flag);
            }
        }
    }

    /**
     * 设置导航栏颜色
     *
     * @param window
     * @param color
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setNavigationBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The color only shows while the window draws system bar backgrounds, as set by
            // addSystemBarWindowFlags.
            window.setNavigationBarColor(color);
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param window
     * @param color
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The same rule as setNavigationBarColor: the window must draw system bar backgrounds
            // for this color to show.
            window.setStatusBarColor(color);
        }
    }

    private static boolean isNeedAddNavigationBar() {
        // True on API 19 and up; hideSystemBar and showCoverSystemBar add navigation bar bits only
        // when it holds.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 设置状态栏和底部栏背景颜色
     *
     * @param window
     * @param statusBarColor
     * @param navBarColor
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setSystemBarColor(Window window, int statusBarColor, int navBarColor) {
        // Each call checks API 21 on its own, so below 21 neither color is set.
        setStatusBarColor(window, statusBarColor);
        setNavigationBarColor(window, navBarColor);
    }

}

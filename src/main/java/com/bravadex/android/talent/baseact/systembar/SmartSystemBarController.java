/*
 * Keeps the requested system bar state in fields: full screen, dark mode, colors, a cover view and
 * which bars to show. Every setter and lifecycle hook reapplies that state to the activity window
 * through applySetting and SystemBarUtils. A tint adapter from SystemTintAdapterFactory sizes the
 * status and navigation tint views. The controller registers itself as that adapter's listener, so
 * the adapter can query the full-screen flags and the left inset, which is forwarded from an
 * optional SmartSystemBarListener. After each apply, that listener's afterSetSystemUi is called.
 */
package com.bravadex.android.talent.baseact.systembar;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.bravadex.android.talent.baseact.systembar.core.BaseSystemTintAdapter;
import com.bravadex.android.talent.baseact.systembar.core.SmartSystemBarControllerListener;
import com.bravadex.android.talent.baseact.systembar.core.SystemTintAdapterFactory;

/**
 * 全局控制系统栏显示与隐藏，包括NavBar覆盖
 */

public class SmartSystemBarController implements SmartSystemBarControllerListener {

    private final Activity mActivity;
    private boolean mFullScreen;
    private boolean mDarkMode;
    private boolean mShowCover;
    private boolean mShowStatus;
    private boolean mShowNav;
    /**
     * Defaults to the fully transparent variant until setScreenProperties says otherwise.
     */
    private boolean mCompleteFullScreen = true;

    /**
     * Both colors start at 0 and are applied in the constructor, so the bars use 0 until setStyle
     * supplies colors.
     */
    private int mStatusBarColor = 0;
    private int mNavigationBarColor = 0;
    /**
     * setScreenProperties restores the stored colors only after setStyle has run at least once.
     */
    private boolean mHasStyle = false;
    private BaseSystemTintAdapter mBaseSystemTintAdapter;
    /**
     * Guards setFitSystemWindows so it runs once per reset. resetSystemBarHeight clears it.
     */
    private boolean mSetWindowListener;
    private View mCoverView;
    private SmartSystemBarListener mListener;

    /**
     * 初始化参数
     *
     * @param activity activity
     */
    public SmartSystemBarController(Activity activity) {
        mActivity = activity;
        // Window flags and colors are applied at construction, although mFullScreen starts false.
        // The first applySetting therefore calls showSystemBar.
        SystemBarUtils.addSystemBarWindowFlags(mActivity);
        SystemBarUtils.setSystemBarColor(mActivity.getWindow(), mStatusBarColor, mNavigationBarColor);
        mBaseSystemTintAdapter = SystemTintAdapterFactory.createSystemTintAdapter();
        mBaseSystemTintAdapter.setSmartSystemBarControllerListener(this);
    }

    /**
     * 监控系统栏变化
     *
     * @param listener listener
     */
    public void setSmartSystemBarListener(SmartSystemBarListener listener) {
        mListener = listener;
    }

    /**
     * 设置是否全屏
     *
     * @param fullScreen         是否全屏
     * @param completeFullScreen true状态栏和导航栏都是透明的，且与app背景融为一体
     *                           false状态栏和导航栏都是带一定透明度
     */
    public void setScreenProperties(boolean fullScreen, boolean completeFullScreen) {
        mFullScreen = fullScreen;
        // Leaving full screen removes the window flags. Entering it adds them back and restores
        // the stored colors on the window and the cover view.
        if (!fullScreen) {
            SystemBarUtils.removeSystemBarWindowFlags(mActivity);
        } else {
            SystemBarUtils.addSystemBarWindowFlags(mActivity);
            if (mHasStyle) {
                SystemBarUtils.setSystemBarColor(mActivity.getWindow(), mStatusBarColor, mNavigationBarColor);
                setCoverViewSystemAppendViewColor();
            }
        }
        mCompleteFullScreen = completeFullScreen;
        // Zeroing the tint views and clearing the guard makes the next cover display fit the cover
        // view again.
        resetSystemBarHeight();
        applySetting();
    }

    /**
     * 设置系统栏style
     *
     * @param darkMode           状态栏是否为深色模式
     * @param statusBarColor     状态栏颜色
     * @param navigationBarColor 导航栏颜色
     */
    public void setStyle(boolean darkMode, int statusBarColor, int navigationBarColor) {
        mHasStyle = true;
        mDarkMode = darkMode;
        mStatusBarColor = statusBarColor;
        mNavigationBarColor = navigationBarColor;
        // The colors are set on the window and on the cover view's tagged children, so both match.
        SystemBarUtils.setSystemBarColor(mActivity.getWindow(), statusBarColor, navigationBarColor);
        setCoverViewSystemAppendViewColor();
        applySetting();
    }

    /**
     * 盖住系统栏按钮为一个带颜色遮罩
     *
     * @param coverView  覆盖的view
     * @param showCover  是否显示系统栏覆盖
     * @param showStatus 是否显示状态栏
     * @param showNav    是否显示导航栏
     */
    public void setShowCover(View coverView, boolean showCover, boolean showStatus, boolean showNav) {
        mCoverView = coverView;
        mShowCover = showCover;
        mShowStatus = showStatus;
        mShowNav = showNav;
        // Recoloring here gives a newly supplied cover view the current colors before applySetting
        // runs.
        setCoverViewSystemAppendViewColor();
        applySetting();
    }

    /**
     * 设置完全设配里，窗口获得焦点改变
     * <p>
     * 比如对话框调起，重新设置系统栏
     */
    public void onWindowFocusChanged() {
        applySetting();
    }

    /**
     * onResume
     */
    public void onResume() {
        applySetting();
    }

    /**
     * 视图大小变化
     */
    public void onSizeChanged() {
        applySetting();
    }

    @Override
    public boolean isCompleteFullScreen() {
        return mCompleteFullScreen;
    }

    @Override
    public int getSystemWindowInsetLeft() {
        if (null != mListener) {
            return mListener.getSystemWindowInsetLeft();
        }
        return 0;
    }

    public boolean isNavBarShown() {
        // The navigation bar counts as shown when the adapter reports a positive bottom height.
        return mBaseSystemTintAdapter.getActualNavBottomHeight() > 0;
    }

    /**
     * 设置双系统栏view颜色(并且同时设置view和系统栏颜色相同)
     */
    private void setCoverViewSystemAppendViewColor() {
        if (null != mCoverView) {
            setStatusBarViewColor(mStatusBarColor);
            setNavViewColor(mNavigationBarColor);
        }
    }

    /**
     * 应用设置
     */
    private void applySetting() {
        Window window = mActivity.getWindow();
        // Outside full screen only showSystemBar runs, and dark mode is ignored. In full screen, a
        // cover shows the bars according to mShowStatus and mShowNav, while no cover hides them.
        // Light bar icons are set only when mDarkMode is false.
        if (mFullScreen) {
            if (mShowCover) {
                onBeforeShowCoverSystemBar();
                SystemBarUtils.showCoverSystemBar(window, mCompleteFullScreen, mShowStatus, mShowNav);
            } else {
                SystemBarUtils.hideSystemBar(window, mCompleteFullScreen);
            }
            if (!mDarkMode) {
                SystemBarUtils.setLightSystemBar(window);
            } else {
                SystemBarUtils.removeLightSystemBar(window);
            }
        } else {
            SystemBarUtils.showSystemBar(window);
        }
        if (null != mListener) {
            mListener.afterSetSystemUi();
        }
    }

    /**
     * 想要显示coverview，但是之前没有
     */
    private void onBeforeShowCoverSystemBar() {
        // A bar that should stay hidden gets a zero-height tint view before the cover view is
        // fitted.
        if (isFullScreenHideStatusBar()) {
            mBaseSystemTintAdapter.setTintViewHeight(0);
        }
        if (isFullScreenHideNavBar()) {
            mBaseSystemTintAdapter.setNavViewHeight(0);
        }
        setSystemBarHeight();
    }

    /**
     * 重置所有的statubar和navbar 高度
     */
    private void resetSystemBarHeight() {
        mSetWindowListener = false;
        mBaseSystemTintAdapter.updateViewParams(0, 0);
    }

    /**
     * 设置状态栏颜色
     */
    private void setStatusBarViewColor(int color) {
        if (null == mCoverView) {
            return;
        }
        // Children are found by tag. If no child has the tag, the color is silently not applied.
        final View view = mCoverView.findViewWithTag("tag_system_tint_status_bar_view");
        if (null == view) {
            return;
        }
        view.setBackgroundColor(color);
    }

    /**
     * 设置导航栏颜色
     */
    private void setNavViewColor(int color) {
        if (null == mCoverView) {
            return;
        }
        final View view = mCoverView.findViewWithTag("tag_system_tint_nav_bar_view");
        if (null == view) {
            return;
        }
        view.setBackgroundColor(color);
    }

    /**
     * 设置系统栏高度
     */
    private void setSystemBarHeight() {
        // Skips work after the first call since the last reset.
        if (mSetWindowListener) {
            return;
        }
        mSetWindowListener = true;

        if (null != mCoverView) {
            mBaseSystemTintAdapter.setFitSystemWindows(mCoverView);
        }

    }

    @Override
    public boolean isFullScreenHideStatusBar() {
        // For example, full screen with a cover and mShowStatus false reports true.
        return mFullScreen && mShowCover && !mShowStatus;
    }

    @Override
    public boolean isFullScreenHideNavBar() {
        return mFullScreen && mShowCover && !mShowNav;
    }

    @Override
    public boolean isFullScreenNotShowCover() {
        // True when full screen hides the bars outright instead of covering them.
        return mFullScreen && !mShowCover;
    }
}

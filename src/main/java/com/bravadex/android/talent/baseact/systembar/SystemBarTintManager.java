package com.bravadex.android.talent.baseact.systembar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏染色：开启后由窗口绘制状态栏背景并使用设定的颜色；模式决定状态栏图标的深浅。
 */
public class SystemBarTintManager {

    /**
     * LIGHT：浅色状态栏背景，深色图标；DARK：深色背景，浅色图标。
     */
    public enum StatusBarMode {
        LIGHT,
        DARK
    }

    private final Activity mActivity;
    private boolean mTintEnabled;
    private int mTintColor = Color.BLACK;

    private SystemBarTintManager(Activity activity) {
        mActivity = activity;
    }

    public static SystemBarTintManager newInstance(Activity activity) {
        return activity == null ? null : new SystemBarTintManager(activity);
    }

    public static boolean isSupportedSystemBarTint() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mTintEnabled = enabled;
        if (!isSupportedSystemBarTint()) {
            return;
        }
        Window window = mActivity.getWindow();
        if (enabled) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mTintColor);
        } else {
            window.setStatusBarColor(Color.BLACK);
        }
    }

    /**
     * @param enableTint 为 true 时同时开启染色
     */
    public void setStatusBarTintColor(int color, boolean enableTint) {
        mTintColor = color;
        if (enableTint && !mTintEnabled) {
            setStatusBarTintEnabled(true);
        } else if (mTintEnabled && isSupportedSystemBarTint()) {
            mActivity.getWindow().setStatusBarColor(color);
        }
    }

    public void setStatusBarTintMode(StatusBarMode mode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = mActivity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (mode == StatusBarMode.LIGHT) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}

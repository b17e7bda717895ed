package com.bravadex.android.talent.baseact.systembar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bravadex.android.talent.baseact.systembar.core.BaseSystemTintAdapter;
import com.bravadex.android.talent.baseact.systembar.core.SystemTintAdapterFactory;
import com.bravadex.android.talent.baseact.widget.FitWindowsRelativeLayout;

/**
 * 状态栏染色：开启后由窗口绘制状态栏背景并使用设定的颜色；模式决定状态栏图标的深浅。
 */
public class SystemBarTintManager {

    /**
     * 状态栏内容（图标、文字）的深浅：LIGHT 浅色，用于深色背景（夜间、阴影色）；DARK 深色，用于浅色背景。
     */
    public enum StatusBarMode {
        LIGHT,
        DARK
    }

    private final Activity mActivity;
    private boolean mTintEnabled;
    private int mTintColor = Color.BLACK;
    private View mStatusBarView;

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
            if (mStatusBarView != null) {
                mStatusBarView.setBackgroundColor(mTintColor);
            }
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
            if (mStatusBarView != null) {
                mStatusBarView.setBackgroundColor(color);
            }
        }
    }

    public void setStatusBarTintMode(StatusBarMode mode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = mActivity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (mode == StatusBarMode.DARK) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * 内容延伸到系统栏下：把 root 放进一个适配系统栏的容器，顶部与底部各有一个随系统栏高度变化的
     * 染色视图，状态栏处显示染色颜色。
     *
     * @return 包好的容器，交给 setContentView
     */
    public View setFitSystemWindows(View root) {
        FitWindowsRelativeLayout container = new FitWindowsRelativeLayout(mActivity);
        mStatusBarView = new View(mActivity);
        mStatusBarView.setId(View.generateViewId());
        mStatusBarView.setTag("tag_system_tint_status_bar_view");
        mStatusBarView.setBackgroundColor(mTintColor);
        container.addView(mStatusBarView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        View navBarView = new View(mActivity);
        navBarView.setId(View.generateViewId());
        navBarView.setTag("tag_system_tint_nav_bar_view");
        RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        navParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(navBarView, navParams);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.BELOW, mStatusBarView.getId());
        contentParams.addRule(RelativeLayout.ABOVE, navBarView.getId());
        container.addView(root, contentParams);
        BaseSystemTintAdapter adapter = SystemTintAdapterFactory.createSystemTintAdapter();
        adapter.setFitSystemWindows(container);
        return container;
    }
}

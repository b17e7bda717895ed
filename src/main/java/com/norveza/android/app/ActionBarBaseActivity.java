/*
 * Hosts a screen whose action bar, status bar, navigation bar, keyboard tracking and content
 * layout are all handled by one AbstractActionBarPage. The page comes from
 * createActionBarBaseState in the constructor, or from setContentState. onCreate initializes the
 * page with a SystemBarAwareState, registers this activity as its ActionBarInterface and passes it
 * the intent before any content exists. Content given to setContentView is stored on the page, and
 * realSetContentView builds the page's root view and puts it in the window. Lifecycle calls reach
 * the page after the platform call, while key-up, keyboard, back and root-layout events also reach
 * an optional RootViewCallback.
 */
package com.norveza.android.app;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.android.ui.state.State2;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.ui.R;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.List;

/**
 * 公共{@link android.app.Activity}.
 * <p>
 * 包含 ActionBar, StatusBar等内置实现
 */
public abstract class ActionBarBaseActivity extends BaseActivity implements
        ActionBarInterface {

    // 根布局、按键与键盘事件的回调
    public interface RootViewCallback {
        public void onRootViewLayout(boolean changed, int l, int t, int r, int b);

        public boolean onKeyUp(int keyCode, KeyEvent event);

        public void onKeyboardPopup(boolean show);

        public void onBackPressed();
    }

    /**
     * Optional listener set through setKeyboardChangeCallback; every use checks it for null, so
     * when it is unset its events are simply dropped.
     */
    private ActionBarBaseActivity.RootViewCallback mRootViewCallback;
    /**
     * Receives nearly every call below. It is assigned in the base constructor, which runs before
     * subclass field initializers, so an override of createActionBarBaseState cannot rely on
     * subclass fields.
     */
    private AbstractActionBarPage mActionBarBaseState;
    /**
     * When true, onCreate builds and installs the page's view itself; setContentState turns it on.
     */
    private boolean mAutoSetContentView;

    /**
     * Hook between the page's root view and the window; the default passes it through unchanged,
     * and an override may wrap it.
     */
    protected View getRealContentView(View contentView) {
        return contentView;
    }

    public ActionBarBaseActivity() {
        mActionBarBaseState = createActionBarBaseState();
    }

    /**
     * Only the page held when onCreate runs is initialized, so a page set after onCreate never
     * gets initialize or onCreate calls.
     */
    protected void setContentState(AbstractActionBarPage state) {
        mActionBarBaseState = state;
        mAutoSetContentView = true;
    }

    public void setKeyboardChangeCallback(ActionBarBaseActivity.RootViewCallback callback) {
        mRootViewCallback = callback;
    }

    /**
     * 为 true 时在 onCreate 中自动调用 realSetContentView.
     */
    protected final void setAutoSetContentView(boolean auto) {
        this.mAutoSetContentView = auto;
    }

    /**
     * 只会调用一次.
     * 
     * @return {@link AbstractActionBarPage} 给子类不同实例.
     */
    protected AbstractActionBarPage createActionBarBaseState() {
        // The default page's view is simply the content view stored by setContentView.
        return new DefaultActionBarBaseState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any content is added, because the platform rejects
        // window feature requests once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The order matters: the page is initialized, given this activity as its callback target
        // and given the intent before its onCreate. It gets null saved state, so the activity's
        // saved state never reaches the page.
        mActionBarBaseState.initialize(new SystemBarAwareState(this), null);
        mActionBarBaseState.setActionBarInterface(this);
        mActionBarBaseState.setIntent(getIntent());
        mActionBarBaseState.onCreate(null, null);
        // Without the auto flag, nothing is shown until a subclass calls setContentView.
        if (mAutoSetContentView) {
            realSetContentView();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent, so layout_* attributes on the layout's root are ignored; the
        // view then follows the same path as a view passed in directly.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View contentView) {
        // The view is stored first so that the page's onCreateView can return it when
        // realSetContentView builds the root next.
        mActionBarBaseState.setContentView(contentView);
        realSetContentView();
    }

    protected final void realSetContentView() {
        // The page's root view is produced through State2.createViewIfNeed with a new
        // SystemBarAwareState, and it wraps the stored content together with the action bar.
        final View rootView = State2.createViewIfNeed(mActionBarBaseState, null,
                new SystemBarAwareState(this));
        View contentView = getRealContentView(rootView);
        super.setContentView(contentView);
        // Runs after the view is in the window, so findViewById already works in overrides.
        onViewInflated();
    }

    /**
     * SetContentView之后可以做一些初始化操作
     */
    protected void onViewInflated() {

    }

    public void setContentViewFullScreen(boolean fullScreen) {
        mActionBarBaseState.setContentViewFullScreen(fullScreen);
    }

    public ViewGroup getRootContainer() {
        return mActionBarBaseState.getRootContainer();
    }

    public void setActionBarMode(ActionBarInterface.ActionBarMode mode) {
        mActionBarBaseState.setActionBarMode(mode);
    }

    /**
     * 设置是否需要监听键盘状态
     */
    public void setWatchKeyboardStatusFlag(boolean watch) {
        mActionBarBaseState.setWatchKeyboardStatusFlag(watch);
    }

    /**
     * 是否需要子类{@code onCreateContentView()}来填充布局
     */
    public void setSkipInflatingCustomLayout(boolean skip) {
        mActionBarBaseState.setSkipInflatingCustomLayout(skip);
    }

    /**
     * 设置根窗体是否根据虚拟按键位置设置内边距
     * 
     */
    public void setFitSystemWindowsEnable(boolean enable) {
        mActionBarBaseState.setFitSystemWindowsEnable(enable);
    }

    public void setActionBarBackgroundColorResId(int resId) {
        mActionBarBaseState.setActionBarBackgroundColorResId(resId);
    }

    public ActionBar getBdActionBar() {
        return mActionBarBaseState.getBdActionBar();
    }

    public void showActionBar(boolean show) {
        mActionBarBaseState.showActionBar(show);
    }

    public void showActionBarShadow(boolean show) {
        mActionBarBaseState.showActionBarShadow(show);
    }

    /**
     * 使用上下文工具条，默认显示上下文工具条
     */
    public void openContextActionBar() {
        mActionBarBaseState.openContextActionBar();
    }

    /**
     * 是否使用上下文工具条
     * 
     * @param animate 是否显示动画
     */
    public void openContextActionBar(boolean animate) {
        mActionBarBaseState.openContextActionBar(animate);
    }

    /**
     * 显示普通ActionBar
     */
    public void closeContextActionBar() {
        mActionBarBaseState.closeContextActionBar();
    }

    /**
     * 关闭上下文工具条
     * 
     * @param animate 是否显示动画
     */
    public void closeContextActionBar(boolean animate) {
        mActionBarBaseState.closeContextActionBar(animate);
    }

    /**
     * 设置ActionBar标题
     */
    public void setActionBarTitle(String title) {
        mActionBarBaseState.setActionBarTitle(title);
    }

    public void setActionBarTitle(int resId) {
        mActionBarBaseState.setActionBarTitle(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // If there is no page or the page has no action bar yet, only the platform title changes.
        if (mActionBarBaseState == null || getBdActionBar() == null) {
            return;
        }
        getBdActionBar().setTitle(title.toString());
    }

    public void setTitleSupportFont() {
        Typeface typeface;
        // Uses the host service's default typeface; if none is set or there is no action bar, the
        // title keeps its current font.
        typeface = ServiceManager.getService(NorvezaHost.class)
                .getDefaultTypeface();
        if (typeface != null && getBdActionBar() != null) {
            getBdActionBar().setTitleTypface(typeface);
        }
    }

    @Override
    public void onActionBarBackPressed() {
        onBackPressed();
    }

    /**
     * 更新某一项菜单显示，例如红点
     */
    public void updateMenuItem(MenuItem item) {
        mActionBarBaseState.updateMenuItem(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handlers run in order: callback, page, then platform. The first one to return true stops
        // the rest through short-circuit evaluation.
        boolean result = false;
        if (mRootViewCallback != null) {
            result = mRootViewCallback.onKeyUp(keyCode, event);
        }
        result = result || mActionBarBaseState.onKeyUp(keyCode, event);

        result = result || super.onKeyUp(keyCode, event);
        return result;
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
    }

    @Override
    public void onUpdateOptionsMenuItems(List<MenuItem> menusItemsList) {
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
    }

    @Override
    public void onContextActionBarVisibleChanged(boolean visible) {
    }

    @Override
    public View onCreateContextActionBar() {
        return null;
    }

    @Override
    public ActionBar getDefaultContextActionBar() {
        return null;
    }

    @Override
    public void onActionBarDoubleClick() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActionBarBaseState.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActionBarBaseState.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActionBarBaseState.onResume();
        // The navigation bar colour is reapplied from the current skin on every resume, so a skin
        // change made while paused shows on return.
        setDeviceNavigationBarColor(
                SkinResourceUtils.getColor(R.color.c6));
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActionBarBaseState.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActionBarBaseState.onDestroy();
    }

    @Override
    public void onKeyboardPopup(boolean active) {
        if (mRootViewCallback != null) {
            mRootViewCallback.onKeyboardPopup(active);
        }
    }

    @Override
    public void onVirtualKeyPopup(boolean active) {

    }

    /**
     * 对界面根布局做预处理。
     * 
     * @param view 界面resLayout的rootView;
     * @return 真正显示在界面的View
     */
    public View onPreHandleRootView(View view) {
        return null;
    }

    public boolean isVirtualKeyShown() {
        return mActionBarBaseState.isVirtualKeyShown();
    }

    public int getVirtualKeyHeight() {
        return mActionBarBaseState.getVirtualKeyHeight();
    }

    @Override
    public void onBackPressed() {
        // The callback hears about back only after the platform handled it, and the activity may
        // already be finishing.
        super.onBackPressed();
        if (mRootViewCallback != null) {
            mRootViewCallback.onBackPressed();
        }
    }

    public boolean isKeyboardShown() {
        return mActionBarBaseState.isKeyboardShown();
    }

    /**
     * 如果当前键盘显示主动结束键盘 ，并设置Delay 主动调用父类 onBackPressed
     */
    protected void onBackPressedWithKeyboard() {
        // When the keyboard is up, it is hidden first, and back is posted 300 ms later so the
        // keyboard can close. The isFinishing check skips the delayed back if the activity ended
        // meanwhile. Both paths call the parent's onBackPressed directly, bypassing this class's
        // override, so RootViewCallback.onBackPressed is not notified here.
        if (isKeyboardShown()) {
            CommonUtils.hideSoftInput(this, findViewById(android.R.id.content));
            TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        ActionBarBaseActivity.super.onBackPressed();
                    }
                }
            }, 300);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Default page used when no subclass supplies another.
     */
    private static class DefaultActionBarBaseState extends AbstractActionBarPage {

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return getContentView();
        }
    }

    @Override
    public void setStatusBarTintEnabled(boolean enabled) {
        mActionBarBaseState.setStatusBarTintEnabled(enabled);
    }

    @Override
    public void setStatusBarTintColor(int color) {
        mActionBarBaseState.setStatusBarTintColor(color);
    }

    /**
     * 设置底部虚拟按键背景色
     */
    public void setDeviceNavigationBarColor(int color) {
        mActionBarBaseState.setDeviceNavigationBarColor(color);
    }

    @Override
    public void setStatusBarTintMode(SystemBarTintManager.StatusBarMode mode) {
        mActionBarBaseState.setStatusBarTintMode(mode);
    }

    @Override
    public int getCustomViewTopMargin() {
        // No extra top offset by default.
        return 0;
    }

    public void addCustomView(View customView) {
        mActionBarBaseState.addCustomView(customView);
    }

    /**
     * @param footer 底部View
     */
    public void addFooterView(View footer) {
        mActionBarBaseState.addFooterView(footer);
    }

    public int getKeyboardHeight() {
        return mActionBarBaseState.getKeyboardHeight();
    }

    public void setActionBarShadowColor(int color) {
        mActionBarBaseState.setActionBarShadowColor(color);
    }

    @Override
    public void onRootViewLayout(boolean changed, int l, int t, int r, int b) {
        if (mRootViewCallback != null) {
            mRootViewCallback.onRootViewLayout(changed, l, t, r, b);
        }
    }
}

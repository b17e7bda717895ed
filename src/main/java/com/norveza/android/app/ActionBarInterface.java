/*
 * Declares the callbacks an action-bar page makes on its host: menu creation and selection, back
 * and double tap, context-bar changes, keyboard and root-layout events. It also inherits the
 * system-bar tint methods.
 */
package com.norveza.android.app;

import android.view.View;

import com.bravadex.android.talent.baseact.systembar.SystemBarTintInterface;
import com.norveza.android.ui.menu.MenuItem;

import java.util.List;

public interface ActionBarInterface extends SystemBarTintInterface {
    /**
     * Where the page places the action bar relative to the content; chosen through
     * setActionBarMode.
     */
    public enum ActionBarMode {
        // 不显示 ACTION BAR
        NONE,

        // 放在布局的顶部
        TOP,

        // 悬浮模式 悬浮在布局的内部最顶部
        HOVER,

        // 底部 放在布局的底部
        BELOW
    };

    void onCreateOptionsMenuItems(ActionBar actionBar);

    /**
     * 一般用在根据状态控制某一项显示
     */
    void onUpdateOptionsMenuItems(List<MenuItem> menuItems);

    void onOptionsMenuItemSelected(MenuItem item);

    void onActionBarBackPressed();

    void onContextActionBarVisibleChanged(boolean visible);

    View onCreateContextActionBar();

    ActionBar getDefaultContextActionBar();

    void onActionBarDoubleClick();
    
    // 键盘弹出
    void onKeyboardPopup(boolean active);

    // 虚拟键盘显示
    void onVirtualKeyPopup(boolean active);
    
    int getCustomViewTopMargin();

    void onRootViewLayout(boolean changed, int l, int t, int r, int b);
}

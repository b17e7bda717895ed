/*
 * Static helpers that add, remove and retitle the action bar's first menu item, which these
 * helpers treat as the manage item.
 */
package com.norveza.bookshelf.readhistory.utils;

import android.content.Context;
import android.view.View;

import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.controller.main.R;

/**
 * 阅读历史页actionbar的辅助类，用于不同状态下“管理”菜单的展示
 */
public class ReadHistoryMenuHelper {
    /**
     * 添加“管理”菜单项，已有菜单项时不再添加
     */
    public static void addManagerMenu(Context context, ActionBar actionBar) {
        // Adds only to an empty menu, so repeated calls don't stack duplicates.
        if (actionBar.getMenuItems().size() > 0) {
            return;
        }
        MenuItem managerMenuItem = new MenuItem(context, 20,
                context.getString(R.string.read_history_title_manager));
        managerMenuItem.setTextColor(R.color.c1);
        managerMenuItem.setTextSize(10);
        managerMenuItem.setHighlighted(true).setResId(com.norveza.controller.main.R.id.read_history_manager);
        actionBar.addMenuItem(managerMenuItem);
    }

    /**
     * 移除第一个菜单项
     */
    public static void hideManagerMenu(ActionBar actionBar) {
        actionBar.removeMenuItem(actionBar.getMenuItemAt(0));
    }

    /**
     * In edit mode the back arrow is hidden and the first item reads "退出管理" (exit management).
     * Outside edit mode the left back arrow is shown, the separate back image view is hidden, and
     * the item reads "管理" (manage). A missing first item only skips the retitle.
     */
    public static void updateMenuForEditMode(boolean onEdit, ActionBar actionBar) {
        if(onEdit) {
            MenuItem menuItem = actionBar.getMenuItemAt(0);
            actionBar.setLeftBackArrowVisibility(View.GONE);
            if(menuItem != null ) {
                menuItem.setTitle("退出管理");
                actionBar.updateMenuItem(menuItem);
            }
        }else {
            MenuItem menuItem = actionBar.getMenuItemAt(0);
            actionBar.setLeftBackArrowVisibility(View.VISIBLE);
            actionBar.getBackImageView().setVisibility(View.GONE);
            if(menuItem != null ) {
                menuItem.setTitle("管理");
                actionBar.updateMenuItem(menuItem);
            }
        }
    }
}

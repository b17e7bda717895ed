/*
 * Abstract base for offline-management screens that supplies the layout, title, an optional empty
 * page, an edit menu item and a confirm-then-act action button, leaving the content to subclasses.
 * onCreate sets the subclass layout and, only when isEmptyViewEnabled returns true, wires up the
 * empty page, whose button forwards to onEmptyButtonClicked. The edit item is created hidden in
 * onCreateOptionsMenuItems, and subclasses reveal it by passing their current list to
 * updateEditMenuVisibility; selecting it calls onEditMenuSelected. The action button either shows
 * a confirm dialog built from the overridable text getters or, when isConfirmRequired returns
 * false, calls onConfirmed at once.
 */
package com.norveza.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.app.EditableBaseActivity;
import com.norveza.controller.main.R;

import java.util.List;

/**
 * 离线管理界面的抽象基类。
 */
public abstract class BaseOfflineManagerActivity extends EditableBaseActivity {
    /**
     * 编辑按钮
     */
    private MenuItem editMenuItem;
    /**
     * 界面顶部ActionBar.
     */
    private ActionBar mActionBar;
    /**
     * 空页面
     */
    private EmptyView mEmptyView;

    /**
     * 根据类型启动Activity
     */
    public static void launch(Context context, Class<?> clazz) {
        // A null context is ignored, so nothing is launched; the class argument goes into the
        // Intent unchecked.
        if (context != null) {
            Intent intent = new Intent(context, clazz);
            ActivityLauncher.startActivityFromContext(context, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the empty page is set up, because initEmptyView looks up
        // its view by id in this layout.
        setContentView(getLayoutId());
        setActionBarTitle(getTitleResId());

        // When this is disabled, mEmptyView stays null and setEmptyViewShown does nothing.
        if (isEmptyViewEnabled()) {
            initEmptyView();
        }
    }

    /**
     * 初始化空页面
     */
    private void initEmptyView() {
        // When the empty page is enabled, the layout from getLayoutId must contain this id, since
        // the cast and the setters use the result directly.
        mEmptyView = (EmptyView)findViewById(R.id.book_download_empty);
        mEmptyView.setIconImage(R.drawable.book_down_empty);
        mEmptyView.setEmptyText(getResources().getString(R.string.download_book_empty_text));
        mEmptyView.setButtonVisible(true);
        mEmptyView.setButtonText(getResources().getString(R.string.goto_bookstore));
        // The button only delegates, so subclasses decide what it does by overriding
        // onEmptyButtonClicked.
        mEmptyView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyButtonClicked();
            }
        });
    }

    /**
     * 点击空页面按钮事件，默认空实现
     */
    protected void onEmptyButtonClicked() {
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        // 编辑按钮
        MenuItem menuItem = new MenuItem(this, 4097,
                getString(R.string.book_download_manager_begin_edit));
        menuItem.setEnabled(true);
        menuItem.setHighlighted(true);
        // The item starts hidden and becomes visible only through updateEditMenuVisibility with a
        // non-empty list.
        menuItem.setVisible(false);
        actionBar.addMenuItem(menuItem);
        editMenuItem = menuItem;

        // Both the item and the action bar are kept for updateEditMenuVisibility, which therefore
        // needs this method to have run first.
        mActionBar = actionBar;

        // 先添加自己的Menu，然后再调用super
        super.onCreateOptionsMenuItems(actionBar);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem menuItem) {
        // The id matches the one given to the edit item in onCreateOptionsMenuItems; super still
        // receives every item, including this one.
        if (menuItem.getItemId() == 4097) {
            onEditMenuSelected();
        }
        super.onOptionsMenuItemSelected(menuItem);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while in edit mode leaves edit mode and refreshes the edit item from
        // getEditableItems instead of closing the screen; returning true consumes the key.
        if (isEditable() && keyCode == KeyEvent.KEYCODE_BACK) {
            exitEditMode();
            updateEditMenuVisibility(getEditableItems());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActionButtonClicked(View view) {
        if (isConfirmRequired()) {
            // The negative button has no listener, so it only closes the dialog; only the positive
            // button reaches onConfirmed.
            new SqAlertDialog.Builder(this)
                    .setTitle(getDialogTitle())
                    .setTitleViewVisible(true)
                    .setMessage(getDialogMessage())
                    .setButtonOrder(-1)
                    .setNegativeButton(getNegativeText(), null)
                    .setPositiveButton(getPositiveText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onConfirmed();
                        }
                    })
                    .show2();
        } else {
            onConfirmed();
        }
    }

    /**
     * 显示或隐藏空页面
     */
    protected void setEmptyViewShown(boolean shown) {
        if (mEmptyView == null) {
            return;
        }
        if (shown) {
            mEmptyView.show();
        } else {
            mEmptyView.dismiss();
        }
    }

    /**
     * 设置编辑item的状态
     */
    protected void updateEditMenuVisibility(List<?> data) {
        // A null list and an empty list both hide the item, and any element shows it;
        // updateMenuItem is then called so the action bar reflects the change.
        if (data == null || data.isEmpty()) {
            editMenuItem.setVisible(false);
        } else {
            editMenuItem.setVisible(true);
        }
        mActionBar.updateMenuItem(editMenuItem);
    }

    /**
     * Supplies the items that edit mode works on; the back-key handler passes them to
     * updateEditMenuVisibility.
     */
    protected abstract List<?> getEditableItems();

    /**
     * 是否初始化空页面
     * @return true 初始化，false不初始化
     */
    protected abstract boolean isEmptyViewEnabled();

    /**
     * 执行编辑操作
     */
    protected abstract void onEditMenuSelected();

    /**
     * 获取布局Id
     */
    protected abstract int getLayoutId();

    /**
     * 获取标题Id
     */
    protected abstract int getTitleResId();

    /**
     * 是否需要显示确认对话框
     */
    protected boolean isConfirmRequired() {
        // Confirmation is on by default, so subclasses that keep it should override the four
        // dialog text getters below.
        return true;
    }

    /**
     * 确认对话框标题
     */
    protected String getDialogTitle() {
        return "";
    }

    /**
     * 确认对话框提示内容
     */
    protected String getDialogMessage() {
        return "";
    }

    /**
     * 确认对话框取消操作文本内容
     */
    protected String getNegativeText() {
        return "";
    }

    /**
     * 确认对话框确定操作文本内容
     */
    protected String getPositiveText() {
        return "";
    }

    /**
     * 确认事件，默认空实现。
     */
    protected void onConfirmed() {

    }
}

/*
 * Builds and drives the bottom edit bar and the top action bar used while a bookmark list is in
 * edit mode. createView wraps the caller's page in an inflated layout, placed above the delete
 * button, and wires the select-all and delete buttons, whose clicks fan out to every registered
 * EditListener. attachActionBar styles a given ActionBar with status-bar padding, a title view and
 * one cancel menu item. setEditable notifies listeners and shows or hides the bottom container.
 * The views are fields filled by createView, so it must run before setEditable, the setDelete
 * methods or setAllSelected.
 */
package com.norveza.bookshelf.bookmark.edit;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.activity.BaseActionBarPage;
import com.norveza.activity.SystemBarHelper;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.app.EditCallback;
import com.norveza.controller.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签管理页的底部编辑栏 ；
 */

public class BookmarkEditBar implements EditCallback {

    /**
     * No-op implementation of every EditListener callback, so a caller can subclass it and
     * override only the ones it needs.
     */
    public static class EmptyEditListener implements EditListener {

        @Override
        public void onSelectAllChanged(boolean allSelected) {
        }

        @Override
        public void onDeleteClicked() {
        }

        @Override
        public void onEditModeChanged(boolean isEdit) {
        }

    }

    // 管理编辑栏的状态变化 ；
    public interface EditListener {
        /**
         * Receives the new flag after the select-all button flips allSelected; setAllSelected does
         * not trigger it.
         */
        void onSelectAllChanged(boolean allSelected);

        /**
         * Called on each listener by onActionButtonClicked when the delete button is clicked.
         */
        void onDeleteClicked();

        /**
         * Called from applyEditable before this.editable is assigned, so isEditable() still
         * returns the old mode inside this callback.
         */
        void onEditModeChanged(boolean isEdit);
    }

    private Context mContext;

    /**
     * Current edit mode, changed only through applyEditable and read by the key handlers and the
     * context-action-bar methods.
     */
    private boolean editable = false;

    // 底部 布局
    private View bottomContainer;

    private TextView selectAllView;

    private TextView deleteView;

    // 是否全选
    private boolean allSelected = false;

    // 是否跟随 编辑状态
    private boolean bottomFollowsEdit = true;

    /**
     * Created lazily by ensureCancelMenuItem, so repeated configureActionBar calls add it to an
     * action bar only once.
     */
    private MenuItem cancelMenuItem;

    private ActionBar actionBar = null;

    /**
     * Page that owns the real context action bar; opening, closing and double clicks are delegated
     * to it.
     */
    private BaseActionBarPage mActionBarState;

    /**
     * Kept in registration order with no duplicate check, so a listener added twice receives every
     * event twice.
     */
    private List<EditListener> listeners;

    public BookmarkEditBar(Context context, BaseActionBarPage actionBarState) {
        mContext = context;
        mActionBarState = actionBarState;
        listeners = new ArrayList<>();
    }

    /**
     * Returns the inflated root with the page inserted at index 0, so the page is drawn beneath
     * the bar's own views.
     */
    public ViewGroup createView(View page, ViewGroup container) {
        ViewGroup vg = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.bookshelf_edit_layout, container,
                false);

        RelativeLayout.LayoutParams pageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The ABOVE rule places the page over the delete button, taking the height left above it.
        pageLp.addRule(RelativeLayout.ABOVE, R.id.home_bookshelf_edit_action_delete);
        vg.addView(page, 0, pageLp);
        // applyEditable shows and hides this container; until this line runs, a change of mode
        // would dereference null.
        bottomContainer = vg.findViewById(R.id.bookshelf_edit_bottom_container);
        deleteView = (TextView) vg.findViewById(R.id.home_bookshelf_edit_action_delete);
        deleteView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click is forwarded only when ClickUtils.isFastClick() returns true; the
                // select-all handler below uses the same check.
                if(ClickUtils.isFastClick()) {
                    onActionButtonClicked(v);
                }
            }
        });

        selectAllView = (TextView) vg.findViewById(R.id.home_bookshelf_edit_action_select_all);
        selectAllView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        selectAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(ClickUtils.isFastClick()) {
                    // The label is chosen from the flag before it flips, and listeners then get
                    // the new value: with allSelected false, the !allSelected branch runs, the
                    // flag becomes true, and listeners receive true.
                    updateSelectAllText();
                    allSelected = !allSelected;
                    onSelectAllChanged(allSelected);
                }
            }
        });

        selectAllView.setEnabled(true);
        return vg;
    }

    // 全选
    private void updateSelectAllText() {
        if (!allSelected) {
            selectAllView.setText("");
        } else {
            selectAllView.setText("");
        }
    }

    /**
     * No duplicate check is made.
     */
    public void addListener(EditListener listener) {
        listeners.add(listener);
    }

    /**
     * Status bar height plus 8dp; for example, a 72px status bar at a density of 3 gives 72 + 24 =
     * 96px.
     */
    private static int getActionBarTopPadding(final Context context) {
        return SystemBarHelper.getStatusBarHeight () + DisplayUtils.dip2px (context, 8.0f);
    }

    /**
     * Without a context the bar is returned untouched and not stored; otherwise the configured bar
     * is kept for getActionBar.
     */
    public ActionBar attachActionBar(final ActionBar bar) {
        if (mContext == null) {
            return bar;
        }
        actionBar = configureActionBar(bar);
        return actionBar;
    }

    private ActionBar configureActionBar(final ActionBar bar) {
        if (mContext == null) {
            return bar;
        }

        actionBar = bar;
        int topPadding = getActionBarTopPadding(mContext);
        int bottoPadding = DisplayUtils.dip2px(mContext, 8);
        int height = (int) mContext.getResources().getDimension(R.dimen.action_bar_height);

        // The bar's height is action_bar_height plus top padding plus 8dp bottom padding; for
        // example, 144 + 96 + 24 = 264px at a density of 3.
        int totalHeight = height + topPadding;

        ViewGroup.LayoutParams barParams = actionBar.getLayoutParams();
        // The height is changed only when the params are MarginLayoutParams; the padding below is
        // applied either way.
        if (barParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mLp = (ViewGroup.MarginLayoutParams) barParams;
            mLp.height = totalHeight + bottoPadding;

            actionBar.setLayoutParams(barParams);
        }
        actionBar.setPadding(0, topPadding, 0, bottoPadding);

        actionBar.setBottomLineVisibility(View.GONE);

        actionBar.setTitle(null);

        actionBar.setLeftBackArrowVisibility(View.GONE);

        actionBar.setTitleColor(SkinResourceUtils.getColor(R.color.c5_1));

        actionBar.setBackgroundColorResId(R.color.head_green);

        actionBar.setLeftBackArrowVisibility(View.GONE);
        actionBar.setLeftSecondViewVisibility(View.VISIBLE);

        // The left second view carries the bookshelf title, while the normal title is cleared
        // above.
        TextView leftSecondView = actionBar.getLeftSecondView();

        leftSecondView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21.33f);
        leftSecondView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);

        int leftSpace = DisplayUtils.dip2px(mContext, 8);
        // The cast assumes MarginLayoutParams, and any other type throws ClassCastException; the
        // margin is changed in place without calling setLayoutParams.
        final ViewGroup.MarginLayoutParams rlp = (ViewGroup.MarginLayoutParams) leftSecondView.getLayoutParams();
        rlp.leftMargin = leftSpace;

        leftSecondView.setText(R.string.bookshelf_title);

        actionBar.setTitleColor(SkinResourceUtils.getColor(R.color.c5_1));
        leftSecondView.setCompoundDrawablePadding(DisplayUtils.dip2px(mContext, 4f));

        // Must run after actionBar is assigned, because ensureCancelMenuItem adds the item to it.
        ensureCancelMenuItem();
        // The visibility reflects editable only at configuration time; later setEditable calls do
        // not change it here.
        actionBar.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The listener does not check which item was clicked, so every menu item on this bar runs
        // the cancel path.
        actionBar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public void onClick(MenuItem menuItem) {
                if (!ClickUtils.isFastClick()) {
                    return;
                }
                // 取消编辑
                onEditCancel();
                // Has an effect only while editable, through the check in hideContextActionBar.
                hideContextActionBar();
            }
        });

        actionBar.setOnDoubleClickListener(new ActionBar.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View view) {
                mActionBarState.onActionBarDoubleClick();
            }
        });

        return actionBar;
    }

    /**
     * Both branches pass the argument through, and the boolean result is dropped; a call with the
     * current mode does nothing.
     */
    public void setEditable(boolean editable) {
        if (editable) {
            applyEditable(true);
        } else {
            applyEditable(false);
        }
    }

    private boolean applyEditable(boolean editable) {
        // A repeated value returns false without notifying anyone.
        if (this.editable == editable) {
            return false;
        }

        for (EditListener listener : listeners) {
            listener.onEditModeChanged(editable);
        }

        this.editable = editable;
        // The container follows the mode only while bottomFollowsEdit is set: VISIBLE when
        // editing, GONE otherwise.
        if (bottomFollowsEdit) {
            bottomContainer.setVisibility(editable ? View.VISIBLE : View.GONE);
        }

        return true;
    }

    private void ensureCancelMenuItem() {
        if (cancelMenuItem == null) {
            // The item has id 0 and the cancel label, and it is tagged with
            // bookshelf_actionbar_select through setResId.
            cancelMenuItem = new MenuItem(mContext, 0,
                    mContext.getString(R.string.editable_meun_text_cancel));
            cancelMenuItem.setTextColor(R.color.common_white);
            cancelMenuItem.setHighlighted(true).setResId(R.id.bookshelf_actionbar_select);
            actionBar.addMenuItem(cancelMenuItem);
        }
    }

    /**
     * Empty; the cancel menu click calls it just before hideContextActionBar.
     */
    @Override
    public void onEditCancel() {

    }

    /**
     * Does nothing while already editable; otherwise asks the page to open its context action bar,
     * passing false.
     */
    public void showContextActionBar() {
        if (isEditable()) {
            return;
        }
        mActionBarState.openContextActionBar(false);
    }

    /**
     * Mirror of showContextActionBar: acts only while editable.
     */
    public void hideContextActionBar() {
        if (!isEditable()) {
            return;
        }
        mActionBarState.closeContextActionBar(false);
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * This setter and the two below require createView to have run first.
     */
    public void setDeleteText(String text) {
        deleteView.setText(text);
    }

    public void setDeleteEnabled(boolean enable) {
        deleteView.setEnabled(enable);
    }

    public void setDeleteTextColor(int color) {
        deleteView.setTextColor(color);
    }

    /**
     * Only updates the flag and the label; no listener is notified, so selection reported by the
     * list is not echoed back.
     */
    public void setAllSelected(boolean selected) {
        if (allSelected != selected) {
            allSelected = selected;
        }

        updateSelectAllText();
    }

    /**
     * Passes the given flag to every listener.
     */
    @Override
    public void onSelectAllChanged(boolean allSelected) {
        for (EditListener listener : listeners) {
            listener.onSelectAllChanged(allSelected);
        }
    }

    /**
     * The view argument is not used; each listener just gets onDeleteClicked.
     */
    @Override
    public void onActionButtonClicked(View v) {
        for (EditListener listener : listeners) {
            listener.onDeleteClicked();
        }
    }

    /**
     * While editing, Back is consumed and hides the context action bar; any other key, or any key
     * outside edit mode, returns false to the caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (editable) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                hideContextActionBar();
                return true;
            }
        }
        return false;
    }

    /**
     * While the page is resumed, Menu is always consumed, and the overflow menu is toggled only
     * outside edit mode and only when the page returns an ActionBar.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mActionBarState.isResumed()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (!isEditable()) {
                    final ActionBar actionBar = mActionBarState.getBdActionBar();
                    if (actionBar != null) {
                        actionBar.toggleOverflowMenu();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Null until attachActionBar has run with a non-null context.
     */
    public ActionBar getActionBar() {
        return actionBar;
    }
}

/*
 * Base for a popup menu attached to an anchor view. It keeps an ordered list of MenuItem objects
 * and builds its content view once, in the constructor, through createMenuView. show() calls the
 * state listener, lets the items listener edit the list, pushes the items into the view with
 * populateMenuView, dismisses any open window, creates the PopupWindow on first use, and then
 * posts showPopup to the anchor. Item clicks reach a wrapper listener installed on each item,
 * which may dismiss the menu and then calls the menu-wide listener.
 */
package com.norveza.android.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class PopupMenu {

    private final Context mContext;
    protected Resources mResources;

    private MenuView menuView;
    protected PopupWindow popupWindow;

    protected MenuStateChangeListener stateListener;
    protected ItemsUpdateListener itemsUpdateListener;
    protected MenuItem.OnMenuItemClickListener itemClickListener;
    protected View.OnKeyListener keyListener;

    protected List<MenuItem> menuItems;

    /**
     * Width and height default to WRAP_CONTENT and are read only when the window is first created
     * in show(), so setWidth and setHeight have no effect after that.
     */
    private int width;
    private int height;
    /**
     * Fully transparent, so the window adds no visible fill behind the menu view.
     */
    private Drawable background = new ColorDrawable(Color.parseColor("#00ffffff"));

    private View anchorView; // view will pop up the menu

    public PopupMenu(View anchorView) {
        this.anchorView = anchorView;
        mContext = anchorView.getContext();
        mResources = this.anchorView.getResources();
        menuItems = new ArrayList<MenuItem>();
        width = LayoutParams.WRAP_CONTENT;
        height = LayoutParams.WRAP_CONTENT;
        // Runs inside this constructor, so a subclass's createMenuView executes before that
        // subclass's own constructor body.
        setupMenuView(mContext);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public View getAnchorView() {
        return this.anchorView;
    }

    protected abstract MenuView createMenuView(Context context);

    protected abstract void populateMenuView(MenuView menuView,
                                             List<MenuItem> menuItems);

    protected abstract void showPopup(PopupWindow popupWindow);

    protected void notifyItemsUpdated(List<MenuItem> items) {
        if (itemsUpdateListener != null)
            itemsUpdateListener.onItemsUpdate(items);
    }

    /**
     * Create the menu view, check that it implements the OnMenuSetChangedListener
     * interface and close the menu on back / menu key.
     */
    protected void setupMenuView(Context context) {
        menuView = createMenuView(context);
        menuView.setFocusable(true);
        menuView.setFocusableInTouchMode(true);

        // Enforced once here, so the casts in notifyMenuSetChanged and notifyMenuItemChanged rely
        // on it.
        if (!(menuView instanceof OnMenuSetChangedListener)) {
            throw new IllegalArgumentException(
                    "The view returned by getMenuView() MUST implement OnMenuSetChangedListener!");
        }

        menuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key up handles each press once. Back or menu dismisses the menu,
                // tells the extra key listener and consumes the event.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            || keyCode == KeyEvent.KEYCODE_MENU) {
                        dismiss();

                        if (keyListener != null)
                            keyListener.onKey(v, keyCode, event);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public View getMenuView() {
        return menuView;
    }

    public void setOnMenuStateChangeListener(
            MenuStateChangeListener listener) {
        this.stateListener = listener;
    }

    public void setOnMenuItemsUpdateListener(
            ItemsUpdateListener listener) {
        this.itemsUpdateListener = listener;
    }

    public void setOnMenuItemClickListener(
            MenuItem.OnMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The new item keeps index -1, so it is always appended.
     */
    protected MenuItem addItem(int id, CharSequence title, int iconResId) {
        MenuItem item = new MenuItem(mContext, id, title, iconResId);
        return addMenuItem(item);
    }

    public MenuItem addMenuItem(MenuItem item) {
        item.setPopupMenu(this);
        // Any listener set on the item before is replaced.
        item.setClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onClick(MenuItem item) {
                if (item.isCloseOnClick())
                    dismiss();

                if (itemClickListener != null)
                    itemClickListener.onClick(item);
            }
        });
        // -1 from findInsertPosition means append.
        int index = findInsertPosition(item, menuItems);
        if (index >= 0)
            menuItems.add(index, item);
        else
            menuItems.add(item);
        return item;
    }

    /**
     * Returns the insertion position, or a negative value meaning append. For existing indexes [0,
     * 2, -1], an item with index 1 returns 1, because it goes before index 2. An item with index 3
     * returns 2, before the first unprioritized item. An item with index -1, or any negative
     * index, returns that index and is appended.
     */
    public static int findInsertPosition(final MenuItem item, final List<MenuItem> items) {
        // 菜单项为空，添加（加载）到末尾
        if (items == null || items.isEmpty()) {
            return -1;
        }

        final int index = item.getIndex();
        // 菜单项没有优先级，加载到末尾
        if (index <= -1) {
            return index;
        }

        int i = 0;
        for (MenuItem menuItem : items) {
            final int menuIndex = menuItem.getIndex();
            // 遇到没有优先级的菜单项，插入到它前面
            if (menuIndex == -1) {
                return i;
            }

            // 该菜单项的index比当前菜单项大，插入到它前面
            if (menuIndex >= 0 && menuIndex > index) {
                return i;
            }

            i++;
        }
        return -1;
    }

    public MenuItem addItem(int id, CharSequence title) {
        return addItem(id, title, 0);
    }

    /**
     * Linear scan that returns the first item with that id, or -1.
     */
    public int findItemIndex(int itemId) {
        int size = menuItems.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menuItems.get(i);
            if (item.getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    public MenuItem findItemById(int itemId) {
        final int index = findItemIndex(itemId);
        if (index > -1) {
            return menuItems.get(index);
        }
        return null;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    /**
     * The change reaches the view only when show() calls populateMenuView again.
     */
    public void removeItem(MenuItem item) {
        if (item == null)
            return;
        if (menuItems.contains(item)) {
            menuItems.remove(item);
        }
    }

    public void clearItems() {
        menuItems.clear();
    }

    /**
     * The cast relies on the check in setupMenuView.
     */
    public void notifyMenuSetChanged() {
        ((OnMenuSetChangedListener) menuView).onMenuSetChanged();
    }

    public void notifyMenuItemChanged(MenuItem item) {
        ((OnMenuSetChangedListener) menuView).onMenuItemChanged(item);
    }

    public void show() {

        if (stateListener != null)
            stateListener.onMenuShow();

        // Let the listener update the menu items, then fill the menu view
        notifyItemsUpdated(menuItems);
        populateMenuView(menuView, menuItems);

        // Dismiss previous popup window
        dismiss();
        // Built once with the menu view and the width and height current at that moment, then
        // reused.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(menuView, width, height, true);

            popupWindow.setBackgroundDrawable(background);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (stateListener != null) {
                        stateListener.onMenuDismiss();
                    }
                }
            });
        }

        // Without an anchor, the menu reports a dismiss and is never shown.
        if (anchorView == null) {
            if (stateListener != null) {
                stateListener.onMenuDismiss();
            }
            return;
        }

        // Showing is posted to the anchor's message queue. An exception from showPopup is caught
        // and logged only in debug builds.
        anchorView.post(new Runnable() {
            public void run() {
                try {
                    showPopup(popupWindow);
                } catch (Exception ex) {
                    if (AppConfig.DEBUG) {
                        Log.w("PopupWindow", "Exception", ex);
                    }
                }
            }
        });

        menuView.postInvalidate();
    }

    /**
     * A failing dismiss is caught and logged only in debug builds.
     */
    public void dismiss() {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception ex) {
                if (AppConfig.DEBUG) {
                    Log.w("PopupWindow", "Exception", ex);
                }
            }
        }
    }

    /**
     * Shows the menu when no window exists yet or it is hidden; otherwise dismisses it.
     */
    public void toggle() {
        if (popupWindow == null || !popupWindow.isShowing()) {
            show();
        } else {
            dismiss();
        }
    }

    /**
     * onMenuShow fires at the start of every show(). onMenuDismiss fires when the window is
     * dismissed, or at once when there is no anchor.
     */
    public interface MenuStateChangeListener {
        public void onMenuShow();

        public void onMenuDismiss();
    }

    public interface ItemsUpdateListener {
        public void onItemsUpdate(List<MenuItem> items);
    }

    public interface OnMenuSetChangedListener {
        public void onMenuSetChanged();

        public void onMenuItemChanged(MenuItem item);
    }
}

package com.norveza.android.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

import com.norveza.controller.ui.R;

import java.util.List;

/**
 * A positioned pop-up menu, shown at a set gravity and offset.
 *
 */
public abstract class PositionedPopupMenu<T extends MenuView> extends PopupMenu {

    private int mGravity;
    private int offsetX;
    private int offsetY;

	/**
	 * Create a PositionedPopupMenu.
	 *
	 * @param anchorView anchor view
	 */
	public PositionedPopupMenu(View anchorView) {
		super(anchorView);

        // The width comes from a dimension resource. It must be set before the first show, when
        // the window is created.
        Resources res = anchorView.getResources();
        int menuWidth = res.getDimensionPixelSize(R.dimen.overflow_menu_width);
        setWidth(menuWidth);
	}

    @Override
    protected MenuView createMenuView(Context context) {
        return createTypedMenuView(context);
    }

    /**
	 * Request menu to be created.
	 *
	 * @param context context
	 */
	protected abstract T createTypedMenuView(Context context);

    /**
     * Set pop-up menu position
     *
     * @param gravity pop-up menu gravity
     * @param x Additional X offset from the menu gravity
     * @param y Additional Y offset from the menu gravity
     */
    public void setPosition(int gravity, int x, int y) {
        // These values are read when the posted show runs, so changes made before then still
        // apply. Gravity stays 0 until this is called.
        this.mGravity = gravity;
        this.offsetX = x;
        this.offsetY = y;
    }

	@Override
	protected void populateMenuView(MenuView menuView, List<MenuItem> menuItems) {
		menuView.setItems(menuItems);
	}

	@Override
	protected void showPopup(PopupWindow popupWindow) {

		popupWindow.showAtLocation(getAnchorView(), this.mGravity, this.offsetX, this.offsetY);
		if (popupWindow.isShowing()) {
			// PopupWindow applies an animation style only on the next show or update. So the first
			// show runs without animation, and the re-show or update below uses it. On N and
			// later, the extra dismiss also sends onMenuDismiss.
			popupWindow.setAnimationStyle(R.style.menu_anim_style);
			// Android N 及以上重新显示，以下版本用 update 更新位置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                popupWindow.dismiss();
                popupWindow.showAtLocation(getAnchorView(), this.mGravity, this.offsetX, this.offsetY);
            } else {
                popupWindow.update(offsetX, offsetY, -1, -1, true);
            }
		}
	}

}

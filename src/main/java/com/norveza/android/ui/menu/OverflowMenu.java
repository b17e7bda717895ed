/*
 * Shows an OverflowMenuView at the top-right corner of the window with no offset. The view is
 * created inside the superclass constructor through createTypedMenuView, before this constructor's
 * body runs. setPosition then fixes the gravity used by showPopup.
 */
package com.norveza.android.ui.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.norveza.controller.ui.R;

/**
 * An overflow menu, shown at the top right.
 *
 */
public class OverflowMenu extends PositionedPopupMenu {

    private OverflowMenuView overflowMenuView;

    public OverflowMenu(View anchorView) {
        super(anchorView);
        // setup overflow menu popup window
        setPosition(Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    @Override
    protected MenuView createTypedMenuView(Context context) {
        return createOverflowMenuView(context);
    }

    /**
     * Runs during the superclass constructor. The field has no initializer, so this assignment is
     * kept, and it is set before setBackgroundResId, which needs it to be non-null.
     */
    protected OverflowMenuView createOverflowMenuView(Context context) {
        overflowMenuView = new OverflowMenuView(context);
        setBackgroundResId(R.drawable.overflowmenu_bg_shape);
        return overflowMenuView;
    }

    @Override
    protected void showPopup(PopupWindow popupWindow) {
        super.showPopup(popupWindow);
    }

    /**
     * Does nothing before the menu view exists.
     */
    public void setBackgroundResId(int resId) {
        if (overflowMenuView != null) {
            DynamicAttrs.setBackground(overflowMenuView.getContext(), overflowMenuView, resId);
        }
    }

    public OverflowMenuView getOverflowMenuView() {
        return overflowMenuView;
    }
}

/*
 * Abstract FrameLayout base for menu content. PopupMenu fills it through setItems and requires
 * each subclass to also implement PopupMenu.OnMenuSetChangedListener.
 */
package com.norveza.android.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

public abstract class MenuView extends FrameLayout {

    public MenuView(Context context) {
        super(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setItems(List<MenuItem> menuItems);

}

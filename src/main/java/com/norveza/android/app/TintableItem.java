/*
 * An item whose icon and text color can be set, with normal and selected colors exposed.
 */
package com.norveza.android.app;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public interface TintableItem {

    void setIconDrawable(Drawable drawable);

    void setTextColor(ColorStateList color);

    int getNormalColor();

    int getSelectedColor();
}

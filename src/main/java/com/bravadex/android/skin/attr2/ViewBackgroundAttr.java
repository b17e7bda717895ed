/*
 * Sets any view's background from the skin resource: a solid colour for a color type, or a
 * drawable for a drawable type. Any other type returns false.
 */
package com.bravadex.android.skin.attr2;

import android.os.Build;
import android.view.View;

public class ViewBackgroundAttr extends SkinAttr {
    @Override
    public boolean applyToView(View view) {
        if (isColorAttr()) {
            view.setBackgroundColor(getColor());
            return true;
        } else if (isDrawableAttr()) {
            // setBackground exists only from API 16 (Jelly Bean), so older releases use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(getDrawable());
            } else {
                view.setBackground(getDrawable());
            }
            return true;
        }
        return false;
    }
}

/*
 * Puts the skin drawable below a TextView's text at its intrinsic bounds and clears the left, top
 * and right compound drawables; non-TextViews or non-drawable types return false.
 */
package com.bravadex.android.skin.attr2;

import android.view.View;
import android.widget.TextView;

public class TextViewBottomDrawableAttr extends SkinAttr {

    @Override
    public boolean applyToView(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (isDrawableAttr()) {
                text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getDrawable());
                return true;
            }
        }
        return false;
    }
}

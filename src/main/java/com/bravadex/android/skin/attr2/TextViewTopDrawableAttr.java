/*
 * Puts the skin drawable above a TextView's text at its intrinsic bounds and clears the left,
 * right and bottom compound drawables; non-TextViews or non-drawable types return false.
 */
package com.bravadex.android.skin.attr2;

import android.view.View;
import android.widget.TextView;

public class TextViewTopDrawableAttr extends SkinAttr {

    @Override
    public boolean applyToView(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (isDrawableAttr()) {
                text.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(), null, null);
                return true;
            }
        }
        return false;
    }
}

/*
 * Sets a TextView's text colour from the skin colour state list, keeping per-state colours; other
 * views or non-color resource types return false and are left unchanged.
 */
package com.bravadex.android.skin.attr2;

import android.view.View;
import android.widget.TextView;

public class TextViewTextColorAttr extends SkinAttr {

    @Override
    public boolean applyToView(View view) {

        TextView text = null;
        if (view instanceof TextView) {
            text = (TextView) view;
            if (isColorAttr()) {
                text.setTextColor(getColorStateList());
                return true;
            }
        }
        return false;
    }
}

/*
 * Swaps the button drawable of a CompoundButton, such as a check box or radio button, for the skin
 * drawable; other views or resource types return false.
 */
package com.bravadex.android.skin.attr2;

import android.view.View;
import android.widget.CompoundButton;

public class CompoundButtonAttr extends SkinAttr {
    @Override
    public boolean applyToView(View view) {
        if (view instanceof CompoundButton) {
            CompoundButton compoundButton = (CompoundButton) view;
            if (isDrawableAttr()) {
                compoundButton.setButtonDrawable(getDrawable());
                return true;
            }
        }
        return false;
    }
}

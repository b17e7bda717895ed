/*
 * Sets the check-mark drawable of a CheckedTextView from the skin resource; other views or a
 * non-drawable resource type leave the view untouched and return false.
 */
package com.bravadex.android.skin.attr2;

import android.view.View;
import android.widget.CheckedTextView;

public class CheckedTextViewAttr extends SkinAttr {
    @Override
    public boolean applyToView(View view) {
        if (view instanceof CheckedTextView) {
            CheckedTextView checkedTextView = (CheckedTextView) view;
            if (isDrawableAttr()) {
                checkedTextView.setCheckMarkDrawable(getDrawable());
                return true;
            }
        }
        return false;
    }

}

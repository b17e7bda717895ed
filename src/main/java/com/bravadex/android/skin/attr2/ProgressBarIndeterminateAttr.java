/*
 * Sets the drawable a ProgressBar shows in indeterminate mode from the skin resource;
 * non-ProgressBar views and non-drawable types return false without any change.
 */
package com.bravadex.android.skin.attr2;

import android.view.View;
import android.widget.ProgressBar;

public class ProgressBarIndeterminateAttr extends SkinAttr {

    @Override
    public boolean applyToView(View view) {
        if (view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            if (isDrawableAttr()) {
                progressBar.setIndeterminateDrawable(getDrawable());
                return true;
            }
        }
        return false;
    }
}

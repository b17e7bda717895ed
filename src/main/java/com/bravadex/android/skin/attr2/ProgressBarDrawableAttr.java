/*
 * Replaces a ProgressBar's progress drawable with the skin drawable while keeping the bounds the
 * previous drawable had.
 */
package com.bravadex.android.skin.attr2;

import android.graphics.Rect;
import android.view.View;
import android.widget.ProgressBar;

public class ProgressBarDrawableAttr extends SkinAttr {

    @Override
    public boolean applyToView(View view) {
        if (view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            if (isDrawableAttr()) {
                // The bounds are captured before the swap, because afterwards getProgressDrawable
                // returns the new drawable. They are reapplied only when both the old and the new
                // drawable are non-null.
                Rect rect = progressBar.getProgressDrawable() != null
                        ? progressBar.getProgressDrawable().getBounds() : null;
                progressBar.setProgressDrawable(getDrawable());
                if (rect != null && progressBar.getProgressDrawable() != null) {
                    progressBar.getProgressDrawable().setBounds(rect);
                }
                return true;
            }
        }
        return false;
    }
}

/*
 * Applies a skin resource to an ImageView. A color type becomes the background colour, and a
 * drawable type replaces the image content; any other view or type returns false.
 */
package com.bravadex.android.skin.attr2;

import android.view.View;
import android.widget.ImageView;

public class ImageViewAttr extends SkinAttr {

    @Override
    public boolean applyToView(View view) {

        if (view instanceof ImageView) {
            ImageView imgView = (ImageView) view;
            if (isColorAttr()) {
                imgView.setBackgroundColor(getColor());
                return true;
            } else if (isDrawableAttr()) {
                imgView.setImageDrawable(getDrawable());
                return true;
            }
        }
        return false;
    }
}

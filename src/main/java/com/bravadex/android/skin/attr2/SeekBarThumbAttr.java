/*
 * Replaces a SeekBar's thumb with the skin drawable; it returns false and changes nothing for
 * other views or for non-drawable resource types.
 */
package com.bravadex.android.skin.attr2;

import android.view.View;
import android.widget.SeekBar;

public class SeekBarThumbAttr extends SkinAttr {

    @Override
    public boolean applyToView(final View view) {
        if (view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;
            if (isDrawableAttr()) {
                seekBar.setThumb(getDrawable());
                return true;
            }
        }
        return false;
    }

}

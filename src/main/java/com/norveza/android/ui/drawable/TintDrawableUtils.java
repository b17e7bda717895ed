/*
 * Applies a ColorStateList tint to a drawable and builds state lists for it. From LOLLIPOP_MR1 on,
 * the tint goes through DrawableCompat; older versions get a TintDrawableWrapper, reusing the
 * drawable if it already is one.
 */
package com.norveza.android.ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;

public class TintDrawableUtils {
    public static Drawable applyTint(Drawable drawable, ColorStateList tintList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (drawable == null) {
                drawable = new ColorDrawable(-1);
            }
            // mutate keeps the tint from reaching other drawables that share this one's constant
            // state; a null input is first replaced by a ColorDrawable.
            drawable = drawable.mutate();
            DrawableCompat.setTintList(drawable, tintList);
            return drawable;
        }
        if (drawable == null) {
            drawable = new ColorDrawable(-1);
        }
        Drawable mutableDrawable = drawable.mutate();
        TintDrawableWrapper wrapper;
        if (mutableDrawable instanceof TintDrawableWrapper) {
            wrapper = (TintDrawableWrapper) mutableDrawable;
        } else {
            wrapper = new TintDrawableWrapper(mutableDrawable);
        }
        wrapper.setTintColorList(tintList);
        return wrapper;
    }

    public static ColorStateList createColorStateList(int color, int pressedColor) {
        return createStateColorList(color, pressedColor, 0, 0);
    }

    public static ColorStateList createStateColorList(int enableColor, int pressColor, int focusColor, int windowFocusedColor) {
        // State sets are matched in order and the first match wins, so the empty set at the end
        // catches every other state; colors pair by position, with focusColor used twice and
        // enableColor as the fallback.
        return new ColorStateList(new int[][]{new int[]{16842919, 16842910}, new int[]{16842910, 16842908}, new int[]{16842910}, new int[]{16842908}, new int[]{16842909}, new int[0]}, new int[]{pressColor, focusColor, enableColor, focusColor, windowFocusedColor, enableColor});
    }
}

/*
 * Applies color tints and the night filter to drawables. Each path that changes a drawable mutates
 * it first, so the change does not spread to other drawables that share its constant state. The
 * wrapped tint paths also clear any color filter, so a night filter and a tint do not stack.
 * tintByColor derives pressed, selected, enabled and fallback colors from a single color and
 * passes them to tintList.
 */
package com.bravadex.android.skin.attr;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * TintList Util.
 */
public class TintUtils {

    public static Drawable nightFilter(Drawable drawable) {
        // mutate gives this drawable its own state, so the shared filter lands only on this
        // instance.
        drawable = drawable.mutate();
        ColorFilter colorFilter = NightModeHelper.getColorFilter();
        drawable.setColorFilter(colorFilter);
        return drawable;
    }

    public static Drawable tint(Drawable drawable, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
        // Removes any earlier filter, such as the night filter, before tinting.
        wrappedDrawable.setColorFilter(null);
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    public static Drawable tintByColor(Drawable drawable, int color) {
        ColorStateList colorStateList = createColorStateList(color);
        return tintList(drawable, colorStateList);
    }

    public static Drawable tintList(Drawable drawable, ColorStateList colorStateList) {
        if (drawable == null) {
            return null;
        }
        // Only on API 23 exactly, the tint is built as a StateListDrawable: a tinted copy for
        // pressed and enabled, the mutated original for every other state, and colorStateList also
        // set on the whole list.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            Drawable mutatedDrawable = drawable.mutate();
            Drawable drawableClone = drawable;
            // Without a constant state no copy can be made, so drawableClone is the original
            // drawable and both states share one object.
            if (drawable.getConstantState() != null) {
                drawableClone = drawable.getConstantState().newDrawable().mutate();
            }
            int color = colorStateList.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                    colorStateList.getDefaultColor());
            drawableClone.setTint(color);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawableClone);
            stateListDrawable.addState(new int[]{}, mutatedDrawable);
            stateListDrawable.setTintList(colorStateList);
            return stateListDrawable;
        }
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
        if (wrappedDrawable != null) {
            wrappedDrawable.setColorFilter(null);
            DrawableCompat.setTintList(wrappedDrawable, colorStateList);
        }
        return wrappedDrawable;
    }

    /**
     * States are matched in order, so the empty set placed last is the fallback and catches any
     * view that is not enabled. Example for opaque rgb(100, 200, 50): pressed and selected become
     * blendColor 10% toward black, rgb(90, 180, 45); enabled keeps the color; the fallback keeps
     * the RGB with alpha 255*0.3 truncated to 76.
     */
    private static ColorStateList createColorStateList(int color) {
        final int pressedColor = blendColor(color, Color.BLACK, 0.1f);

        final int[] colors = new int[]{
                pressedColor, pressedColor, color, scaleAlpha(color, 0.3f)};

        final int[][] states = new int[4][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_selected, android.R.attr.state_enabled};
        states[2] = new int[]{android.R.attr.state_enabled};
        states[3] = new int[]{};
        return new ColorStateList(states, colors);
    }


    /**
     * Only alpha is scaled, with truncation; RGB stays the same.
     */
    private static int scaleAlpha(int color, float factor) {
        int a = (int) (Color.alpha(color) * factor);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, r, g, b);
    }

    /**
     * Mixes each RGB channel linearly and truncates it, and Color.rgb makes the result fully
     * opaque whatever the input alphas.
     */
    private static int blendColor(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        final float r = Color.red(color1) * inverseRatio +
                Color.red(color2) * ratio;
        final float g = Color.green(color1) * inverseRatio +
                Color.green(color2) * ratio;
        final float b = Color.blue(color1) * inverseRatio +
                Color.blue(color2) * ratio;
        return Color.rgb((int) r, (int) g, (int) b);
    }
}

/*
 * Provides night-mode drawing helpers. It builds a color filter once from the final night-layer
 * color, offers paints that use it, and can add a translucent overlay view to a layout. Drawables
 * are filtered only when SkinSettingManager reports night mode.
 */
package com.bravadex.android.skin.attr;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.skin.R;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.data.setting.SkinSettingManager;

public class NightModeHelper {
    private static Paint paint;
    private static Paint nightPaint;
    private static Paint colorPaint;
    private static ColorMatrixColorFilter colorFilter;

    static {
        // Read once when the class loads; colorFilter and colorPaint keep this color, because
        // nothing here rebuilds them.
        int color = getFinalColor();
        float rate = Color.alpha(color) / 255.0f;
        float vary = 1.0f - rate;
        ColorMatrix colorMatrix = new ColorMatrix();
        // Each RGB channel becomes channel*(1-a) + finalChannel*a, where a is the final color's
        // alpha as a fraction, and source alpha is unchanged. Example: alpha 255 turns every pixel
        // into the final color's RGB, alpha 0 leaves pixels unchanged, and alpha 128 mixes about
        // half and half.
        colorMatrix.set(new float[]{
                vary, 0, 0, 0, Color.red(color) * rate,
                0, vary, 0, 0, Color.green(color) * rate,
                0, 0, vary, 0, Color.blue(color) * rate,
                0, 0, 0, 1, 0});
        colorFilter = new ColorMatrixColorFilter(colorMatrix);

        paint = new Paint();
        paint.setAntiAlias(true);
        nightPaint = new Paint();
        nightPaint.setColorFilter(colorFilter);
        nightPaint.setAntiAlias(true);

        colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        colorPaint.setColor(getFinalColor());
    }

    public static void applyNightLayer(ViewGroup parent, boolean reload) {
        // reload forces the overlay even when night mode is off.
        if (reload || SkinSettingManager.getInstance().isNightMode()) {
            addLayer(parent);
        }
    }

    private static void addLayer(ViewGroup parent) {
        // The parent's context is passed as the dynamic host, so the background is registered and
        // applied only if that context implements DynamicView. The overlay is added as the last
        // child and fills the parent.
        View view = new View(parent.getContext());
        DynamicAttrs.setBackground(parent.getContext(), view, R.color.c_nightlayer_vary);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static int getVaryColor() {
        return SkinResourceUtils.getColor(R.color.c_nightlayer_vary);
    }

    public static int getFinalColor() {
        return SkinResourceUtils.getColor(R.color.c_nightlayer_final);
    }

    public static Drawable getNightDrawable(int resId) {
        return applyNightFilter(SkinResourceUtils.getDrawable(resId));
    }

    public static Drawable applyNightFilter(Drawable src) {
        // Null is returned as is, and other drawables are filtered only in night mode.
        if (src == null) {
            return src;
        }

        if (SkinSettingManager.getInstance().isNightMode()) {
            return TintUtils.nightFilter(src);
        } else {
            return src;
        }
    }

    public static Paint getPaint() {
        // Callers get the filtered paint in night mode and the plain antialiased paint otherwise.
        if (SkinSettingManager.getInstance().isNightMode()) {
            return nightPaint;
        } else {
            return paint;
        }

    }

    public static ColorFilter getColorFilter() {
        return colorFilter;
    }
}

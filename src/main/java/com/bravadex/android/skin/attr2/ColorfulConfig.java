/*
 * Holds a tint resource id and a tint mode, and uses them to turn a drawable resource id into a
 * skin drawable that may be tinted. SkinAttr.getDrawable passes in the type name and resource id.
 * Only bitmap and nine-patch drawables are ever altered; other drawable kinds are returned
 * unchanged.
 */
package com.bravadex.android.skin.attr2;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.data.setting.SkinSettingManager;

/**
 * 着色配置
 */
public class ColorfulConfig {

    private int colorfulRes = -1;

    private int colorfulMode = -1;

    public ColorfulConfig(int colorfulRefId, int colorfulMode) {
        this.colorfulRes = colorfulRefId;
        this.colorfulMode = colorfulMode;
    }

    /**
     * Returns null for any type name other than "drawable", or when the skin lookup yields no
     * drawable. Modes 0, 1 and 2 tint through TintUtils only when colorfulRes is positive. Mode 3
     * needs no colour and applies the night filter only while the night setting is on. Example:
     * colorfulRes 0 with mode 0 skips tinting and returns the plain drawable.
     */
    protected Drawable resolveDrawable(String attrValueTypeName, int attrValueRefId) {
        if ("drawable".equals(attrValueTypeName)) {
            Drawable drawable = SkinResourceUtils.getDrawable(attrValueRefId);
            if (drawable == null) {
                return null;
            }
            boolean isSupportColorful = drawable instanceof NinePatchDrawable ||
                    drawable instanceof BitmapDrawable;
            if (!isSupportColorful) {
                return drawable;
            }
            // 模式0、1、2需要有效的colorfulRes，模式3在夜间模式下加滤镜
            boolean isColorful = (colorfulRes > 0);
            boolean isTintMode = isColorful && colorfulMode == 0;
            boolean isTintWithColorMode = isColorful && colorfulMode == 1;
            boolean isTintListMode = isColorful && colorfulMode == 2;
            boolean isNightMode = colorfulMode == 3;

            if (isTintMode) {
                return TintUtils.tint(drawable, SkinResourceUtils.getColor(colorfulRes));
            } else if (isTintWithColorMode) {
                return TintUtils.tintByColor(drawable, SkinResourceUtils.getColor(colorfulRes));
            } else if (isTintListMode) {
                return TintUtils.tintList(drawable, SkinResourceUtils.getColorStateList(colorfulRes));
            } else if (isNightMode && SkinSettingManager.getInstance().isNightMode()) {
                TintUtils.nightFilter(drawable);
            }

            return drawable;
        }
        return null;
    }

    @Override
    public String toString() {
        return "[colorfulRes=" + colorfulRes + ", \ncolorfulMode=" + colorfulMode + "]";
    }
}

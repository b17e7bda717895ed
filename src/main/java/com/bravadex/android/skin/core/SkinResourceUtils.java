/*
 * Static lookups of colors, drawables, dimensions and color state lists. They use the active
 * skin's Resources when SkinSettingManager has them, and the application's own resources
 * otherwise. Each call makes that choice again, so a skin switch takes effect on the next lookup.
 */
package com.bravadex.android.skin.core;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bravadex.android.skin.SkinInstaller;
import com.bravadex.android.skin.data.setting.SkinSettingManager;

/**
 * 皮肤资源工具类，主要是：Color、Drawable、......
 */
public class SkinResourceUtils {

    private static Resources getSkinResources() {
        Resources resources = SkinSettingManager.getInstance().getSkinResources();
        if (resources == null) {
            resources = SkinInstaller.getAppContext().getResources();
        }
        return resources;
    }

    public static int getColor(int id) {
        return getSkinResources().getColor(id);
    }

    /**
     * 内存不足时返回 null
     */
    public static Drawable getDrawable(int id) {
        Drawable drawable = null;
        try {
            drawable = getSkinResources().getDrawable(id);
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
            System.gc();
        }
        return drawable;
    }

    public static float getDimension2(int id) {
        return getSkinResources().getDimension(id);
    }

    /**
     * 找不到时退回为单一颜色的 ColorStateList
     */
    public static ColorStateList getColorStateList(int id) {
        try {
            return getSkinResources().getColorStateList(id);
        } catch (Resources.NotFoundException e) {
            // The fallback asks the same Resources for a plain color with this id; if that also
            // fails, the exception is not caught here.
            return createColorStateList(getColor(id));
        }
    }

    private static ColorStateList createColorStateList(int color) {
        int[][] states = new int[1][1];
        int[] colors = new int[]{color};
        return new ColorStateList(states, colors);
    }
}

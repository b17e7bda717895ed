/*
 * Reads bookshelf colors and drawables through SkinResourceUtils, so values follow the active skin
 * at the time of each call.
 */
package com.norveza.bookshelf.util2;

import android.graphics.drawable.Drawable;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.norveza.controller.main.R;

public class BookShelfResources {

    public static int getNormalTextColor() {
        return SkinResourceUtils.getColor(R.color.c1);
    }

    public static int getHighlightTextColor() {
        return SkinResourceUtils.getColor(R.color.c1);
    }

    public static int getC5Color() {
        return SkinResourceUtils.getColor(R.color.c5_5);
    }

    public static Drawable getAudioBottomDrawable() {
        return SkinResourceUtils.getDrawable(R.drawable.bookshelf_audio_bottom);
    }

    /**
     * Unlike the other methods, this returns color resource IDs, not resolved color values;
     * callers must resolve them.
     */
    public static int[] getGradientColors() {
        return new int[]{R.color.bookshelf_c1_1, R.color.bookshelf_c2};
    }
}

package com.norveza.bookshelf.util;

import android.graphics.Typeface;

import com.norveza.support.global.app.AppContextHolder;

public class BookShelfFontUtil {

    private static Typeface sTypeface = null;

    /**
     * Loads the asset font only while the cached value is null. Any failure is printed and the
     * default typeface is returned while nothing is cached.
     */
    public static Typeface getBoldTypeface() {
        try {
            if (sTypeface == null) {
                sTypeface = Typeface.createFromAsset(
                        AppContextHolder.getApplication().getAssets(),
                        "fonts/AlibabaSans102-Bd.otf");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sTypeface != null ? sTypeface : Typeface.DEFAULT;
    }
}

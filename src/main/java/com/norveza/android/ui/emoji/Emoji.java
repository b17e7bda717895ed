/*
 * Holds one emoji entry: the name used to find its image, the code text it inserts, its loaded
 * image, and a flag marking a page's delete entry, which has a null name and code.
 */
package com.norveza.android.ui.emoji;

import android.graphics.drawable.Drawable;

/**
 * Emoji 数据对象
 *
 */
public class Emoji {

    private String name;

    private String code;

    private Drawable drawable;

    // is used to present the delete button
    private boolean isDelete;

    public Emoji(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable d) {
        drawable = d;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
}

/*
 * Hooks FontManager uses to refresh its list, read settings and apply a font.
 */
package com.norveza.y4.view;

import com.norveza.android.reader.book.ReadSettings;

public interface FontSettingsCallback {
    void onFontListChanged();

    ReadSettings getReaderSettings();

    void applyFont(String fontPath, String font, String newTypeface);
}

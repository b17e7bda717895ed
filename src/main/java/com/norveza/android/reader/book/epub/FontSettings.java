/*
 * Reader settings for this format. It offers only two named font files from the app's fonts
 * directory, and it always reports full screen. Full-screen toggles are passed to the base class,
 * but the result reported back is always false.
 */
package com.norveza.android.reader.book.epub;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.utils.FileUtils2;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.bean.FontData;
import com.norveza.android.reader.settings.ReaderSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontSettings extends ReaderSettings {

    public FontSettings(Context context, Reader reader) {
        super(context, reader);
    }

    @Override
    public List<FontData> getFontList() {
        // Files are checked in the order FileUtils2 returns them, sorted by size. The result is
        // empty when the directory lists nothing.
        List<FontData> fontDataList = new ArrayList<>();
        File fontDir = new File(ReaderConfig.getFontsDir());
        File[] fonts = FileUtils2.listFilesSortedBySize(fontDir);
        if (fonts != null && fonts.length > 0) {
            for (final File font : fonts) {
                if (font == null || !font.exists()) {
                    continue;
                }
                String fontName = font.getName();
                // Only files named exactly "FZXKTJW" or "DFSongGB-W5", with no extension, are
                // kept, each with font type 2.
                if (TextUtils.equals("FZXKTJW", fontName) || TextUtils.equals("DFSongGB-W5", fontName)) {
                    FontData fontData = new FontData();
                    fontData.setFontPath(font.getPath());
                    fontData.setFontType(2);
                    fontDataList.add(fontData);
                }
            }
        }
        return fontDataList;
    }

    @Override
    public boolean toggleFullScreen(boolean fullScreen, boolean force) {
        // The base class still applies the toggle, but callers always receive false.
        super.toggleFullScreen(fullScreen, force);
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}

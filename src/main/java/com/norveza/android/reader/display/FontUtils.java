/*
 * Chooses the reading font for a settings object through the Athena font library, trying in order
 * the configured font under the fonts directory, then the device's system CJK font, then the first
 * suitable large file in the fonts directory. Each accepted choice is written back into the
 * settings. Returns the chosen font with, only in the system-font case, a Latin fallback config.
 */
package com.norveza.android.reader.display;

import android.text.TextUtils;
import android.util.Pair;

import com.bravadex.android.utils.FileUtils2;
import com.bravadex.athena.Athena;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.book.ReadSettings;
import com.norveza.android.reader.contants.FontPathConfig;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FontUtils {

    /**
     * When true, the system default font is tried before the fonts directory is scanned.
     */
    public static boolean useSystemFallback = true;

    public static boolean isValidCjkFont(String path) {
        return Athena.athValidateCJKFonts(path);
    }


    public static Pair<String, String> loadFontPair(ReadSettings settings) {
        String fontPath = settings.getFontPath();
        String fontValidPath = "";
        String systemFallbackFontPath = "";
        if (!TextUtils.isEmpty(fontPath) && !fontPath.startsWith(File.separator)) {
            fontValidPath = ReaderConfig.getFontsDir() + fontPath;
            String fontConfig = Athena.athAddFont(fontValidPath);
            // The registered config must be non-empty and pass CJK validation; otherwise the
            // user's font is dropped.
            if (TextUtils.isEmpty(fontConfig) || !isValidCjkFont(fontConfig)) {
                fontValidPath = "";
            }
        }
        if (useSystemFallback) {
            String systemFontPath = SystemFontFinder.getDefaultFontPath();
            if (TextUtils.isEmpty(fontValidPath) && !TextUtils.isEmpty(systemFontPath)) {
                fontValidPath = systemFontPath;
                systemFallbackFontPath = SystemFontFinder.getSystemFallbackFont();
                settings.setFontPath(systemFontPath);
                settings.setBackgroundPath("0");
            }
        }
        if (TextUtils.isEmpty(fontValidPath)) {
            File dir = new File(ReaderConfig.getFontsDir());
            File[] files = FileUtils2.listFilesSortedBySize(dir);
            Set<String> fonts = new HashSet<>(Arrays.asList(FontPathConfig.cjkFontNames));
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Files of 512 KB or less are skipped. The loop never breaks, so every
                    // remaining file is still registered with athAddFont after a match.
                    if (file.length() > 512 * 1024) {
                        String filePath = file.getAbsolutePath();
                        String fontConfig = Athena.athAddFont(filePath);
                        if (TextUtils.isEmpty(fontValidPath) && !TextUtils.isEmpty(fontConfig)) {
                            // A config listed in cjkFontNames is rejected even when it validates.
                            if (Athena.athValidateCJKFonts(fontConfig) && !fonts.contains(fontConfig)) {
                                // fill fontValidPath with the font file name
                                fontValidPath = file.getName();
                                settings.setFontPath(fontValidPath);
                                settings.setBackgroundPath("0");
                            }
                        }
                    }
                }
            }
        }

        // An empty first element means no usable font was found.
        return new Pair<>(fontValidPath, systemFallbackFontPath);
    }

    /**
     * Returns 0 for null, empty or unparseable text, so "abc" gives 0.0 and "1.5" gives 1.5.
     */
    public static float parseFloatSafe(String s) {
        if (TextUtils.isEmpty(s))
            return 0.0f;
        float res = 0.0f;
        try {
            res = Float.valueOf(s);
        } catch (NumberFormatException e) {
        }
        return res;
    }
}

/*
 * Finds a CJK-capable font on the device, and separately a Latin fallback, by registering
 * candidates with the Athena library. getDefaultFontPath runs a three-stage search: preset paths,
 * then file names from the system font XML, then large files in /system/fonts. Each later stage
 * returns at once if a font is already cached. Results stay in static fields until clearCache. A
 * search that finds nothing caches errorFontTag, so the search is not repeated.
 */
package com.norveza.android.reader.display;

import android.os.Build;
import android.text.TextUtils;

import com.bravadex.android.utils.FileUtils2;
import com.bravadex.athena.Athena;
import com.norveza.android.reader.contants.FontPathConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SystemFontFinder {

    /**
     * Holds the Athena config string returned for the Latin font, not a file path.
     */
    private static String cachedSystemFontPath;
    /**
     * Holds the file path of the first accepted CJK font, or errorFontTag after a failed search.
     */
    private static String cachedFontPath;
    public static String errorFontTag = "NORVEZA_ERROR_FONT";

    /**
     * A config in this set is rejected even when it passes CJK validation.
     */
    private static Set<String> ignoredFonts = new HashSet<>(Arrays.asList(FontPathConfig.cjkFontNames));

    public static String getDefaultFontPath() {
        if (TextUtils.isEmpty(cachedFontPath)) {
            findFonts();
            if (TextUtils.isEmpty(cachedFontPath)) {
                // 缓存一个错误标记，避免重复查找
                cachedFontPath = errorFontTag;
            }
        }
        // The error tag is turned into "", so callers never see the marker.
        return TextUtils.equals(cachedFontPath, errorFontTag) ? "" : cachedFontPath;
    }

    public static String getSystemFallbackFont() {
        // Every name in latinFontFiles is registered and the first non-empty config is kept; the
        // loop does not stop early. If none gives a config, null is returned and the next call
        // tries again.
        if (TextUtils.isEmpty(cachedSystemFontPath)) {
            String systemFontPath = "/system/fonts" + File.separator;
            LinkedList<String> systemFonts = new LinkedList<>(Arrays.asList(FontPathConfig.latinFontFiles));
            Iterator<String> iterator = systemFonts.iterator();
            while (iterator.hasNext()) {
                String string = iterator.next();
                String fontConfig = Athena.athAddFont(systemFontPath + string);
                if (TextUtils.isEmpty(cachedSystemFontPath) && !TextUtils.isEmpty(fontConfig)) {
                    cachedSystemFontPath = fontConfig;
                }
            }
        }

        return cachedSystemFontPath;
    }

    /**
     * Clearing both fields, including an error tag, makes the next getDefaultFontPath call run the
     * full search again.
     */
    public static void clearCache() {
        cachedFontPath = null;
        cachedSystemFontPath = null;
    }

    /**
     * Every path is registered with Athena. It is cached only if nothing is cached yet, its config
     * is non-empty, the config passes CJK validation and the config is not ignored, so the first
     * qualifying path wins.
     */
    private static void checkAndCacheFont(String fontpath) {
        String fontConfig = Athena.athAddFont(fontpath);
        if (TextUtils.isEmpty(cachedFontPath) && !TextUtils.isEmpty(fontConfig)) {
            if (Athena.athValidateCJKFonts(fontConfig) && !ignoredFonts.contains(fontConfig)) {
                cachedFontPath = fontpath;
            }
        }
    }

    /**
     * search for default device fonts
     */
    private static void findFonts() {

        // first, traverse some cjk fonts might be existed
        checkPresetFonts();

        // next, parse fonts.xml/system_fonts.xml and check existent
        scanSystemFontXml();

        // last, scan /system/fonts dir
        scanSystemFontDir();
    }


    private static void scanSystemFontXml() {
        if (!TextUtils.isEmpty(cachedFontPath)) {
            return;
        }
        final String path;
        // Above API 21 fonts.xml with font tags is read; otherwise system_fonts.xml with file
        // tags, matching isFontTag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            path = "/system/etc/fonts.xml";
        } else {
            path = "/system/etc/system_fonts.xml";
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fis, null);

            // readFont turns true at the first matching tag and is never reset, so every later
            // non-empty text node is tried as a file name under /system/fonts.
            boolean readFont = false;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (isFontTag(tag)) {
                            readFont = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        String text = parser.getText();
                        if (readFont && !TextUtils.isEmpty(text)) {
                            checkAndCacheFont("/system/fonts/" + text);
                            if (!TextUtils.isEmpty(cachedFontPath)) {
                                // Returning inside try still runs the finally block, so the stream
                                // is closed after the first accepted font.
                                return;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            System.out.println("End document");
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isFontTag(String tag) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return TextUtils.equals(tag, "font");
        } else {
            return TextUtils.equals(tag, "file");
        }
    }


    /**
     * Tries each entry of FONT_PATHS in order; every path is registered, and only the first
     * qualifying one is cached.
     */
    private static void checkPresetFonts() {
        LinkedList<String> systemFonts = new LinkedList<>(Arrays.asList(FontPathConfig.FONT_PATHS));
        Iterator<String> iterator = systemFonts.iterator();
        while (iterator.hasNext()) {
            String fontpath = iterator.next();
            checkAndCacheFont(fontpath);
        }
    }

    private static void scanSystemFontDir() {
        if (!TextUtils.isEmpty(cachedFontPath)) {
            return;
        }
        File dir = new File("/system/fonts");
        // Only files over 2 MB (2048 * 1024 bytes) are tried, in the order listFilesSortedBySize
        // returns them, a higher threshold than the 512 KB used in FontUtils.
        File[] files = FileUtils2.listFilesSortedBySize(dir);
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file == null) {
                    continue;
                }
                if (file.length() > 2048 * 1024) {
                    String filePath = file.getAbsolutePath();
                    checkAndCacheFont(filePath);
                }
            }
        }
    }

}

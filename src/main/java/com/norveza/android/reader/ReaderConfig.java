/*
 * Keeps reader-wide settings in static fields that init fills from a Builder, and the getters
 * return whatever is stored. All those values stay null until init runs with a non-null builder.
 * The cache, source, placeholder, note icon and font paths all derive from the root directory. The
 * custom directory, cache flag and debug flag come straight from the builder.
 */
package com.norveza.android.reader;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class ReaderConfig {
    private static String cacheDir;
    private static String rootDir;
    private static String sourceDir;
    // 自定义路径目录
    private static String customDir;
    private static String placeholderDarkPath;
    private static String placeholderLightPath;
    // 笔记图标路径前缀
    private static String notesIconPrefix;
    /**
     * Public and writable from anywhere; init overwrites it from the builder, and it stays false
     * until then.
     */
    public static boolean useCache = false;
    public static boolean DEBUG = false;

    private static String fontsDir;

    /**
     * A null builder changes nothing, so the paths stay null and both flags keep their current
     * values.
     */
    public static void init(Builder builder) {
        if (builder != null) {
            if (!TextUtils.isEmpty(builder.rootDir)) {
                rootDir = builder.rootDir;
            } else {
                // The default root is the external storage directory plus "norveza".
                rootDir = Environment.getExternalStorageDirectory()
                        + File.separator + "norveza";
            }
            // Must run after rootDir is set because every derived path is built from it. For
            // example, root "/sdcard/norveza" gives cache "/sdcard/norveza/engine/cache" and fonts
            // "/sdcard/norveza/fonts/".
            initPaths();
            // A null or empty custom directory keeps any custom directory set by an earlier init
            // instead of clearing it.
            if (!TextUtils.isEmpty(builder.customDir)) {
                customDir = builder.customDir;
            }
            // Both flags are always overwritten, so a builder that never set them resets them to
            // false.
            useCache = builder.useCache;
            DEBUG = builder.debug;
        }
    }

    /**
     * Cache and source use a literal slash while the others use File.separator. The fonts path
     * ends with a slash. The note icon path ends in a name fragment, "icon_notes_", so callers add
     * a suffix to it.
     */
    private static void initPaths() {
        cacheDir = rootDir + "/engine/cache";
        sourceDir = rootDir + "/engine/source";
        placeholderDarkPath = rootDir + File.separator + ".athenaimages/img_reader_placeholder_dark.png";
        placeholderLightPath = rootDir + File.separator + ".athenaimages/img_reader_placeholder_light.png";
        notesIconPrefix = rootDir + File.separator + "reader_icon/icon_notes_";
        fontsDir = rootDir + File.separator + "fonts/";
    }

    public static String getCustomDir() {
        return customDir;
    }

    public static String getCacheDir() {
        return cacheDir;
    }

    public static String getSourceDir() {
        return sourceDir;
    }

    public static String getPlaceholderDarkPath() {
        return placeholderDarkPath;
    }

    public static String getPlaceholderLightPath() {
        return placeholderLightPath;
    }

    public static String getNotesIconPrefix() {
        return notesIconPrefix;
    }

    public static String getFontsDir() {
        return fontsDir;
    }

    public static String getRootDir() {
        return rootDir;
    }

    /**
     * The fields start as null and false until the setters change them; pass the finished builder
     * to ReaderConfig.init, which reads these fields directly.
     */
    public static class Builder {

        private String rootDir;
        private String customDir;
        private boolean useCache;
        private boolean debug;

        /**
         * 是否开启Debug模式
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * 设置阅读器根目录，为空时使用外部存储下的默认目录
         *
         * @param rootDir 目录
         */
        public Builder setRootDir(String rootDir) {
            this.rootDir = rootDir;
            return this;
        }

        /**
         * 设置文件自定义路径
         *
         * @param customDir 目录
         */
        public Builder setCustomDir(String customDir) {
            this.customDir = customDir;
            return this;
        }

        /**
         * 设置是否使用缓存
         */
        public Builder setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }


    }
}

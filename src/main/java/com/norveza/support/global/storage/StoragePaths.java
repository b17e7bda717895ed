/*
 * Builds absolute directory paths, each ending in a slash, for app-specific external files, the
 * external cache and internal files. init must run first: it stores the application context the
 * getters use and precomputes fallback roots for when the system returns no external directory.
 */
package com.norveza.support.global.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件与缓存路径
 */

public class StoragePaths {
    public static final String liteRootPath = Environment.getExternalStorageDirectory() + "/norvezaLite/";

    private static Context context;
    private static String filePath;
    private static String cachePath;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        File filesDir = appContext.getExternalFilesDir("");
        if (filesDir != null) {
            filePath = filesDir.getAbsolutePath();
            if (!filePath.endsWith("/")) {
                filePath += "/";
            }
        } else {
            // The fallback spells out the app-specific external layout, for example <external
            // root>/Android/data/<package>/files/.
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + appContext.getPackageName() + "/files/";
        }

        File cacheDir = appContext.getExternalCacheDir();
        if (cacheDir != null) {
            cachePath = cacheDir.getAbsolutePath();
            if (!cachePath.endsWith("/")) {
                cachePath += "/";
            }
        } else {
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + appContext.getPackageName() + "/cache/";
        }
    }

    /**
     * 获取FilesPath
     *
     * @param type 文件类型
     * @return 绝对路径
     */
    public static String getFilesPath(String type) {
        File dir = context.getExternalFilesDir(type);
        if (dir != null) {
            return withTrailingSlash(dir.getAbsolutePath());
        }
        // Falls back to the precomputed root plus type and creates the directory; with type "img"
        // and root ".../files/" the result is ".../files/img/".
        return withTrailingSlash(ensureDirectory(filePath + type));
    }

    public static String getDefaultCachePath() {
        return getCachePath("");
    }

    public static String getCachePath(String type) {
        File dir = context.getExternalCacheDir();
        // The live cache directory is preferred, and the root from init is used only as a
        // fallback, so an empty type yields the cache root itself.
        String root = dir != null ? dir.getAbsolutePath() + "/" : cachePath;
        return withTrailingSlash(ensureDirectory(root + type));
    }

    /**
     * 兼容旧的接口方法
     *
     * @param type 文件类型
     * @return 绝对路径
     */
    public static String getFilesPathCompat(String type) {
        return getFilesPath(type);
    }

    public static String getInternalFilesPath(String type) {
        File dir = new File(context.getFilesDir(), type);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return withTrailingSlash(dir.getAbsolutePath());
    }

    private static String ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    private static String withTrailingSlash(String path) {
        // For example "/data/x" becomes "/data/x/", while "/data/x/" is returned unchanged.
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * 判定路径是否在沙盒内，沙盒包括默认cache目录和getFilesPath("")目录。
     * @param filePath 为空时返回true
     */
    public static boolean isInAppStorage(String filePath) {
        // Both prefix checks below call the getters, which may create the files and cache root
        // directories as a side effect.
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }

        return filePath.startsWith(getFilesPath("")) || filePath.startsWith(getDefaultCachePath());
    }
}

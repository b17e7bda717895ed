package com.bravadex.android.core.imageloader.utils;

import android.content.Context;

import com.bravadex.android.core.imageloader.api.ImageLoaderConfig;

import java.io.File;

/**
 * 图片磁盘缓存目录：优先外部存储的缓存目录，备选为应用内部缓存目录。
 */
public class StorageUtils {

    private static final String DIR_NAME = "images";

    public static String getCacheDirPath() {
        Context context = ImageLoaderConfig.getAppContext();
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, DIR_NAME).getAbsolutePath();
    }

    public static File getBackupCacheDir() {
        return new File(ImageLoaderConfig.getAppContext().getCacheDir(), DIR_NAME);
    }

    /**
     * 删除缓存目录中的全部文件。
     */
    public static void cleanCacheDir() {
        File[] files = new File(getCacheDirPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

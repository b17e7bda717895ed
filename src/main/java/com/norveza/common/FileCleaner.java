/*
 * Recursively empties a directory, and declares a callback interface with a single onFinish
 * method.
 */
package com.norveza.common;

import com.norveza.support.global.AppLog;

import java.io.File;

public class FileCleaner {

    public interface CleanCallback {
        void onFinish();
    }

    /**
     * 递归删除文件夹下的所有文件
     *
     * @param filePath 文件夹路径
     */
    public static void deleteRecursively(String filePath) {
        // Only the contents are removed. A missing path or a plain file returns at once, and the
        // directory at filePath itself is kept.
        File f = new File(filePath);
        if (!f.exists()) {
            return;
        }
        if (!f.isDirectory()) {
            return;
        }
        File delFile;
        String[] filePathList = f.list();
        for (int i = 0; filePathList != null && i < filePathList.length; i++) {
            //路径已以分隔符结尾时不再追加分隔符
            if (filePath.endsWith(File.separator)) {
                delFile = new File(filePath + filePathList[i]);
            } else {
                delFile = new File(filePath + File.separator + filePathList[i]);
            }
            if (delFile.isFile()) {
                boolean delet = delFile.delete();
                if (!delet)
                    AppLog.w("DownLoadBookUtil", "deleteFiles: del fail");
            }
            if (delFile.isDirectory()) {
                // Each subdirectory is emptied first because File.delete fails on a non-empty
                // directory. Failed deletions are logged and the loop continues.
                deleteRecursively(filePath + "/" + filePathList[i]);
                boolean delet = delFile.delete();
                if (!delet)
                    AppLog.w("DownLoadBookUtil", "deleteFiles: del fail");
            }
        }
        // Logged once the loop ends, whether or not every deletion succeeded.
        AppLog.i("clearCache", "clear success: " + filePath);
    }
}

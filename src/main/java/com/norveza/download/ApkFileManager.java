/*
 * Checks for and deletes downloaded APK files, addressed by package name inside the app's
 * "downloads" files directory.
 */
package com.norveza.download;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.storage.StoragePaths;

import java.io.File;

/**
 * 下载的apk文件管理
 */
public class ApkFileManager {

    /*判断文件是否存在*/
    public static boolean apkExists(String pkgName) {
        // The path is the downloads directory plus "/" plus the package name plus ".apk"; for
        // package "a.b" the file is ".../a.b.apk".
        String path = StoragePaths.getFilesPath("downloads") + "/" + pkgName + ".apk";
        return new File(path).exists();
    }

    /*删除文件*/
    public static void deleteApk(String pkgName) {
        String path = StoragePaths.getFilesPath("downloads") + "/" + pkgName + ".apk";
        File file = new File(path);
        // A missing file is skipped without logging, and a failed delete is only logged, so
        // callers are never told the outcome.
        if (file.exists()) {
            if (file.delete()) {
                AppLog.debug(CommonUtils.addSqPrefix("TraverseAppUtils"), "删除文件成功");
            } else {
                AppLog.debug(CommonUtils.addSqPrefix("TraverseAppUtils"), "删除文件失败");
            }
        }
    }
}

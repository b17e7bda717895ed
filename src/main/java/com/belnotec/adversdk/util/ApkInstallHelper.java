/*
 * Checks whether apps are installed, opens the system installer for a downloaded APK, and launches
 * installed apps. Installed state is detected by whether PackageManager.getPackageInfo finds the
 * package. Lookup and launch failures become false or a silent return rather than being thrown.
 */
package com.belnotec.adversdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.belnotec.adversdk.file.FileProvider;

import java.io.File;

public class ApkInstallHelper {
    /**
     * 判断一个apk文件是否已经安装
     */
    public static boolean isPackageInstalledFromApk(Context context, final String apkFilePath) {
        // Parses the APK archive itself to learn its package name; null info means the file is
        // missing or unparsable, which gives false.
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            String packageName = (info.applicationInfo).packageName;
            PackageInfo pkginfo = null;
            try {
                // NameNotFoundException means the package is not installed, so pkginfo stays null
                // and the method returns false.
                pkginfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pkginfo != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Any Throwable, including NameNotFoundException for an unknown name, results in
            // false.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * 调用本地安装器程序安装Apk文件
     */
    public static boolean installApkFile(Context context, final String apkFilePath) {
        // 参数有效性检查
        if (context == null || TextUtils.isEmpty(apkFilePath)) {
            return false;
        }

        try {
            // 文件不存在属于异常情况
            File file = new File(apkFilePath);
            if (!file.exists()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Required because the activity is started from the application context, which has no
            // task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // Android N起需通过FileProvider授予Uri访问权限
            Uri apkUri;
            // 兼容7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7.0 a file URI in an intent throws, so a content URI is built
                // instead. The authority string must match the provider declared for this app.
                apkUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".adversdk.file.fileProvider",
                        file);
            } else {
                apkUri = Uri.fromFile(file);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Returning true only means the installer screen was requested, not that the install
            // finished.
            context.getApplicationContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.i("SimpleDownloader", "Exception is " + e.toString());
            return false;
        }
    }

    /**
     * Does nothing for an empty name, an app without a launch activity, or any exception thrown
     * while starting it.
     */
    public static void launchApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (null == intent) {
                return;
            }
            context.startActivity(intent);
        } catch (Exception ignore) {
        }
    }
}

package com.norveza.appwall.apps;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.norveza.appwall.AppWallHelper;
import com.norveza.download.file.ApkDownloadManager;
import com.norveza.security.Md5Util;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用墙页面要的已安装应用信息，以及页面对一个应用的操作（下载、打开）。
 */
public class AppInfoManager {

    private static final String TAG = "AppInfoManager";

    /** 页面按类别要应用时的类别：用户装的应用与系统应用 */
    private static final String CATEGORY_USER = "user";
    private static final String CATEGORY_SYSTEM = "system";

    /**
     * 已安装应用中，包名在 packages 里的，以及类别（user/system）在 inscats 里的应用信息
     */
    public static List<AppInfo> getAppInfos(List<String> packages, List<String> inscats) {
        List<AppInfo> appInfos = new ArrayList<>();
        PackageManager pm = AppContextHolder.getApplication().getPackageManager();
        List<PackageInfo> installed = pm.getInstalledPackages(0);
        if (installed == null) {
            return appInfos;
        }
        for (PackageInfo packageInfo : installed) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            String category = applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    ? CATEGORY_SYSTEM : CATEGORY_USER;
            if (!packages.contains(packageInfo.packageName) && !inscats.contains(category)) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.packageName = packageInfo.packageName;
            info.appName = applicationInfo == null ? "" : String.valueOf(pm.getApplicationLabel(applicationInfo));
            info.versionCode = packageInfo.versionCode;
            info.versionName = packageInfo.versionName;
            info.firstInstallTime = packageInfo.firstInstallTime;
            info.lastUpdateTime = packageInfo.lastUpdateTime;
            info.category = category;
            appInfos.add(info);
        }
        return appInfos;
    }

    /**
     * 页面对应用的操作：action 为 "open" 时打开应用；否则（下载、更新）已装有该版本或更新版本时打开，
     * 没有时经应用的 apk 下载管理下载 downloadUrl，并记下这是应用墙的应用（安装后上报）。
     */
    public static void handleAppAction(Activity activity, String action, String packageName, String downloadUrl,
                                       String versionName, int versionCode, String appName, String appId) {
        PackageInfo installed = AppUtils.getPackageInfo(activity, packageName);
        if (TextUtils.equals("open", action) || (installed != null && installed.versionCode >= versionCode)) {
            AppUtils.launchApp(activity, packageName);
            return;
        }
        try {
            JSONObject info = new JSONObject();
            info.put("appId", appId);
            info.put("package", packageName);
            info.put("appName", appName);
            info.put("versionName", versionName);
            info.put("versionCode", versionCode);
            info.put("downloadUrl", downloadUrl);
            AppWallHelper.recordClick(packageName, info.toString());
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        ApkDownloadManager.getDefaultInstance().downloadApk(downloadUrl, Md5Util.md5(downloadUrl), appName, null, null);
    }
}

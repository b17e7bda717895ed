package com.norveza.appwall;

import com.norveza.support.global.app.AppUtils;

import org.json.JSONObject;

/**
 * 应用墙页面的点击记录与领奖前的安装校验。
 */
public class AppWallHelper {

    /**
     * 记录页面点击下载的应用（jsonStr 为页面给出的应用信息）
     */
    public static void recordClick(String packageName, String jsonStr) {
        AppWallManager.record(0, packageName, jsonStr);
    }

    /**
     * 应用已安装，且是从应用墙的这个应用（appId）下载的
     */
    public static boolean checkInstalled(int appId, String packageName) {
        JSONObject record = AppWallManager.getRecord(0, packageName);
        return record != null && record.optInt("appId") == appId && AppUtils.isPackageInstalled(packageName);
    }

    /**
     * 应用的下载记录（页面给出的应用信息与点击时间），没有时为空
     */
    public static String getDownloadInfo(String packageName) {
        JSONObject record = AppWallManager.getRecord(0, packageName);
        return record == null ? "" : record.toString();
    }
}

package com.norveza.appwall;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.support.global.AppLog;

import org.json.JSONObject;

/**
 * 应用墙的应用记录：页面点过下载的应用，按包名存放页面给出的应用信息（JSON），
 * 安装广播（service/AppInstalledReceiver）据此上报应用墙的安装统计。
 * 记录按列表类型分开存放，0 为应用墙的下载列表。
 */
public class AppWallManager {

    private static final String TAG = "AppWallManager";

    private static final String PREFS_NAME = "app_wall_packages_";

    /**
     * 记录一个应用：info 为页面给出的应用信息，附上记录时间。
     */
    static void record(int type, String packageName, String info) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        JSONObject json;
        try {
            json = TextUtils.isEmpty(info) ? new JSONObject() : new JSONObject(info);
            json.put("clickTime", System.currentTimeMillis());
        } catch (Exception e) {
            AppLog.logException(TAG, e);
            return;
        }
        SharedPrefsUtils.putString(PREFS_NAME + type, packageName, json.toString());
    }

    /**
     * 记录的应用信息，没有时为 null
     */
    static JSONObject getRecord(int type, String packageName) {
        String info = SharedPrefsUtils.getString2(PREFS_NAME + type, packageName, null);
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        try {
            return new JSONObject(info);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
            return null;
        }
    }

    public static boolean containsPackage(int type, String packageName) {
        return !TextUtils.isEmpty(packageName) && getRecord(type, packageName) != null;
    }

    /**
     * 应用墙下载的应用装好以后的安装信息，不是应用墙的应用时为 null
     */
    public static AppInstallInfo getInstallInfo(String packageName) {
        JSONObject record = getRecord(0, packageName);
        if (record == null) {
            return null;
        }
        AppInstallInfo info = new AppInstallInfo();
        info.appId = record.optString("appId");
        info.packageName = packageName;
        info.clickTime = record.optLong("clickTime");
        info.installTime = System.currentTimeMillis();
        return info;
    }

    /**
     * 页面为该应用给出的阅读统计包名（readStatPackage），没有时为空
     */
    public static String getReadStatPackage(String packageName) {
        JSONObject record = getRecord(0, packageName);
        return record == null ? "" : record.optString("readStatPackage");
    }
}

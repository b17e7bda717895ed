/*
 * Opens another app through its URL scheme. When the scheme can't be opened, it installs or
 * downloads the app's APK from a fallback URL instead. invokeByScheme parses a JSON payload into
 * scheme and downloadUrl, then openSchemeOrDownload chooses between opening and downloadIfNeeded.
 * The APK file is keyed by the MD5 of the URL, so an existing package is installed rather than
 * fetched again. With no network a dialog is shown instead. Off Wi-Fi the user must confirm before
 * startDownload runs.
 */
package com.norveza.service.external;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.SchemeUtils;
import com.norveza.common.WebkitUrlDealer;
import com.norveza.download.batch.DownloadDialogs;
import com.norveza.download.file.ApkDownloadManager;
import com.norveza.security.Md5Util;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppUtils;

import org.json.JSONObject;

/**
 * 应用唤起、下载安装工具
 * <p>
 * {
 * "scheme":"alipays://platformapi/startApp",
 * "downloadUrl":"apk 下载地址"
 * }
 * </p>
 */

public class AppInvokeUtils {
    private static final String TAG = "AppInvokeUtils";

    public static void invokeByScheme(Activity activity, String params) {
        if (activity == null || TextUtils.isEmpty(params)) {
            return;
        }
        try {
            // optString turns absent keys into empty strings rather than null. A payload that
            // isn't JSON is only logged below.
            JSONObject rootObject = new JSONObject(params);
            String scheme = rootObject.optString("scheme");
            String downloadUrl = rootObject.optString("downloadUrl");
            openSchemeOrDownload(activity, scheme, downloadUrl);
        } catch (Exception e) {
            AppLog.e(TAG, "invokeByScheme params error: " + e);
        }
    }

    public static void openSchemeOrDownload(Activity activity, String scheme, String defaultDownloadUrl) {
        if (activity == null) {
            return;
        }
        // 1.直接通过协议打开
        if (SchemeUtils.canOpenScheme(scheme)) {
            SchemeUtils.openScheme(activity, scheme);
        } else {
            downloadIfNeeded(activity, defaultDownloadUrl);
        }
    }

    /**
     * 如果没有托底下载链接，则不需要进行下载
     *
     */
    private static void downloadIfNeeded(Activity activity, String defaultDownloadUrl) {
        if (!TextUtils.isEmpty(defaultDownloadUrl)) {
            // This is the same value startDownload passes to downloadApk, so the existence check
            // looks under the name a previous download of this URL was given.
            String fileName = Md5Util.md5(defaultDownloadUrl);
            if (ApkDownloadManager.apkExists(fileName)) {
                String file = ApkDownloadManager.getApkPath(fileName);
                AppUtils.installApk(AppContextHolder.getApplication(), file);
            } else {
                if (!NetworkUtils.isNetworkConnected()) {
                    DialogInterface.OnClickListener jumpSettings = null;
                    DownloadDialogs.showNoNetDialog(activity, jumpSettings);
                    return;
                }

                if (!NetworkUtils.isWifi()) {
                    // The download starts only if the user confirms. Cancelling passes a null
                    // listener, so nothing else happens.
                    DialogInterface.OnClickListener onOK = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String user = "";
                            String bid = "";
                            String md5 = "";
                            startDownload(defaultDownloadUrl, user, bid, md5);
                        }
                    };
                    DialogInterface.OnClickListener onCancel = null;
                    DownloadDialogs.showNoWifiConfirmDialog(activity, onOK, onCancel);
                    return;
                }

                // The user, bid and md5 arguments are always passed empty from this class.
                String user = "";
                String bid = "";
                String md5 = "";
                startDownload(defaultDownloadUrl, user, bid, md5);
            }
        }
    }

    /**
     * Returns true only when WebkitUrlDealer accepts the URL and downloadApk reports success. The
     * && short-circuits, so a rejected URL never reaches the download manager.
     */
    public static boolean startDownload(String url, String user, String bid, String md5) {
        WebkitUrlDealer urlDealer = new WebkitUrlDealer(AppContextHolder.getApplication());
        if ((urlDealer.canDownload(url))
                && (ApkDownloadManager.getInstance(AppContextHolder.getApplication())
                .downloadApk(url, Md5Util.md5(url), user, bid, md5))) {
            return true;
        }
        return false;
    }
}

/*
 * Forwards download progress from DownloadManager2 to one JavaScript callback.
 * addRegisterCheckDownloadState replaces the URL-to-package map and registers this object as a
 * listener. Each download() event works out the percent, filters by that map, builds the status
 * JSON, and posts invokeCallback to the main handler. onDestroy removes the listener, and
 * JsDownloadBusiness calls it from release().
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.downloads.api.DownloadInfo2;
import com.bravadex.android.downloads.api.DownloadListener2;
import com.bravadex.android.downloads.api.DownloadManager2;
import com.bravadex.android.downloads.api.DownloadState;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.browser.IWebContainerView;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.AppLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监听apk下载进度，并把下载状态回调给js
 **/
public class JsDownloadStateHelper implements DownloadListener2 {

    private static final String TAG = "JsDownloadStateHelper";
    private static final boolean DEBUG = AppConfig.DEBUG;
    private final Activity mActivity;
    private final IWebContainerView mBrowserView;
    /**
     * Keyed by download URL, with the package name as value; while it is empty, download() lets
     * every URL through.
     */
    private final Map<String, String> mAppInfoMap;
    private String mCallback;

    JsDownloadStateHelper(Activity activity, IWebContainerView browserView, String callback) {
        mActivity = activity;
        mBrowserView = browserView;
        mCallback = callback;

        mAppInfoMap = new ConcurrentHashMap<>();
    }

    void addRegisterCheckDownloadState(Map<String, String> appInfoMap) {
        //清除老数据
        if (!mAppInfoMap.isEmpty()) {
            mAppInfoMap.clear();
        }
        mAppInfoMap.putAll(appInfoMap);
        // The listener is added only after the map is filled, so the first events it receives are
        // filtered by the new set.
        DownloadManager2.getInstance(AppContextHolder.getApplication()).addListener(this);
    }

    @Override
    public void download(DownloadInfo2 info) {
        if (info == null) {
            return;
        }
        long downloadingPercet = 0;
        final long currentBytes = info.getCurrentBytes();
        final long totalBytes = info.getTotalBytes();
        if (totalBytes > 0) {
            // The percent is a whole number: 3,500,000 of 7,000,000 bytes gives 50. An unknown or
            // zero total leaves it at 0.
            downloadingPercet = currentBytes * 100 / totalBytes;
        }
        final DownloadState.State state = DownloadState.stateFromCode(info.getStatus());
        // -1 stands for a status code that stateFromCode does not recognise.
        final int status = state != null ? state.ordinal() : -1;
        final String downloadUrl = info.getUrl();
        final String filePath = info.getPath();
        try {
            // 未注册任何应用时回调所有下载，否则只回调已注册的下载地址
            if (!TextUtils.isEmpty(downloadUrl) && (mAppInfoMap.isEmpty() || mAppInfoMap.containsKey(downloadUrl))) {
                // With nothing registered, the package name comes from the prefs entry that
                // JsDownloadBusiness writes under the same key, and defaults to "" when that entry
                // is missing.
                final String packageName = !mAppInfoMap.isEmpty() ? mAppInfoMap.get(downloadUrl) :
                        SharedPrefsUtils.getString2("apk_download_info", downloadUrl, "");
                if (DEBUG) {
                    AppLog.debug(TAG, "downloadUrl:" + downloadUrl + ",packageName=" + packageName +
                            ",status=" + status + ",downloadPercent=" + downloadingPercet + ",path=" + filePath);
                }

                final JSONObject jsonObject = JsDownloadBusiness.createDownloadStatusJSObject(downloadUrl, packageName,
                        status, downloadingPercet, filePath);

                TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once the activity is finishing, so no callback reaches a page
                        // that is being torn down.
                        if (mActivity != null && !mActivity.isFinishing() && mBrowserView != null) {
                            mBrowserView.invokeCallback(mCallback, jsonObject.toString());
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        DownloadManager2 mDm = DownloadManager2.getInstance(AppContextHolder.getApplication());
        mDm.removeListener(this);
    }
}

/*
 * JS bridge handlers for a third-party app: they check whether a package is installed, and they
 * open it or install or download its APK. They also pause, cancel and resume that download, report
 * its state, and register a listener for its progress. Each public method parses a JSON string
 * from the page and needs both packageName and downloadUrl (isAppInstalled needs only
 * packageName). It returns buildSuccessResult(null) at once, and the real answer goes back later
 * through mBrowserView.invokeCallback on the UI thread. A finished APK is found by the MD5 of its
 * download URL. A SharedPrefs entry under KEY_APK_DOWNLOAD_INFO maps the download URL to the
 * package name; it is written when a download starts or resumes and removed on pause or cancel.
 * registerThirdAppDownloadListener creates a single JsDownloadStateHelper when first needed, and
 * release() destroys it.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bravadex.android.downloads.api.DownloadManager2;
import com.bravadex.android.downloads.api.DownloadState;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.base.toast.ToastHelper;
import com.norveza.browser.IWebContainerView;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.download.batch.DownloadDialogs;
import com.norveza.download.file.ApkDownloadManager;
import com.norveza.security.Md5Util;
import com.norveza.service.external.AppInvokeUtils;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：JS桥，APP下载业务相关功能（主要功能：判断设备是否已经安装目标app，以及下载目标app）
 **/

public class JsDownloadBusiness extends BaseBusiness {
    //获取目标apk下载信息的key
    private static final String KEY_APK_DOWNLOAD_INFO = "apk_download_info";

    protected static final String TAG = CommonUtils.addSqPrefix("JsDownloadBusiness");

    /**
     * Action codes for changeDownloadThirdAppState, which has branches for PAUSE and CANCEL only;
     * resuming goes through resumeDownloadThirdAppState instead.
     */
    public static final int DOWNLOADAPK_ACTION_PAUSE = 1;
    public static final int DOWNLOADAPK_ACTION_RESUME = 2;
    public static final int DOWNLOADAPK_ACTION_CANCEL = 3;

    /**
     * Both references are set to null in release(), which is why every posted callback checks
     * mBrowserView for null before using it.
     */
    private Activity mActivity;
    private IWebContainerView mBrowserView;
    /**
     * Created on the first registration and then reused, so it keeps the callback name from that
     * first call; callback names passed to later registrations are not used.
     */
    private JsDownloadStateHelper mJsDownloadStateHelper;

    public JsDownloadBusiness(Activity activity, IWebContainerView browserView) {
        mActivity = activity;
        mBrowserView = browserView;
    }

    /**
     * 描述：判断当前设备中是否已经安装了目标App
     */
    public String isAppInstalled(String jsonStr, String callback) {
        // Null or empty input does no work, and no JS callback fires.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                final String packageName = JsonUtils.getDecodedString(jsonObject, "packageName");
                if (!TextUtils.isEmpty(packageName)) {
                    // The result reaches the page as {"isInstalled":true} or
                    // {"isInstalled":false}.
                    boolean isInstalled = AppUtils.isAppInstalled(mActivity, packageName);
                    final JSONObject retJsonObject = new JSONObject();
                    retJsonObject.put("isInstalled", isInstalled);

                    // A JSON parse failure lands in the catch below, so the page gets no callback
                    // and only the stack trace is printed.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBrowserView != null) {
                                mBrowserView.invokeCallback(callback, retJsonObject.toString());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buildSuccessResult(null);
    }

    /**
     * 描述：目标应用已安装时直接打开，否则下载目标应用的apk
     *
     * @param jsonStr  目标应用的下载信息（json 包含下载应用的包名以及downloadUrl）
     * @param callback 执行函数
     */
    public String downloadThirdApp(String jsonStr, final String callback) {
        // Empty input returns at once with no callback, and so does input missing either field
        // below.
        if (TextUtils.isEmpty(jsonStr)) {
            return buildSuccessResult(null);
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            final String packageName = JsonUtils.getDecodedString(jsonObject, "packageName");
            final String downloadUrl = JsonUtils.getDecodedString(jsonObject, "downloadUrl");
            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(packageName)) {
                return buildSuccessResult(null);
            }

            // When the package is already present, it is launched and a toast is shown; the
            // callback gets an empty string and no download starts.
            if (AppUtils.isPackageInstalled(packageName)) {
                AppUtils.launchApp(mActivity, packageName);
                ToastHelper.showShortToast(mActivity.getString(R.string.avtive_app_install_success));

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBrowserView != null) {
                            mBrowserView.invokeCallback(callback, "");
                        }
                    }
                });
                return buildSuccessResult(null);
            }
            // Not installed: hand over to downloadAPK, which either installs a cached APK or goes
            // through the network checks.
            downloadAPK(packageName, downloadUrl, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildSuccessResult(null);
    }

    /**
     * Chooses between installing an APK that is already downloaded, telling the user there is no
     * network, asking before using mobile data, or starting the download. Each button path ends
     * with the page's callback receiving an empty string.
     */
    private void downloadAPK(final String packageName, final String downloadUrl, final String callback) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            // The MD5 of the URL is the cache key, so asking again for a URL whose APK already
            // finished installs that file instead of downloading it again.
            String md5Url = Md5Util.md5(downloadUrl);
            if (ApkDownloadManager.apkExists(md5Url)) {
                // The application context is used for the install rather than the activity.
                AppUtils.installApk(AppContextHolder.getApplication(), ApkDownloadManager.getApkPath(md5Url));

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBrowserView != null) {
                            mBrowserView.invokeCallback(callback, "");
                        }
                    }
                });
            } else {
                // Without a network the dialog's button only reports back to the page; nothing is
                // downloaded.
                if (!NetworkUtils.isNetworkConnected()) {
                    DownloadDialogs.showNoNetDialog(mActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mBrowserView != null) {
                                        mBrowserView.invokeCallback(callback, "");
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // On a connection that is not Wi-Fi the user must confirm: the first listener
                    // goes on with the download, and the second gives up and reports back.
                    if (!NetworkUtils.isWifi()) {
                        DownloadDialogs.showNoWifiConfirmDialog(mActivity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                actualDownloadApk(packageName, downloadUrl, callback);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getJavascriptMethodUrl(callback, "");
                                runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mBrowserView != null) {
                                            mBrowserView.invokeCallback(callback, "");
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // On Wi-Fi the download starts without asking.
                        actualDownloadApk(packageName, downloadUrl, callback);
                    }
                }
            }
        }
    }

    /**
     * The prefs entry (URL to package) is written only when startDownload reports success;
     * JsDownloadStateHelper reads that entry to name the package when no apps are registered. The
     * callback fires whether or not the start succeeded.
     */
    private void actualDownloadApk(final String packageName, final String downloadUrl, final String callback) {
        if (AppInvokeUtils.startDownload(downloadUrl, packageName, mActivity.getString(R.string.book_cover_download_app_running),
                mActivity.getString(R.string.book_cover_download_app_start))) {
            SharedPrefsUtils.putString(KEY_APK_DOWNLOAD_INFO, downloadUrl, packageName);
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserView != null) {
                    mBrowserView.invokeCallback(callback, "");
                }
            }
        });
    }

    /**
     * 改变下载状态
     */
    public String changeDownloadThirdAppState(String jsonStr, int action) {
        // Empty input, or input missing either field, changes nothing.
        if (TextUtils.isEmpty(jsonStr)) {
            return buildSuccessResult(null);
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String packageName = JsonUtils.getDecodedString(jsonObject, "packageName");
            String downloadUrl = JsonUtils.getDecodedString(jsonObject, "downloadUrl");
            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(packageName)) {
                return buildSuccessResult(null);
            }
            // Pause is done by cancelling the task, and cancel deletes it; both branches also drop
            // the URL's prefs entry. Any other action value, RESUME included, leaves the task and
            // the prefs entry as they are.
            if (DOWNLOADAPK_ACTION_PAUSE == action) {
                //目前对于暂停，采用取消的方式
                ApkDownloadManager.getInstance(AppContextHolder.getApplication()).cancelTask(downloadUrl);
                SharedPrefsUtils.remove(KEY_APK_DOWNLOAD_INFO, downloadUrl);
            } else if (DOWNLOADAPK_ACTION_CANCEL == action) {
                ApkDownloadManager.getInstance(AppContextHolder.getApplication()).deleteTask(downloadUrl);
                SharedPrefsUtils.remove(KEY_APK_DOWNLOAD_INFO, downloadUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buildSuccessResult(null);
    }

    /**
     * 恢复下载
     */
    public String resumeDownloadThirdAppState(String jsonStr, final String callback) {
        // Empty input, or input missing either field, returns without dialogs or callback.
        if (TextUtils.isEmpty(jsonStr)) {
            return buildSuccessResult(null);
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            final String packageName = JsonUtils.getDecodedString(jsonObject, "packageName");
            final String downloadUrl = JsonUtils.getDecodedString(jsonObject, "downloadUrl");
            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(packageName)) {
                return buildSuccessResult(null);
            }

            dealResumeDownload(downloadUrl, packageName, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return buildSuccessResult(null);
    }

    /**
     * 无网络及非wifi下载的提示
     */
    private void dealResumeDownload(final String downloadUrl, final String packageName, final String callback) {
        if (!NetworkUtils.isNetworkConnected()) {
            DownloadDialogs.showNoNetDialog(mActivity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBrowserView != null) {
                                mBrowserView.invokeCallback(callback, "");
                            }
                        }
                    });
                }
            });
        } else {
            if (!NetworkUtils.isWifi()) {
                DownloadDialogs.showNoWifiConfirmDialog(mActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resumeAndCallback(downloadUrl, packageName, callback);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mBrowserView != null) {
                                    mBrowserView.invokeCallback(callback, "");
                                }
                            }
                        });
                    }
                });
            } else {
                resumeAndCallback(downloadUrl, packageName, callback);
            }
        }
    }

    /**
     * Calls removeTask for the URL and writes the URL-to-package prefs entry again, so that the
     * listener can map this URL back to its package. The page's callback is then told, with an
     * empty string.
     */
    private void resumeAndCallback(final String downloadUrl, final String packageName, final String callback) {
        ApkDownloadManager.getInstance(AppContextHolder.getApplication()).removeTask(downloadUrl);
        SharedPrefsUtils.putString(KEY_APK_DOWNLOAD_INFO, downloadUrl, packageName);

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserView != null) {
                    mBrowserView.invokeCallback(callback, "");
                }
            }
        });
    }

    /**
     * 检查当前下载状态
     */
    public String checkDownloadThirdAppState(String jsonStr, final String callback) {
        // Empty input, or input missing either field, returns without a callback.
        if (TextUtils.isEmpty(jsonStr)) {
            return buildSuccessResult(null);
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String packageName = JsonUtils.getDecodedString(jsonObject, "packageName");
            String downloadUrl = JsonUtils.getDecodedString(jsonObject, "downloadUrl");
            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(packageName)) {
                return buildSuccessResult(null);
            }
            String md5Url = Md5Util.md5(downloadUrl);
            // An APK that is already downloaded is reported as DOWNLOADED with percent 100 and its
            // file path, without querying the download manager.
            if (ApkDownloadManager.apkExists(md5Url)) {
                final JSONObject retJsonObject = createDownloadStatusJSObject(downloadUrl, packageName,
                        DownloadState.State.DOWNLOADED.ordinal(), 100,
                        ApkDownloadManager.getApkPath(md5Url));

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBrowserView != null) {
                            mBrowserView.invokeCallback(callback, retJsonObject.toString());
                        }
                    }
                });
            } else {
                boolean isSuccess = false;
                // Otherwise the download id stored under the same MD5 key is looked up, and
                // DownloadManager2 is asked for the state of just that one id.
                long downloadId = ApkDownloadManager.getDownloadId(md5Url);
                DownloadManager2 mDm = DownloadManager2.getInstance(AppContextHolder.getApplication());
                List<Long> ids = new ArrayList<>();
                ids.add(downloadId);
                Map<Long, DownloadState> status = mDm.queryStatesById(ids);
                if (status != null && !status.isEmpty()) {
                    DownloadState state = status.get(downloadId);
                    if (state != null) {
                        long downloadPercent = state.getProgress();
                        final DownloadState.State state1 = state.getState();
                        // state is the DownloadState.State ordinal, or -1 when the manager gives
                        // no state code.
                        final JSONObject retJsonObject = createDownloadStatusJSObject(downloadUrl, packageName,
                                state1 != null ? state1.ordinal() : -1,
                                downloadPercent, state.getPath());

                        isSuccess = true;
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mBrowserView != null) {
                                    mBrowserView.invokeCallback(callback, retJsonObject.toString());
                                }
                            }
                        });
                    }
                }

                // When no state was found, the page still gets an answer: for a URL that never
                // started it receives {"state":-1,"percent":0,"savePath":""} along with the URL
                // and package.
                if (!isSuccess) {
                    final JSONObject failJsonObject = createDownloadStatusJSObject(downloadUrl, packageName, -1, 0, "");
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBrowserView != null) {
                                mBrowserView.invokeCallback(callback, failJsonObject.toString());
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildSuccessResult(null);
    }

    /**
     * 注册检查下载状态回调
     */
    public String registerThirdAppDownloadListener(String jsonStr, String callback) {
        if (TextUtils.isEmpty(jsonStr)) {
            return buildSuccessResult(null);
        }
        try {
            // Expects a JSON array of objects, each with packageName and downloadUrl.
            JSONArray jsonArray = new JSONArray(jsonStr);
            int len = jsonArray.length();
            Map<String, String> appInfoMap = new ConcurrentHashMap<>(16);
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String packageName = JsonUtils.getDecodedString(jsonObject, "packageName");
                    String downloadUrl = JsonUtils.getDecodedString(jsonObject, "downloadUrl");
                    // Entries missing either field are skipped; if a download URL appears twice,
                    // the later package name replaces the earlier one.
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(downloadUrl)) {
                        appInfoMap.put(downloadUrl, packageName);
                    }
                }
            }

            // If the array is empty the map stays empty, and the helper then reports every
            // download rather than none.
            if (mJsDownloadStateHelper == null) {
                mJsDownloadStateHelper = new JsDownloadStateHelper(mActivity, mBrowserView, callback);
            }
            // Replaces whatever set of apps was registered before.
            mJsDownloadStateHelper.addRegisterCheckDownloadState(appInfoMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildSuccessResult(null);
    }

    /**
     * Setting the references to null makes any callback still pending skip invokeCallback;
     * destroying the helper removes it as a DownloadManager2 listener.
     */
    @Override
    public void release() {
        mActivity = null;
        mBrowserView = null;
        if (mJsDownloadStateHelper != null) {
            mJsDownloadStateHelper.onDestroy();
            mJsDownloadStateHelper = null;
        }
    }

    /**
     * 构造一个最终回调js的下载状态对象
     *
     * @param downloadUrl       apk的下载地址
     * @param packageName       apk的包名
     * @param downloadStatus    apk的下载状态
     * @param downloadingPercet apk当前下载的进度
     * @param filePath          apk的本地路径
     */
    static JSONObject createDownloadStatusJSObject(String downloadUrl, String packageName, int downloadStatus,
                                                   long downloadingPercet, String filePath) throws JSONException {
        // Used by both classes, so the page always sees the same five keys; state holds a
        // DownloadState.State ordinal or -1, and percent runs from 0 to 100.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("downloadUrl", downloadUrl);
        jsonObject.put("packageName", packageName);
        jsonObject.put("state", downloadStatus);
        jsonObject.put("percent", downloadingPercet);
        jsonObject.put("savePath", filePath);
        return jsonObject;
    }
}

/*
 * Starts and tracks apk downloads through DownloadManager2 and keeps a SharedPreferences table,
 * "apk_Download_List", that maps each download id (as a string) to a name. downloadApk reads that
 * table and the live download state, then resumes, installs, rejects or enqueues a new request. A
 * receiver registered at construction reacts to completions and notification clicks. It moves the
 * finished file to a path named after the md5 of its url, tells any listener registered for that
 * url, and installs the file. The url-based task methods find their id by looking up the md5 of
 * the url in the same table.
 */
package com.norveza.download.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravadex.android.downloads.DownloadIntents;
import com.bravadex.android.downloads.Downloads;
import com.bravadex.android.downloads.api.DownloadManager2;
import com.bravadex.android.downloads.api.DownloadRequest;
import com.bravadex.android.downloads.api.DownloadState;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.security.Md5Util;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppUtils;
import com.norveza.support.global.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用apk下载工具
 */
public class ApkDownloadManager {

    private static final String TAG = CommonUtils.addSqPrefix("DownApkManager");

    /**
     * Created lazily by getInstance; getDefaultInstance passes the application object.
     */
    private static ApkDownloadManager instance = null;

    /**
     * Keyed by download url; the receiver calls the entry for a finished download's url once its
     * file has been moved.
     */
    private HashMap<String, ApkDownloadListener> listeners = new HashMap<>();

    /**
     * Holds the application context, which is used for installs, so the singleton keeps no
     * reference to the caller's own context.
     */
    private Context context;

    private DownloadManager2 downloadManager;

    public interface ApkDownloadListener {
        /**
         * Receives the absolute path of the moved apk, only after the rename or copy has
         * succeeded.
         */
        void onDownloaded(String filePath);
    }

    @Deprecated
    public static ApkDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApkDownloadManager(context);
        }
        return instance;
    }

    public static ApkDownloadManager getDefaultInstance() {
        return getInstance(NorvezaApplication.getInstance());
    }

    private ApkDownloadManager(Context context) {
        // The receiver accepts only intents that carry the "class_apk_download" category and a
        // content uri, which is the same string downloadApk sets as each request's notification
        // class. No reference to the receiver is kept, so it cannot be unregistered later.
        DownloadReceiver2 receiver = new DownloadReceiver2();
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Downloads.Constants.ACTION_DOWNLOAD_COMPLETED);
        filter.addAction(DownloadIntents.ACTION_NOTIFICATION_CLICKED);
        filter.addCategory("class_apk_download");
        filter.addDataScheme("content");
        LocalBroadcastManager.getInstance(AppContextHolder.getApplication())
                .registerReceiver(receiver, filter);
        downloadManager = DownloadManager2.getInstance(AppContextHolder.getApplication());
    }

    /**
     * 下载应用
     *
     * @param url       应用地址
     * @param apkName   应用名称
     * @param title     应用标题
     * @param downMsg   下载应用中的提示
     * @param startMsg  开始下载应用的提示
     * @return  是否开始下载
     */
    public boolean downloadApk(final String url,
                               final String apkName,
                               String title,
                               String downMsg,
                               String startMsg) {
        AppLog.error(TAG, "downApkFile() apkName=" + apkName);
        // An existing record decides the outcome first. A finished download whose file is on disk
        // is installed and returns false, one still downloading shows a toast and returns false,
        // and a resumable one is resumed and returns true. Any other state, a missing state, or a
        // finished download without its file drops the record and falls through to a fresh start.
        if (isInDownloadList(apkName)) {
            long downId = getDownloadId(apkName);
            DownloadState downloadInfo = queryState(downId);
            if (downloadInfo != null) {
                DownloadState.State downloadState = downloadInfo.getState();
                if (downloadState == DownloadState.State.DOWNLOADED) {
                    // The receiver stores finished files under the md5 of their url, so this finds
                    // the file only when apkName is that hash.
                    if (apkExists(apkName)) {
                        deleteApkFile(apkName);
                        return false;
                    }
                } else if (downloadState == DownloadState.State.DOWNLOADING) {
                    if (TextUtils.isEmpty(downMsg)) {
                        downMsg = "正在下载您选择的应用";
                    }
                    ToastHelper.showShortToast(downMsg);
                    AppLog.error(TAG, "查询下载状态：正在|准备下载");
                    return false;
                } else if (downloadInfo.isResumable()) {//被暂停
                    DownloadManager2 downloadManager
                            = DownloadManager2.getInstance(AppContextHolder.getApplication());
                    downloadManager.resumeDownloads(downId);//恢复下载
                    return true;
                }
            }
            //删除下载记录
            SharedPrefsUtils.remove("apk_Download_List", String.valueOf(downId));
        }
        // Even without a record, an existing file is installed instead of being downloaded again;
        // false means nothing was enqueued.
        if (apkExists(apkName)) {
            deleteApkFile(apkName);
            return false;
        }
        AppLog.error(TAG, "开始下载文件：url=" + url + ", apkName=" + apkName);
        // Only http and https urls are accepted.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            ToastHelper.showShortToast("下载地址为非法地址...");
            return false;
        }
        // If the system download provider package is disabled in any of these three ways, nothing
        // is enqueued and the method returns false.
        int state = NorvezaApplication.getInstance().getPackageManager()
                .getApplicationEnabledSetting("com.android.providers.downloads");
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            ToastHelper.showShortToast("当前下载服务不可用");
        } else {
            // The request is visible and carries the notification class that the receiver's filter
            // requires; the title falls back to apkName when empty.
            DownloadRequest request = new DownloadRequest(Uri.parse(url));
            request.setVisible(true);
            request.setNotificationClass("class_apk_download");
            if (TextUtils.isEmpty(title)) {
                title = apkName;
            }
            request.setTitle(title);
            // The id is parsed from the uri that enqueueRequest returns and becomes the record
            // key. For example, id 42 stores "42" -> apkName, which isInDownloadList and
            // getDownloadId read later.
            long downId = DownloadState.parseIdFromUri(downloadManager.enqueueRequest(request));//加入下载队列
            if (TextUtils.isEmpty(startMsg)) {
                startMsg = "开始下载您选择的应用";
            }
            ToastHelper.showShortToast(startMsg);
            // 将下载记录添加到SharedPreferences
            SharedPrefsUtils.putString("apk_Download_List", String.valueOf(downId), apkName);
            return true;
        }
        return false;
    }

    /**
     * Returns the state for this one id, or null when the manager returns no entries.
     */
    private DownloadState queryState(long downId) {
        List<Long> ids = new ArrayList<>();
        ids.add(downId);
        DownloadManager2 downloadManager
                = DownloadManager2.getInstance(AppContextHolder.getApplication());
        Map<Long, DownloadState> infos = downloadManager.queryStatesById(ids);
        if (infos != null && !infos.isEmpty()) {
            return infos.get(downId);
        }
        return null;
    }

    /**
     * 根据apk下载地址，恢复被暂停的apk下载
     */
    public void removeTask(String key) {
        // Resumes the download whose stored name equals md5(key), and only if its state is
        // resumable; without such a record getDownloadId gives -1.
        long downId = getDownloadId(Md5Util.md5(key));
        List<Long> ids = new ArrayList<>();
        ids.add(downId);
        DownloadManager2 downloadManager
                = DownloadManager2.getInstance(AppContextHolder.getApplication());
        Map<Long, DownloadState> infos = downloadManager.queryStatesById(ids);
        if (infos != null && !infos.isEmpty()) {
            DownloadState info = infos.get(downId);
            if (info != null && info.isResumable()) {
                downloadManager.resumeDownloads(downId);
            }
        }
    }

    /**
     * 根据apk下载地址，暂停该apk下载任务
     */
    public void cancelTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Pauses the download recorded under the md5 of the url without querying its state first.
        long downId = getDownloadId(Md5Util.md5(url));
        DownloadManager2 downloadManager
                = DownloadManager2.getInstance(AppContextHolder.getApplication());
        downloadManager.pauseDownloads(downId);
    }

    /**
     * 根据apk下载地址，删除apk下载任务
     */
    public void deleteTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Removes the download together with its file, then drops the record even when no state
        // was found for the id.
        long downId = getDownloadId(Md5Util.md5(url));
        List<Long> ids = new ArrayList<>();
        ids.add(downId);
        DownloadManager2 downloadManager
                = DownloadManager2.getInstance(AppContextHolder.getApplication());
        Map<Long, DownloadState> infos = downloadManager.queryStatesById(ids);
        if (infos != null && !infos.isEmpty()) {
            DownloadState info = infos.get(downId);
            if (info != null) {
                Uri uri = info.getUri();
                downloadManager.removeDownload(uri, true);//删除下载信息，同时删除已下载的文件
            }
        }
        //清除记录
        SharedPrefsUtils.remove("apk_Download_List", String.valueOf(downId));
    }


    /**
     * 判断指定apk名称对应的文件是否存在
     */
    public static boolean apkExists(String apkName) {
        // Empty names count as missing rather than being turned into a path.
        if (TextUtils.isEmpty(apkName))
            return false;
        String filePath = getApkPath(apkName);
        File file = new File(filePath);
        boolean exists = file.exists();
        AppLog.error(TAG, "文件是否已存在：" + exists + ", filePath=" + filePath);
        return exists;
    }

    public static String getApkPath(String apkName) {
        if (TextUtils.isEmpty(apkName)) {
            return "";
        }
        // For the name "abc" this yields the "/downloads" files path followed by "/abc.apk"; an
        // empty name returned "" above.
        String path = StoragePaths.getFilesPath("/downloads");
        return path + '/' + apkName + ".apk";
    }

    /**
     * 安装之前下载的apk文件
     */
    private void deleteApkFile(String apkName) {
        // Starts installing the apk at getApkPath(apkName); downloadApk and the receiver both call
        // this once a file is ready.
        AppUtils.installApk(context, getApkPath(apkName));
    }

    /**
     * app下载更新的广播接收器
     *
     */
    class DownloadReceiver2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Both actions get the same handling; the flag only decides, in handleCompletion,
            // whether to check the record table or install straight away.
            boolean isDownLoaded = TextUtils.equals(Downloads.Constants.ACTION_DOWNLOAD_COMPLETED, intent
                    .getAction());
            boolean isNotificationClicked = TextUtils.equals(Downloads.Constants.ACTION_NOTIFICATION_CLICKED,
                    intent.getAction());
            if (isDownLoaded || isNotificationClicked) {
                Uri uri = intent.getData();
                DownloadState info
                        = DownloadManager2.getInstance(context).getDownloadState(intent.getData());
                if (info == null) {
                    return;
                }
                DownloadState.State state = info.getState();
                // Only successful downloads are processed; other states, and states with no url,
                // are ignored.
                if (state != DownloadState.State.DOWNLOADED) {
                    // 暂时只处理下载成功的任务
                    return;
                }
                String downloadUrl = info.getDownloadUrl();
                if (TextUtils.isEmpty(downloadUrl)) {
                    return;
                }
                // The target name is the md5 of the url, so the same url always maps to the same
                // apk path.
                String key = Md5Util.md5(downloadUrl);
                long downId = DownloadState.parseIdFromUri(uri);
                String newPath = getApkPath(key);
                // First pass: if a file already sits at the target, it is handled here and nothing
                // is moved, as on a notification click after an earlier move.
                boolean result = handleCompletion(isDownLoaded, key, downId, newPath, downloadUrl);
                if (result) {
                    return;
                }
                String path = info.getPath();
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                // The parent directory is created if missing. The file is then renamed, falling
                // back to a copy; a copy result of zero or less counts as failure, so the partial
                // target is deleted and nothing is installed.
                File target = new File(newPath);
                File parent = target.getParentFile();
                if (parent == null) {
                    return;
                }
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                //mv下载的文件
                if (!file.renameTo(target) && FileUtils2.copyFile(file, target) <= 0) {
                    AppLog.error(TAG, "复制文件失败：" + target);
                    target.delete();
                    return;
                }
                // Listeners are looked up by the raw download url, not by its hash.
                ApkDownloadListener listener = listeners.get(downloadUrl);
                if (listener != null) {
                    listener.onDownloaded(target.getAbsolutePath());
                }
                // Second pass: the file now exists at newPath, so this runs the install step.
                handleCompletion(isDownLoaded, key, downId, newPath, downloadUrl);
            }

        }

        /**
         * 处理已存在的apk文件，已处理时返回true
         */
        private boolean handleCompletion(boolean isDownLoaded, String key, long downId, String newPath, String downloadUrl) {
            // Returns false only when there is no file to handle yet, which lets onReceive move it
            // first.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(newPath)) {
                return false;
            }
            if (!apkExists(key)) {
                return false;
            }
            //是否是已下载，可以安装了
            if (isDownLoaded) {
                // For a completion, install and cleanup run only while the broadcast's id is still
                // recorded; otherwise the file is left alone but still reported as handled.
                HashMap<String, String> downApkList = (HashMap<String, String>)
                        SharedPrefsUtils.getAll2("apk_Download_List");
                if (downApkList != null &&
                        downApkList.containsKey(String.valueOf(downId))) {
                    deleteApkFile(key);
                    // The record removed is the one whose name equals key, found through
                    // getDownloadId, and the url's entry in "apk_download_info" is removed too.
                    SharedPrefsUtils.remove("apk_Download_List",
                            String.valueOf(getDownloadId(key)));
                    SharedPrefsUtils.remove("apk_download_info",
                            downloadUrl);
                    ToastHelper.showLongToast("应用下载成功");
                }
            } else {//点击通知栏
                // A notification click installs without checking the record table.
                AppUtils.installApk(context, newPath);
            }
            return true;
        }
    }

    /**
     * 查询是否已在下载列表中
     */
    private boolean isInDownloadList(String apkName) {
        // True when any record's stored name equals apkName; the id keys are not examined.
        HashMap<String, String> downApkList = (HashMap<String, String>) SharedPrefsUtils.getAll2("apk_Download_List");
        boolean isInList = downApkList.containsValue(apkName);
        AppLog.debug(TAG, "SP查询下载文件结果：" + isInList);
        return isInList;
    }


    /**
     * 根据SharedPreferences查找apk name对应的下载id，不存在时返回-1
     */
    public static long getDownloadId(String apkName) {
        // Scans for a record whose name equals apkName and parses its key as the id, for example
        // "42" -> 42. When several records match, HashMap iteration order decides which one is
        // returned.
        HashMap<String, String> downApkList = (HashMap<String, String>) SharedPrefsUtils.getAll2("apk_Download_List");
        for (Map.Entry<String, String> map : downApkList.entrySet()) {
            if (apkName.equals(map.getValue())) {
                return Long.parseLong(map.getKey());
            }
        }
        // -1 means no record holds this name.
        return -1;
    }

}

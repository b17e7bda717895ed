/*
 * Starts or resumes APK downloads by URL and passes finished files on to be installed or launched.
 * startDownload checks three things in order: the final .apk path in the app cache, then the
 * static URL-to-task map, and only then does it create a new UcDownloadTask that writes to a
 * .apk.tmp file. The task's events fan out to the caller's callback and to a
 * DownloadNotificationManager. On success the .tmp suffix is dropped by renaming, and
 * checkExistingFile opens the app if it is installed, else tries installing it and deletes the
 * file if that fails. The map is static and shared by every call.
 */
package com.elravo.adn.huichuan.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.elravo.adn.huichuan.api.ApiConfig;
import com.elravo.adn.huichuan.download.notification.DownloadNotificationManager;
import com.elravo.adn.huichuan.utils.ApkFileUtils;
import com.elravo.adn.huichuan.utils.DeviceUtil;
import com.elravo.sdk.util.Logger3;
import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.browser.download.downloader.impl.DownloadTaskState;
import com.uc.browser.download.downloader.impl.UcDownloadTask;

import java.io.File;
import java.util.HashMap;

public class DownloadFacade {

    private static final String DEFAULT_PREFIX = "";

    private static final String DEFAULT_SUFFIX = "";

    private static final String APK_EXTENSION = ".apk";

    private static final String TMP_EXTENSION = ".tmp";

    private static final boolean DEBUG = ApiConfig.DEBUG;

    /**
     * Tasks keyed by download URL. An entry is added when a task is created and removed on success
     * or just before a replacement task is made, so repeat calls for one URL find the existing
     * task.
     */
    private static HashMap<String, UcDownloadTask> downloadTasks = new HashMap<>();

    public static void startDownload(final Context context, final String url, UcDownloadTask.IDownloadTaskCallback callback) {

        final String downloadDir = getDownloadDirectory(context);

        // Replaces the STARTED entry of the library's shared static state map on every call,
        // listing PENDING and PAUSE, before any task is started below.
        DownloadTaskState.STATE_TRANSFER_MAP.put(DownloadTaskState.STARTED,
                new DownloadTaskState[]{DownloadTaskState.PENDING, DownloadTaskState.PAUSE});

        //检查目标文件是否已经存在或已安装
        String apkFileName = buildApkFileName(url);
        // The final APK name depends on the URL alone, so the same URL always maps to the same
        // file; the temp file name is this name followed by .tmp.
        final String apkPath = downloadDir + File.separator + apkFileName;

        File file = new File(apkPath);
        // A file at the final path means an earlier download already finished its rename, so no
        // network work is started.
        if (file.exists()) {
            //目标文件已存在
            checkExistingFile(context, apkPath);
            return;
        }

        UcDownloadTask downloadTask = downloadTasks.get(url);
        if (downloadTask != null) {

            // SUCCESS, STARTED, RECEIVING and PENDING only show a toast and return. PAUSE,
            // TO_PAUSE and FAILED call start() on the same task and return if it accepts. Any
            // other state, or a start() returning false, falls through to build a fresh task.
            DownloadTaskState stat = downloadTask.getState();
            if (stat == DownloadTaskState.SUCCESS || stat == DownloadTaskState.STARTED
                    || stat == DownloadTaskState.RECEIVING || stat == DownloadTaskState.PENDING) {
                Toast.makeText(context, "任务正在下载", Toast.LENGTH_SHORT).show();
                return;
            } else if (stat == DownloadTaskState.PAUSE || stat == DownloadTaskState.TO_PAUSE || stat == DownloadTaskState.FAILED) {
                Toast.makeText(context, "任务继续下载", Toast.LENGTH_SHORT).show();
                if (downloadTask.start()) {
                    return;
                }
            }
        }

        UcDownloader.init(context.getApplicationContext());

        String tempFileName = buildTempFileName(url);

        // Dropping the old entry and deleting its partial temp file makes the new task start from
        // zero rather than from leftover data.
        downloadTasks.remove(url);
        UcDownloadTask.deleteTaskFile(downloadDir, tempFileName);

        CreateTaskInfo info = new CreateTaskInfo(url, downloadDir, tempFileName);

        //多个回调的封装，供2个代理回调接口添加回调监听
        SimpleDownloadTaskCallback callbacks = new SimpleDownloadTaskCallback(callback) {
            @Override
            public void onDownloadTaskSuccess(UcDownloadTask task) {
                // super runs first, so the caller's callback and the notification manager see the
                // success before the rename below.
                super.onDownloadTaskSuccess(task);

                String fileName = task.getInfo().fileName;

                downloadTasks.remove(url);

                String path = task.getInfo().directory + File.separator + fileName;
                // Strips .tmp from the task's file path: .../abc.apk.tmp gives .../abc.apk, the
                // same path buildApkFileName produces, so later calls for this URL take the
                // file-exists branch.
                String tempPath = path.substring(0, path.length() - TMP_EXTENSION.length());
                File apkFile = new File(tempPath);

                // If the rename fails, nothing is installed and the .tmp file stays. If an .apk
                // already exists, that file is checked as it is and the .tmp file is left in
                // place.
                if (!apkFile.exists()) {
                    File tempFile = new File(path);
                    boolean success = tempFile.renameTo(apkFile);

                    if (success) {
                        checkExistingFile(context, tempPath);
                    }
                } else {
                    checkExistingFile(context, tempPath);
                }

            }
        };
        // Added after the caller's callback, so it receives each event second.
        callbacks.addDownloadTaskCallback(new DownloadNotificationManager(context));

        UcDownloadTask downloadTaskStrategy = new UcDownloadTask(info, callbacks);
        // The millisecond clock cast to int becomes the task id, which the notification manager
        // uses as its map key and notification id.
        downloadTaskStrategy.setTaskId((int) System.currentTimeMillis());
        downloadTasks.put(url, downloadTaskStrategy);
        downloadTaskStrategy.start();

        Toast.makeText(context, "任务开始下载", Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查本地已存在的目标文件是否已下载完成或已安装，并根据情况判断是否进行下一步操作
     */
    private static void checkExistingFile(Context context, final String apkPath) {
        // This handle is used only to delete the APK when installApk returns false, so the next
        // call for that URL downloads the file again instead of retrying it.
        File apkFile = new File(apkPath);

        //判断APK是否已经安装
        if (ApkFileUtils.isInstalled(context, apkPath)) {
            // Already installed: the package name is read from the APK file and that app is
            // launched instead of installing again.
            String packageName = ApkFileUtils.getPackageName(context, apkPath);
            ApkFileUtils.openApp(context, packageName);
        } else if (!ApkFileUtils.installApk(context, apkPath)) {
            //删除已存在的文件
            if (apkFile.delete()) {
                if (DEBUG) {
                    Logger3.debug("DownloadFacade", "checkFileExistOrInstalled,deleteFile success");
                }
            } else {
                if (DEBUG) {
                    Logger3.debug("DownloadFacade", "checkFileExistOrInstalled,deleteFile failed");
                }
            }
        }
    }

    private static String buildApkFileName(String url) {
        // Both names come from the same hash call, so the temp name is always the APK name
        // followed by .tmp.
        return DeviceUtil.hash(url, false) + APK_EXTENSION;
    }

    private static String buildTempFileName(String url) {
        return DeviceUtil.hash(url, false) + APK_EXTENSION + TMP_EXTENSION;
    }

    /**
     * 获得下载目录
     *
     * @return 返回下载目录
     */
    private static String getDownloadDirectory(Context context) {
        String cacheDir = getCacheDirectory(context);
        // Appends a separator and DEFAULT_SUFFIX to the cache directory; no directory is created
        // here.
        String downloadDir = cacheDir + File.separator + DEFAULT_SUFFIX;
        return downloadDir;
    }

    /**
     * 获得缓存目录
     *
     * @return 返回缓存目录
     */
    private static String getCacheDirectory(Context context) {
        String appCacheDir = null;
        try {
            // The external cache is used when storage is mounted or not removable.
            // getExternalCacheDir can still return null, which leaves appCacheDir null.
            if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())) {
                File cacheDir = context.getExternalCacheDir();
                if (cacheDir != null) {
                    appCacheDir = cacheDir.getPath();
                }
            }
        } catch (Throwable e) {
            // Any failure while reading external storage is swallowed and falls through to the
            // internal cache.
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        // The internal cache is the fallback for a null or empty external path.
        if (TextUtils.isEmpty(appCacheDir)) {
            appCacheDir = context.getCacheDir().getPath();
        }

        return appCacheDir;
    }
}

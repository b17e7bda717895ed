/*
 * Starts or resumes the download of an APK from a URL and installs it when it finishes. Files are
 * named by the MD5 of the URL and stored under adqsdk_apks in the app cache, the external one when
 * available. A finished file goes straight to the installer, and a task already in the static map
 * is either left running or resumed. Otherwise any old temp file is deleted and a new task is
 * created; its dispatcher renames the .tmp file on success and then installs it.
 */
package com.belnotec.adversdk.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.belnotec.adversdk.BuildConfig;
import com.belnotec.adversdk.download.notification.DownloadNotificationManager;
import com.belnotec.adversdk.util.AdLog;
import com.belnotec.adversdk.util.ApkInstallHelper;
import com.belnotec.adversdk.util.DeviceInfoUtils;
import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.browser.download.downloader.impl.DownloadTaskState;
import com.uc.browser.download.downloader.impl.UcDownloadTask;

import java.io.File;
import java.util.HashMap;

/**
 * 下载门面类，对于调用者，只需要调用下载方法， 无需关心中间逻辑。
 */
public class DownloadFacade {

    private static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * One task per URL for the whole process; entries are removed on success or before a fresh
     * download replaces them.
     */
    private static HashMap<String, UcDownloadTask> taskMap = new HashMap<>();

    /**
     * 下载接口方法：目标文件已存在时尝试安装；任务正在下载时仅提示；
     * 暂停或失败的任务尝试继续下载，否则删除临时文件后重新下载
     * @param context 上下文
     * @param downloadUrl 待下载的url
     * @param callback  结果回调
     */
    public static void download(Context context, final String downloadUrl, UcDownloadTask.IDownloadTaskCallback callback) {

        String directory = getDownloadDir(context);
        // Sets the library's shared state transfer table entry for STARTED to PENDING and PAUSE;
        // it is written on every call and affects all tasks.
        DownloadTaskState.STATE_TRANSFER_MAP.put(
                DownloadTaskState.STARTED,
                new DownloadTaskState[]{DownloadTaskState.PENDING, DownloadTaskState.PAUSE});

        // The final file name is the MD5 hex of the URL plus .apk, so the same URL always maps to
        // the same file.
        String fileFullPath = directory + File.separator + getApkFileName(downloadUrl);
        File targetFile = new File(fileFullPath);

        final Context appContext = context.getApplicationContext();
        // 目标文件存在的场景
        if (targetFile.exists()) {
            checkFileExistOrInstalled(appContext, fileFullPath);
            return;
        }
        // 目标文件不存在的场景
        UcDownloadTask task = taskMap.get(downloadUrl);
        if (task != null) {
            DownloadTaskState taskState = task.getState();
            // 任务正在下载
            if (taskState == DownloadTaskState.SUCCESS
                    || taskState == DownloadTaskState.STARTED
                    || taskState == DownloadTaskState.RECEIVING
                    || taskState == DownloadTaskState.PENDING) {
                Toast.makeText(context, "任务正在下载", Toast.LENGTH_SHORT).show();
                return;
            } else if (taskState == DownloadTaskState.PAUSE
                    || taskState == DownloadTaskState.TO_PAUSE
                    || taskState == DownloadTaskState.FAILED) {
                // 任务继续下载
                Toast.makeText(context, "任务继续下载", Toast.LENGTH_SHORT).show();
                // If start returns false, the method falls through and builds a new task from
                // scratch.
                boolean success = task.start();
                if (success) {
                    return;
                }
            }
        }
        // 下载新的任务
        UcDownloader.init(appContext);
        final String fileName = getTempFileName(downloadUrl);
        // The old entry and any partial .apk.tmp file are dropped first, so the new task does not
        // continue from stale data.
        taskMap.remove(downloadUrl);
        UcDownloadTask.deleteTaskFile(directory, fileName);
        CreateTaskInfo taskInfo = new CreateTaskInfo(downloadUrl, directory, fileName);
        CallbackDispatcher callbackDispatcher = new CallbackDispatcher(callback) {
            @Override
            public void onDownloadTaskSuccess(UcDownloadTask downloadTask) {
                // super runs first, so the caller and the notification manager hear of success
                // before the rename and install.
                super.onDownloadTaskSuccess(downloadTask);
                String fileName = downloadTask.getInfo().fileName;
                taskMap.remove(downloadUrl);
                String fileFullPath = downloadTask.getInfo().directory + File.separator + fileName;
                if (!TextUtils.isEmpty(fileFullPath)) {
                    // Cuts the last four characters, the .tmp suffix: abc.apk.tmp becomes abc.apk.
                    String targetPath = fileFullPath.substring(0, fileFullPath.length() - 4);
                    File targetFile = new File(targetPath);
                    // If the .apk already exists, the temp file is left in place and the existing
                    // file is installed instead.
                    if (!targetFile.exists()) {
                        File srcFile = new File(fileFullPath);
                        boolean success = srcFile.renameTo(targetFile);
                        if (success) {
                            checkFileExistOrInstalled(appContext, targetPath);
                        }
                    } else {
                        checkFileExistOrInstalled(appContext, targetPath);
                    }
                }
            }
        };
        // Added after the caller's callback, so it receives each event second.
        callbackDispatcher.addDownloadTaskCallback(new DownloadNotificationManager(context));
        UcDownloadTask ucDownloadTask = new UcDownloadTask(taskInfo, callbackDispatcher);
        // The (int) cast keeps only the low 32 bits of the millisecond clock.
        ucDownloadTask.setTaskId((int) System.currentTimeMillis());
        taskMap.put(downloadUrl, ucDownloadTask);
        // The task is put in the map before it starts, so a second call for the same URL finds it.
        ucDownloadTask.start();
        Toast.makeText(context, "任务开始下载", Toast.LENGTH_SHORT).show();
    }

    /**
     * 已安装则直接返回，否则安装，安装失败就删除文件
     */
    private static void checkFileExistOrInstalled(Context appContext,
                                                  String targetPath) {
        if (appContext == null) {
            return;
        }
        File file = new File(targetPath);
        // An APK whose package is already installed is kept, and nothing else happens.
        if (ApkInstallHelper.isPackageInstalledFromApk(appContext, targetPath)) {
            return;
        }
        boolean isInstalled = ApkInstallHelper.installApkFile(appContext, targetPath);
        // A failed install deletes the file, so the next download call fetches it again instead of
        // retrying the same file.
        if (!isInstalled) {
            if (file.delete()) {
                if (DEBUG) {
                    AdLog.logDebugTagged("DownloadFacade", "checkFileExistOrInstalled,deleteFile success");
                }
            } else {
                if (DEBUG) {
                    AdLog.logDebugTagged("DownloadFacade", "checkFileExistOrInstalled,deleteFile failed");
                }
            }
        }
    }

    /**
     * 通过url生成apk文件名
     */
    private static String getApkFileName(String url) {
        String fileName = DeviceInfoUtils.getMd5Hex(url, false) + ".apk";
        return fileName;
    }

    /**
     * 通过url生成下载临时文件名
     */
    private static String getTempFileName(String url) {
        String tempName = DeviceInfoUtils.getMd5Hex(url, false) + ".apk.tmp";
        return tempName;
    }

    /**
     * apk下载存放目录
     */
    private static String getDownloadDir(Context context) {
        String apkStoreDir = "adqsdk_apks";
        String downloadDir = getStorageDir(context);
        downloadDir += File.separator + apkStoreDir;
        return downloadDir;
    }

    /**
     * 获取缓存文件存储目录
     */
    private static String getStorageDir(Context mContext) {
        if (null == mContext) {
            return "";
        }
        String rcmdDirPath = "";
        try {
            // The external cache is used when storage is mounted or not removable; any error there
            // falls back to the internal cache below.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                File rcmdDir = mContext.getExternalCacheDir();
                if (rcmdDir != null) {
                    rcmdDirPath = rcmdDir.getPath();
                }
            }
        } catch (Throwable e) {
            if (BuildConfig.DEBUG) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(rcmdDirPath)) {
            rcmdDirPath = mContext.getCacheDir().getPath();
        }
        return rcmdDirPath;
    }
}

/*
 * Decides whether the UpdateInfo given to setUpdateInfo names a newer version and shows
 * UpdateDialog for it. It gets the apk either by installing a file already in DOWNLOAD_DIR whose
 * MD5 matches or by queueing a download in DownloadManager2. Download URIs are stored in
 * SharedPreferences keyed by URL, so a later call can resume, keep or cancel an earlier task.
 * Non-silent downloads register a receiver that moves, checks and installs the finished file, and
 * a listener that draws progress notifications. The instance is a lazy singleton whose fields hold
 * state shared across these calls.
 */
package com.norveza.service.update;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravadex.android.downloads.DownloadConstants;
import com.bravadex.android.downloads.DownloadReceiver;
import com.bravadex.android.downloads.DownloadService;
import com.bravadex.android.downloads.Downloads;
import com.bravadex.android.downloads.api.DownloadInfo2;
import com.bravadex.android.downloads.api.DownloadListener2;
import com.bravadex.android.downloads.api.DownloadManager2;
import com.bravadex.android.downloads.api.DownloadRequest;
import com.bravadex.android.downloads.api.DownloadState;
import com.bravadex.android.utils.LazyValue;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.StringUtils2;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.norveza.base.toast.ToastHelper;
import com.norveza.common.utils.AppPrefs;
import com.norveza.common.utils.FileUtils2;
import com.norveza.android.utils.NotificationChannels;
import com.norveza.controller.main.R;
import com.norveza.dialog.DialogTalentHelper;
import com.norveza.launch.LaunchHelper;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.operation.beans.UpdateInfo;
import com.norveza.operation.home.HomeOperationPresenter;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppUtils;
import com.norveza.support.global.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * App 更新检测助手，负责检测新版本、弹出更新弹窗以及下载安装更新包。
 */
public class UpdateChecker {

    /**
     * Used as the request's notification class and as the intent-filter category, so the receiver
     * only gets broadcasts for downloads queued here.
     */
    private static final String CLASS_TAG = UpdateChecker.class.getCanonicalName();

    /**
     * apk 下载目录
     */
    private static final String DOWNLOAD_DIR = StoragePaths.getFilesPath("/download/");

    /**
     * The single instance is built on the first getInstance call.
     */
    private static final LazyValue<UpdateChecker> sInstance = new LazyValue<UpdateChecker>() {
        @Override
        protected UpdateChecker newInstance(Object... objects) {
            return new UpdateChecker();
        }
    };

    /**
     * When this is null, hasNewVersion returns false, getTargetVersion falls back to the current
     * version and matchesExpectedMd5 returns false.
     */
    private UpdateInfo updateInfo;
    private BroadcastReceiver downloadReceiver;
    private DownloadListener2 downloadObserver;
    /**
     * Read by the receiver and the listener: while true, finished downloads are not installed and
     * no notifications are shown.
     */
    private boolean silentMode = true;
    /**
     * Set before a dialog is built in showUpdateDialog; while it is true, later calls return false
     * without showing anything.
     */
    private boolean dialogShowing = false;

    /**
     * Holds the ids of downloads started or resumed here; the listener drops callbacks for any
     * other id, and trackDownloadId keeps the list free of duplicates.
     */
    private List<Long> pendingDownloadIds = new ArrayList<>(2);

    private UpdateChecker() {
    }

    public static UpdateChecker getInstance() {
        return sInstance.get();
    }

    public void setUpdateInfo(UpdateInfo info) {
        this.updateInfo = info;
    }

    /**
     * The task only runs when HomeOperationPresenter invokes the callback; a null task still runs
     * an empty TaskManager.
     */
    public void scheduleTask(final Task task) {
        HomeOperationPresenter.INSTANCE.upgradeRequest(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                TaskManager taskManager = new TaskManager("UpdateChecker");
                if (task != null) {
                    taskManager.addTask(task);
                }
                taskManager.execute();
                return null;
            }
        });
    }

    /**
     * 是否有新版本
     */
    public boolean hasNewVersion(boolean isPush) {
        if (updateInfo == null) {
            return false;
        }

        Application context = AppContextHolder.getApplication();
        // The channel string is parsed as the current version code, so a non-numeric value throws
        // NumberFormatException. For example, current 120 and target 121 gives true, and 121
        // against 121 gives false.
        int currentVersionCode = Integer.valueOf(AppConfig.getChannel());
        int targetVersionCode = updateInfo.getVer(isPush);
        boolean hasNewVersion = currentVersionCode < targetVersionCode;
        // 仅在非推送检测时记录是否有新版本
        if (!isPush) {
            // Only non-push checks write the soft-update flag, and it is written on both outcomes.
            AppPrefs.markSoftUpdateShown(context, hasNewVersion);
        }
        return hasNewVersion;
    }

    /**
     * 获取目标版本号
     */
    public int getTargetVersion(boolean isPush) {
        if (updateInfo == null) {
            // Falling back to the current version makes callers see no newer version.
            return Integer.valueOf(AppConfig.getChannel());
        }

        return updateInfo.getVer(isPush);
    }

    public boolean showUpdateDialog(Context context, boolean isPush) {
        // The prompt is skipped while DialogTalentHelper reports another dialog type above zero.
        if (DialogTalentHelper.getDialogType(context) > 0) {
            return false;
        }

        if (dialogShowing) {
            return false;
        }

        if (hasNewVersion(isPush)) {
            // A stored no-prompt value of 121 hides the dialog for target 121 but not for 122. A
            // forced update is shown either way.
            int versionUpdatePushNoPrompt = AppPrefs.getVersionUpdatePushNoPrompt(context);
            // 如果是强制升级，则不关心对应的版本号是否有设置过不再提示
            if (updateInfo.isForceUpdate() ||
                    updateInfo.getVer(isPush) != versionUpdatePushNoPrompt) {
                try {
                    // Set before construction, so a second call during creation returns false; any
                    // exception is logged, and the method then returns false.
                    dialogShowing = true;
                    UpdateDialog dialog = new UpdateDialog(context, updateInfo);
                    dialog.show();
                    return true;
                } catch (Exception e) {
                    AppLog.errorTrace("UpdateChecker", e);
                }
            }
        }
        return false;
    }

    public boolean isApkDownloaded(String apkUrl, String md5) {
        if (!TextUtils.isEmpty(apkUrl)) {
            // The URL is only tested for emptiness: every update uses the same fixed file name, so
            // the MD5 alone shows whether the file belongs to this update.
            String apkFileName = DOWNLOAD_DIR + getFileName();
            File apkFile = new File(apkFileName);
            if (apkFile.exists() && StringUtils2.equals(FileUtils2.getMD5(apkFileName), md5)) {
                return true;
            }
        }
        return false;
    }

    public boolean tryStartUpdate(boolean silent, boolean showFailTip) {
        if (hasNewVersion(silent)) {
            // The caller's flag chooses the push or wifi variant of the version and URL, while
            // startOrInstall always runs non-silently. The method returns true whenever a newer
            // version exists, whatever the download result.
            int result = startOrInstall(updateInfo, false, silent);
            // The tip shows for results 3, 4 and 5 (started, resumed, already downloading).
            if (showFailTip && result != 1 && result != 2) { // 1 为无网络，2 为已下载并安装
                ToastHelper.showShortToast(AppContextHolder.getApplication()
                        .getString(R.string.update_setting_downloading_tips));
            }
            return true;
        }
        return false;
    }

    /**
     * 安装已下载的更新包或者开始下载
     *
     * @return 2 表示已下载并安装，其余参见{@link #enqueueDownload(boolean, String)}
     */
    public int startOrInstall(UpdateInfo info, boolean silent, boolean wifiOnly) {
        // A matching local apk returns 2 without touching the network; otherwise the result comes
        // from enqueueDownload for the chosen URL.
        if (!checkAndInstallLocal(info, silent, wifiOnly)) {
            String url = info.getUrl(wifiOnly);
            return enqueueDownload(silent, url);
        }

        return 2;
    }

    public boolean checkAndInstallLocal(UpdateInfo info, boolean silent, boolean wifiOnly) {
        boolean isApkDownloaded = isApkDownloaded(info.getUrl(wifiOnly), info.getMd5(wifiOnly));
        // In silent mode the local file is only reported, never installed.
        if (!silent) {
            if (isApkDownloaded) {
                String filePath = DOWNLOAD_DIR + getFileName();
                onApkDownloaded(filePath);
            }
        }
        return isApkDownloaded;
    }

    /**
     * 加入下载队列
     *
     * @return 下载码<br/>
     * <p>
     * <ol>1 : 无网络</ol>
     * <ol>3 : 开始下载</ol>
     * <ol>4 : 恢复下载</ol>
     * <ol>5 : 正在下载</ol>
     */
    public int enqueueDownload(boolean silent, String downloadUrl) {
        // 无网络直接 toast 提示
        if (!silent && !NetworkUtils.isNetworkConnected()) {
            // Only non-silent calls check the network; silent calls go on to queue the download
            // while offline.
            ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.net_error));
            return 1;
        }

        // An empty URL queues nothing but still returns 3.
        if (!TextUtils.isEmpty(downloadUrl)) {
            if (!silent) {
                // Silent downloads register no receiver, so they are never installed when they
                // finish.
                registerReceivers();
            }
            DownloadManager2 downloadManager = DownloadManager2.getInstance(AppContextHolder.getApplication());
            Uri downloadUri = loadDownloadUri(downloadUrl);

            // 已经下载的尝试恢复
            if (null != downloadUri) {
                DownloadState downloadState = downloadManager.getDownloadState(downloadUri);
                if (null != downloadState) {
                    if (downloadState.isResumable()) {
                        setDownloadFlag(silent, downloadUri, downloadManager);
                        downloadManager.resumeDownload(downloadUri);
                        trackDownloadId(DownloadState.parseIdFromUri(downloadUri));
                        return 4;
                    } else if (downloadState.getState() == DownloadState.State.DOWNLOADING) {
                        updateDownloadFlag(silent, downloadUri, downloadManager);
                        trackDownloadId(DownloadState.parseIdFromUri(downloadUri));
                        return 5;
                    } else {
                        downloadManager.cancelDownload(downloadUri);
                    }
                }

                long id = DownloadState.parseIdFromUri(downloadUri);
                NotificationManager manager = (NotificationManager) AppContextHolder
                        .getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes the old download's notification, using the same id mapping the listener
                // uses.
                manager.cancel(getNotificationId(id));
            }

            // 删除上一次不完整的更新包
            deleteApk(getFileName());

            AppLog.info("UpdateChecker", "start download");
            DownloadRequest.Builder builder = new DownloadRequest.Builder();
            builder.setDownloadUrl(downloadUrl)
                    // 升级的 receiver 只接收指定 notificationClass 的广播
                    .setNotificationClass(CLASS_TAG)
                    .enableSingleDownloadType();
            downloadUri = downloadManager.enqueue(builder);
            // A new download overwrites silentMode with this call's mode.
            silentMode = silent;
            // If enqueue returns null, nothing is tracked or saved, but the method still returns
            // 3.
            if (downloadUri != null) {
                trackDownloadId(DownloadState.parseIdFromUri(downloadUri));
                saveDownloadUri(downloadUrl, downloadUri.toString());
            }
            return 3;
        }
        return 3;
    }

    /**
     * 设置下载提示状态
     */
    private void setDownloadFlag(boolean silent, Uri uri, DownloadManager2 downloadManager) {
        // A resumed download takes the new call's mode, whether silent or not.
        silentMode = silent;
    }

    /**
     * 设置下载提示状态
     */
    private void updateDownloadFlag(boolean silent, Uri uri, DownloadManager2 downloadManager) {
        // A silent call cannot turn notifications off for a download that is already running
        // visibly.
        if (!silent) {
            silentMode = silent; // 只在非静默下载时修改为 false
        }
    }

    private void registerReceivers() {
        // The null checks make repeated calls register the receiver and the listener at most once
        // each.
        if (downloadReceiver == null) {
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    // A launch-app broadcast opens the splash screen with the "inner" source.
                    if (StringUtils2.equals(DownloadService.ACTION_LAUNCH_APP, intent.getAction())) {
                        LaunchHelper.startSplash(context, "inner");
                    } else if (StringUtils2.equals(Downloads.Contract.ACTION_DOWNLOAD_STATUS, intent.getAction())) {
                        // Status broadcasts are ignored while silentMode is true.
                        if (intent.getData() != null && !silentMode) {
                            DownloadState ds = DownloadManager2.getInstance(context).getDownloadState(intent.getData());
                            if (ds != null && ds.getState() == DownloadState.State.DOWNLOADED
                                    && !TextUtils.isEmpty(ds.getPath())) {
                                // 移动到下载目录并统一文件名后安装
                                File source = new File(ds.getPath());
                                if (source.exists()) {
                                    File apk = new File(DOWNLOAD_DIR, getFileName());
                                    // If renameTo fails, for example across file systems, the file
                                    // is copied instead and the source stays in place.
                                    if (!source.renameTo(apk)) {
                                        com.bravadex.android.utils.FileUtils2.copyFile(source, apk);
                                    }
                                    // The file is accepted if its MD5 matches either the wifi or
                                    // the non-wifi variant; a mismatched file is deleted.
                                    if (matchesExpectedMd5(apk.getAbsolutePath())) {
                                        onApkDownloaded(apk.getAbsolutePath());
                                    } else {
                                        AppLog.error("UpdateChecker", "downloaded apk md5 mismatch");
                                        apk.delete();
                                    }
                                    // Both callbacks are removed after a finished file is handled,
                                    // whether it was installed or deleted; the next non-silent
                                    // enqueue registers them again.
                                    unregisterReceivers();
                                }
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadService.ACTION_LAUNCH_APP);
            filter.addAction(Downloads.Contract.ACTION_DOWNLOAD_STATUS);
            filter.addCategory(CLASS_TAG);
            // Download status intents carry content URIs, so without this scheme the filter would
            // not match them.
            filter.addDataScheme("content");
            LocalBroadcastManager.getInstance(AppContextHolder
                    .getApplication()).registerReceiver(downloadReceiver, filter);
        }

        if (downloadObserver == null) {
            downloadObserver = new DownloadListener2() {
                @Override
                public void download(DownloadInfo2 info) {
                    int status = info.getStatus();
                    long id = info.getId();
                    float percent = info.getPercent();

                    // The long id is boxed to Long for the lookup.
                    if (!pendingDownloadIds.contains(id)) {
                        return;
                    }

                    // Status code 490 is dropped before any state mapping and produces no
                    // notification.
                    if (status == 490) {
                        return; // ignore it
                    }

                    DownloadState.State st = DownloadState.stateFromCode(status);

                    if (st == DownloadState.State.DOWNLOADED) {
                        // The long boxes to Long, so remove(Object) is chosen and the value is
                        // removed rather than an index.
                        pendingDownloadIds.remove(id);
                    }

                    if (st == DownloadState.State.DOWNLOADING && percent > 0) {
                        new File(DOWNLOAD_DIR, getFileName());
                    }

                    // 静默下载不显示通知栏
                    if (!silentMode) {
                        showDownloadNotification(st, id, percent);
                    }
                }
            };
            DownloadManager2.getInstance(AppContextHolder.getApplication()).addListener(downloadObserver);
        }
    }

    private int getNotificationId(long id) {
        // The id is cast to int before the offset is added, so download id 7 maps to notification
        // 1007.
        return (int) id + 1000;
    }

    private void showDownloadNotification(DownloadState.State state, long id, float percent) {
        final Context context = AppContextHolder.getApplication();
        // A percent of -1 marks failure, which shows a warning with no progress bar.
        boolean failed = percent == -1f;
        if (state == DownloadState.State.DOWNLOADED) {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A finished download only clears its notification.
            notificationManager.cancel(getNotificationId(id));
            return;
        } else if (state != DownloadState.State.DOWNLOADING && !failed) {
            // 非下载中状态从下载记录中读取进度
            Uri uri = ContentUris.withAppendedId(Downloads.Contract.CONTENT_URI, id);
            DownloadState ds = DownloadManager2.getInstance(context).getDownloadState(uri);
            if (ds != null) {
                // For states other than downloading or failed, progress is read from the download
                // record: a stored progress of 42 gives 0.42, shown below as 42%.
                percent = (int) ds.getProgress() / 100f;
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getDownloadChannelId());

        // Any state other than downloading or failed counts as paused and gets the warning icon.
        boolean isStop = !failed && state != DownloadState.State.DOWNLOADING;
        int res = android.R.drawable.stat_sys_download;
        String title = getFileName();

        if (failed || isStop) {
            res = android.R.drawable.stat_sys_warning;
            title = context.getString(failed ? R.string.download_failed : R.string.download_paused, title);
        }

        builder.setSmallIcon(res);
        builder.setOngoing(false); // 设置是否类似于音乐播放的通知，点击不消失
        builder.setContentTitle(title); // 设置标题

        // 非异常状态下显示进度条与内容
        if (!failed) {
            int convert = (int) (percent * 100);
            builder.setProgress(100, convert, false);
            builder.setContentInfo(convert + "%");
        }

        String str = getFileName() + " "
                + context.getResources().getString(R.string.download_begin); // 显示在状态栏
        builder.setTicker(str);
        builder.setOngoing(false);

        // 点击通知时以广播发给 DownloadReceiver 处理
        Intent intent = new Intent(DownloadConstants.ACTION_NOTIFICATION_CLICKED);
        intent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
        intent.setData(ContentUris.withAppendedId(Downloads.Contract.CONTENT_URI, id));
        intent.putExtra("multiple", false);
        builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The channel is created before notify, since newer Android versions drop
            // notifications posted to a missing channel.
            NotificationChannels.createDownloadChannel(notificationManager);
            notificationManager.notify(getNotificationId(id), builder.build());
        }
    }

    private void unregisterReceivers() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(AppContextHolder
                    .getApplication()).unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

        if (downloadObserver != null) {
            DownloadManager2.getInstance(AppContextHolder.getApplication())
                    .removeListener(downloadObserver);
            downloadObserver = null;
        }
    }

    private void deleteApk(String fileName) {
        File file = new File(DOWNLOAD_DIR + fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    private void saveDownloadUri(String key, String uri) {
        // The prefs file is "app_download", with the download URL as key and the download URI
        // string as value.
        SharedPrefsUtils.putString("app_download", key, uri);
    }

    private Uri loadDownloadUri(String key) {
        // An empty stored value means no earlier download exists for this URL.
        String uri = SharedPrefsUtils.getString2("app_download", key, "");
        if (!TextUtils.isEmpty(uri)) {
            return DownloadRequest.toUri(uri);
        } else {
            return null;
        }
    }

    private String getFileName() {
        // Every download shares this one name, and it also serves as the notification title.
        return AppContextHolder.getApplication().getString(R.string.app_name) + ".apk";
    }

    private boolean matchesExpectedMd5(String filePath) {
        if (updateInfo == null) {
            return false;
        }
        String md5 = FileUtils2.getMD5(filePath);
        // An empty MD5 never counts as a match.
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        return StringUtils2.equals(md5, updateInfo.getMd5(true))
                || StringUtils2.equals(md5, updateInfo.getMd5(false));
    }

    private void onApkDownloaded(String filePath) {
        // Installation starts before the success event is tracked; upgrade_type is "null" when no
        // UpdateInfo is set.
        AppUtils.installApk(AppContextHolder
                .getApplication(), filePath);
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_main")
                .setSpm(TrackerIds.SPM_PAGE_MAIN)
                .setActionId("page_main_upgrade_download_success")
                .prepare()
                .putParam("upgrade_type", updateInfo == null ? "null" : updateInfo.getUpdateTypeString())
                .putParam("path", filePath);
        TrackerManager.getInstance().track(event);
    }

    /**
     * 启动下载任务后记录相应 ID，用于过滤下载回调。
     */
    private void trackDownloadId(long id) {
        if (!pendingDownloadIds.contains(id)) {
            pendingDownloadIds.add(id);
        }
    }

}

/*
 * Turns download task callbacks into one custom notification per task, and turns taps on that
 * notification back into task actions. Each speed, pause, resume, success or failure callback
 * rebuilds the whole notification through showNotification, which fills a DownloadRemoteView and
 * posts it under the task id. The notification body and its control button fire broadcasts to this
 * app's own package, and the receiver registered in the constructor routes them to
 * handleControlIntent. That method looks the task up in taskMap, which only onDownloadTaskStarted
 * fills, so a task must have started before its buttons can act on it.
 */
package com.belnotec.adversdk.download.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.SparseArray;

import com.belnotec.adversdk.base.ThreadManager2;
import com.belnotec.adversdk.util.ApkInstallHelper;
import com.belnotec.adversdk.util.FileSizeFormatter;
import com.belnotec.base.R;
import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.impl.DownloadTaskState;
import com.uc.browser.download.downloader.impl.DownloadWorker;
import com.uc.browser.download.downloader.impl.UcDownloadTask;

import java.io.File;
import java.util.HashMap;

public class DownloadNotificationManager implements UcDownloadTask.IDownloadTaskCallback {


    /**
     * Passes only broadcasts that carry the control action on to handleControlIntent; a null
     * intent is dropped.
     */
    public class NotificationMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                if ("com.ucmobile.download.notification.broadcast".equals(action)) {
                    handleControlIntent(intent);
                }
            }
        }
    }


    /**
     * Extra keys written by showNotification and bindPendingIntents; handleControlIntent reads
     * only the task id and control button keys, and the type key is only written.
     */
    private static final String DOWNLOAD_NOTIFICATION_TASK_KEY_ID = "download_notification_task_key_id";
    private static final String DOWNLOAD_NOTIFICATION_CONTROLBUTTON_KEY_ID = "download_notification_controlbutton_key_id";
    private static final String DOWNLOAD_NOTIFICATION_TYPE = "download_notification_type";

    private NotificationMessageReceiver messageReceiver;


    private Context mContext;
    /**
     * Added to each PendingIntent request code and raised by two per notification, so the content
     * and control intents get different codes.
     */
    private int requestCode = 0;
    /**
     * Keyed by task id, which is also the notification id, so the task extra in a tap maps
     * straight back to its task.
     */
    private SparseArray<UcDownloadTask> taskMap = new SparseArray<UcDownloadTask>();

    /**
     * The receiver is registered on the application context, which ties it to the process rather
     * than to the given context.
     */
    public DownloadNotificationManager(Context context) {
        this.mContext = context;

        messageReceiver = new NotificationMessageReceiver();
        IntentFilter filter = new IntentFilter("com.ucmobile.download.notification.broadcast");
        // From API 33 the export flag is given explicitly; below it the app's own signature
        // permission keeps other apps out. The broadcasts this class sends also carry setPackage,
        // so they reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.getApplicationContext().registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.getApplicationContext().registerReceiver(messageReceiver, filter,
                    mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

    }


    /**
     * Only place tasks enter taskMap; no notification is posted here, the first one comes with the
     * next speed or state callback.
     */
    @Override
    public void onDownloadTaskStarted(UcDownloadTask task) {
        taskMap.put(task.getTaskId(), task);
    }

    @Override
    public void onDownloadTaskSuccess(UcDownloadTask task) {
        //完成下载回调
        showNotification(task);
    }

    @Override
    public void onDownloadTaskFailed(UcDownloadTask task) {
        showNotification(task);
    }

    /**
     * Runs on every speed change, so the notification is rebuilt at that rate; setOnlyAlertOnce
     * keeps the repeats from sounding or vibrating again.
     */
    @Override
    public void onDownloadTaskSpeedChanged(UcDownloadTask task, int speed) {

        showNotification(task);

    }

    @Override
    public void onDownloadTaskPause(UcDownloadTask task) {
        showNotification(task);
    }

    @Override
    public void onDownloadTaskResume(UcDownloadTask task) {
        showNotification(task);
    }


    /**
     * This and the callbacks below change nothing in the notification; the retry hook returns
     * false without acting.
     */
    @Override
    public void onDownloadTaskUpdateSegmentType(UcDownloadTask task, int segmentType) {

    }

    @Override
    public void onDownloadTaskResponse(UcDownloadTask task, boolean firstResp, int respCode, HashMap<String, String> headers) {

    }

    @Override
    public void onDownloadTaskRedirect(UcDownloadTask task, String redirectedUrl) {
    }

    @Override
    public boolean onInterceptDownloadWorkerRetry(UcDownloadTask task, DownloadWorker worker, int errorCode) {
        return false;
    }


    @Override
    public void onDownloadTaskRetry(UcDownloadTask task, int retryCount) {

    }

    @Override
    public void onTargetFileExist(CreateTaskInfo taskInfo) {

    }

    /**
     * Builds a new notification and view on every call instead of editing the old one. The task
     * state decides the texts, the progress style, the button look and the control code carried by
     * the button's broadcast.
     */
    private void showNotification(UcDownloadTask task) {

        NotificationManager notifyManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder Builder = null;
        // From API 26 a notification needs a channel; creating the adver_download channel again on
        // later calls does not change an existing channel's importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "adver_download";
            String channelName = "下载";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            Builder = new Notification.Builder(mContext, channelId);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            Builder.setChannelId(channelId);
            notifyManager.createNotificationChannel(channel);
        } else {
            Builder = new Notification.Builder(mContext);
        }


        // The file name is the title, and the icon is the APK file icon whatever the file is.
        String title = task.getInfo().fileName;

        DownloadRemoteView downloadView = new DownloadRemoteView(mContext, mContext.getPackageName());

        applyIconSize(mContext, downloadView);
        downloadView.setIconResource(R.drawable.fileicon_apk);
        downloadView.setTitleText(title);
        // Progress is filled before the switch because showSuccessProgress, showFailedProgress and
        // showPausedProgress only adjust the bar visibility and values that updateProgressBars has
        // just set.
        updateProgress(task, downloadView);

        Builder.setContent(downloadView);
        Builder.setAutoCancel(true);
        Builder.setSmallIcon(mContext.getApplicationInfo().icon);
        Builder.setOnlyAlertOnce(true);

        // Both intents use the same action and package; bindPendingIntents keeps them apart with
        // different request codes.
        Intent controlIntent = new Intent();
        controlIntent.setAction("com.ucmobile.download.notification.broadcast");
        controlIntent.setPackage(mContext.getPackageName());

        Intent contentIntent = new Intent();
        contentIntent.setAction("com.ucmobile.download.notification.broadcast");
        contentIntent.setPackage(mContext.getPackageName());

        // The codes set here are matched in handleControlIntent: SUCCESS sends 1032 (install),
        // FAILED sends 1002 (start again), paused sends 1033 (start, or install if already done),
        // and any other state sends 1003 (pause).
        switch (task.getState()) {

            case SUCCESS:

                downloadView.setInfoText(mContext.getString(DownloadConstant.RemoteStr.Success.getValue()));
                downloadView.setSpeedText("");
                downloadView.showSuccessProgress();

                downloadView.setControlButtonVisible(false);

                controlIntent.putExtra(DOWNLOAD_NOTIFICATION_CONTROLBUTTON_KEY_ID, 1032);
                controlIntent.putExtra(DOWNLOAD_NOTIFICATION_TYPE, 1);

                contentIntent.putExtra(DOWNLOAD_NOTIFICATION_TYPE, 1);
                break;
            case FAILED:

                downloadView.showFailedProgress();
                downloadView.setInfoText(mContext.getString(DownloadConstant.RemoteStr.Fail.getValue()));
                downloadView.setSpeedText("");

                downloadView.setControlButtonVisible(false);

                controlIntent.putExtra(DOWNLOAD_NOTIFICATION_CONTROLBUTTON_KEY_ID, 1002);
                controlIntent.putExtra(DOWNLOAD_NOTIFICATION_TYPE, 2);

                contentIntent.putExtra(DOWNLOAD_NOTIFICATION_TYPE, 2);
                break;
            // TO_PAUSE already shows the paused look before the task reports PAUSE.
            case PAUSE:
            case TO_PAUSE:
                //暂停下载
                downloadView.setInfoText(mContext.getString(DownloadConstant.RemoteStr.Pause.getValue()));
                downloadView.setSpeedText("");
                downloadView.showPausedProgress();

                downloadView.setControlButtonPaused(false);

                controlIntent.putExtra(DOWNLOAD_NOTIFICATION_CONTROLBUTTON_KEY_ID, 1033);
                controlIntent.putExtra(DOWNLOAD_NOTIFICATION_TYPE, 0);

                contentIntent.putExtra(DOWNLOAD_NOTIFICATION_TYPE, 0);
                break;
            // Covers every other state, including a running one: speed plus time-left or size
            // text, a visible button, and no type extra on the content intent.
            default:
                downloadView.setSpeedText(getSpeedText(task));

                downloadView.setControlButtonPaused(true);
                downloadView.setControlButtonVisible(true);

                downloadView.setInfoText(getStatusText(task));

                controlIntent.putExtra(DOWNLOAD_NOTIFICATION_CONTROLBUTTON_KEY_ID, 1003);
                controlIntent.putExtra(DOWNLOAD_NOTIFICATION_TYPE, 0);

                break;
        }

        // The flag passed below adds FLAG_IMMUTABLE from API 23, because API 31 and later require
        // a mutability flag on each PendingIntent; FLAG_UPDATE_CURRENT lets a PendingIntent
        // matching an earlier one take the new extras.
        Notification notification = Builder.build();
        //绑定事件
        bindPendingIntents(mContext, contentIntent, controlIntent, downloadView, notification, task.getTaskId(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        // With the task id as notification id, each call replaces that task's earlier notification
        // instead of adding another.
        notifyManager.notify(task.getTaskId(), notification);
    }

    /**
     * Adds the task id to both intents and wraps each one in a broadcast PendingIntent. The body
     * tap always carries code 1034 whatever the state, and handleControlIntent schedules an
     * install for it. Any exception is swallowed, leaving the notification without click handling.
     */
    private void bindPendingIntents(Context context, Intent contentIntent, Intent controlIntent, DownloadRemoteView downloadView, Notification notification, int taskId, int flag) {
        try {
            contentIntent.putExtra(DOWNLOAD_NOTIFICATION_TASK_KEY_ID, taskId);
            contentIntent.putExtra(DOWNLOAD_NOTIFICATION_CONTROLBUTTON_KEY_ID, 1034);
            contentIntent.putExtra("uc_intent_id", 1);
            contentIntent.setPackage(mContext.getPackageName());
            PendingIntent pIntent = PendingIntent
                    .getBroadcast(context, (int) System.currentTimeMillis() + requestCode, contentIntent, flag);
            requestCode++;
            notification.contentIntent = pIntent;

            controlIntent.putExtra(DOWNLOAD_NOTIFICATION_TASK_KEY_ID, taskId);
            controlIntent.putExtra("uc_intent_id", 1);
            controlIntent.setPackage(mContext.getPackageName());
            PendingIntent cIntent = PendingIntent
                    .getBroadcast(context, (int) System.currentTimeMillis() + requestCode, controlIntent, flag);
            requestCode++;
            if (downloadView != null)
                downloadView.setControlClickIntent(cIntent);

        } catch (Throwable e) {
        }
    }


    /**
     * Caps the icon at a quarter of the screen density in dpi, taken as pixels: at 480 dpi the
     * limit is 120 by 120.
     */
    private void applyIconSize(Context context, DownloadRemoteView downloadView) {
        if (downloadView == null || context == null) {
            return;
        }

        float density = (float) context.getResources().getDisplayMetrics().densityDpi;
        // 设置图标的最大值
        int maxSize = (int) (density / 4);
        downloadView.setMaxIconWidth(maxSize);
        downloadView.setMaxIconHeight(maxSize);

    }

    /**
     * Progress is in thousandths to match the 1000 maximum used by updateProgressBars, so 500 of
     * 2000 bytes gives 250. With a total of zero or less, size and progress stay at -1 and the
     * view shows indeterminate bars.
     */
    private void updateProgress(UcDownloadTask task, DownloadRemoteView downloadView) {
        long totalSize = 0;
        long curSize = -1;
        int curProgress = -1;
        int curSecondaryProgress = -1;

        totalSize = task.getTotalSize();
        if (totalSize > 0) {
            curSize = task.getCurSize();
            curProgress = (int) (1000 * curSize / totalSize);

            curSize = task.getCurSize();
            curSecondaryProgress = (int) (1000 * curSize / totalSize);
            // For example, 3 of 2000 bytes gives 1, which is raised to 6 here.
            if (curSecondaryProgress < 6) {
                // make the progress bar display some content
                curSecondaryProgress = 6;
            }
        }

        downloadView.updateProgressBars(totalSize, curSize, curProgress, curSize, curSecondaryProgress);
    }


    /**
     * Picks one of three texts: time left when both speed and total are known, current/total size
     * when only some bytes have arrived, and otherwise the plain downloading text.
     */
    private String getStatusText(UcDownloadTask task) {
        String statusText = null;
        long total = task.getTotalSize();
        long cur = task.getCurSize();
        int averageSpeed = task.getSpeedCalculator().getInstantSpeed();
        if (averageSpeed > 0 && total > 0) {
            // calculate how long is left for the download to complete
            long timeLeft = (total - cur) / averageSpeed;
            if (timeLeft < 60) {
                statusText = mContext.getResources().getString(R.string.download_n_seconds_left);
                if (statusText != null) {
                    // The placeholder is replaced as plain text instead of through String.format,
                    // so a resource without the literal %1$d shows no number.
                    statusText = statusText.replace("%1$d", timeLeft + "");
                }

            } else if (timeLeft < 3600) {
                statusText = mContext.getResources().getString(R.string.download_n_minutes_left);
                if (statusText != null) {
                    statusText = statusText.replace("%1$d", (timeLeft / 60) + "");
                }

            } else if (timeLeft < 60 * 60 * 24) {
                statusText = mContext.getResources().getString(R.string.download_n_hours_left);
                if (statusText != null) {
                    statusText = statusText.replace("%1$d", (timeLeft / (3600)) + "");
                }

            } else if (timeLeft < 60 * 60 * 24 * 3) {
                statusText = mContext.getResources().getString(R.string.download_n_days_left);
                if (statusText != null) {
                    statusText = statusText.replace("%1$d", (timeLeft / (3600 * 24)) + "");
                }

            } else {
                // Three days or more still counts whole days, so 280,000 seconds prints 3.
                statusText = mContext.getResources().getString(R.string.download_more_n_days_left);
                if (statusText != null) {
                    statusText = statusText.replace("%1$d", (timeLeft / (60 * 60 * 24)) + "");
                }
            }
        } else if (cur > 0) {
            // Without a usable speed, the bytes received are shown against the total; an unknown
            // total uses the default size string in its place.
            String templ = "%C/%T".replace("%C", FileSizeFormatter.convertToBinaryUnit(cur));
            if (total > 0) {
                statusText = templ.replace("%T", FileSizeFormatter.convertToBinaryUnit(total));
            } else {
                statusText = templ.replace("%T", mContext.getResources().getString(R.string.download_mgmt_dlg_msg_filesize_default));
            }
        } else {
            statusText = mContext.getResources().getString(R.string.downloading);
        }
        return statusText;
    }

    /**
     * Returns empty when no speed is measured, so a stalled or just-started download shows no
     * speed text.
     */
    private String getSpeedText(UcDownloadTask task) {
        if (task.getSpeedCalculator().getInstantSpeed() > 0) {
            return FileSizeFormatter.convertToBinaryUnit(task.getSpeedCalculator().getInstantSpeed()) + "/s";
        }
        return "";
    }

    /**
     * responding the click events.
     *
     * @param intent
     */
    private void handleControlIntent(Intent intent) {

        if (intent != null) {
            // Missing extras read as -1, which matches no control code, so such an intent falls
            // through to default.
            final int taskId = intent.getIntExtra(DOWNLOAD_NOTIFICATION_TASK_KEY_ID, -1);
            final int btnId = intent.getIntExtra(DOWNLOAD_NOTIFICATION_CONTROLBUTTON_KEY_ID, -1);
            switch (btnId) {
                case 1032:
                case 1034: {

                    UcDownloadTask task = taskMap.get(taskId);
                    if (task != null) {

                        // The install path is directory/fileName with its last four characters
                        // cut, so a 30-character path yields its first 26.
                        String url = task.getInfo().directory + File.separator + task.getInfo().fileName;
                        String apkPath = url.substring(0, url.length() - 4);


                        // The install runs through ThreadManager2 after 2000 ms, outside the
                        // receiver callback.
                        ThreadManager2.postDelayed(0, new Runnable() {
                            @Override
                            public void run() {
                                ApkInstallHelper.installApkFile(mContext, apkPath);
                            }
                        }, 2000);
                    }
                    break;
                }
                case 1002: {

                    UcDownloadTask task = taskMap.get(taskId);
                    if (task != null) {
                        // A failed task is restarted with start(), the same call that resumes a
                        // paused one.
                        task.start();
                    }
                    break;
                }
                case 1003: {
                    UcDownloadTask task = taskMap.get(taskId);
                    if (task != null) {
                        task.pause();
                    }

                    break;
                }
                // The task state is read again when the tap arrives: a task that is finished by
                // then is installed as with 1032, and any other is started.
                case 1033: {
                    UcDownloadTask task = taskMap.get(taskId);
                    if (task != null) {
                        if (task.getState() == DownloadTaskState.SUCCESS) {

                            String url = task.getInfo().directory + File.separator + task.getInfo().fileName;
                            String apkPath = url.substring(0, url.length() - 4);

                            ThreadManager2.postDelayed(0, new Runnable() {
                                @Override
                                public void run() {
                                    ApkInstallHelper.installApkFile(mContext, apkPath);
                                }
                            }, 2000);

                        } else {
                            task.start();
                        }
                    }

                    break;
                }
                default:
                    break;
            }

        }
    }
}

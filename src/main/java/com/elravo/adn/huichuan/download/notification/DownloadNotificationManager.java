/*
 * Shows and updates one system notification per download task and turns taps on it into pause,
 * resume, retry or install actions. As a UcDownloadTask callback, it records each task by id when
 * it starts. It rebuilds the whole notification on success, failure, speed change, pause and
 * resume, posting it under the task id so each update replaces the last. Each notification carries
 * two broadcast PendingIntents holding the task id and a button code. The receiver registered in
 * the constructor passes them to handleNotificationAction, which looks the task up by id.
 */
package com.elravo.adn.huichuan.download.notification;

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

import com.elravo.adn.huichuan.download.notification.NotificationConstants.NotificationTextKey;
import com.elravo.adn.huichuan.utils.ApkFileUtils;
import com.elravo.adn.huichuan.utils.FileSizeFormatter;
import com.elravo.sdk.util.ResUtil;
import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.impl.DownloadTaskState;
import com.uc.browser.download.downloader.impl.DownloadWorker;
import com.uc.browser.download.downloader.impl.UcDownloadTask;

import java.io.File;
import java.util.HashMap;

import static com.elravo.adn.huichuan.download.notification.NotificationConstants.*;

public class DownloadNotificationManager implements UcDownloadTask.IDownloadTaskCallback {

    private static final String DEFAULT_CHANNEL_ID = "";

    private Context appContext;
    /**
     * Added to the clock when PendingIntents are created and incremented after each one, so the
     * two intents built in one update get different request codes.
     */
    private int requestCode = 0;
    /**
     * Tasks by task id, filled only in onDownloadTaskStarted and never cleared; taps for ids not
     * stored here are ignored.
     */
    private SparseArray<UcDownloadTask> tasks;
    private NotificationMessageReceiver messageReceiver;

    public DownloadNotificationManager(Context context) {
        appContext = context;
        tasks = new SparseArray<>();

        // Each instance registers its own receiver on the application context. With several
        // instances, each broadcast reaches all of them and only the one holding the task id acts
        // on it.
        messageReceiver = new NotificationMessageReceiver();
        IntentFilter filter = new IntentFilter(NOTIFICATION_ACTION);
        // Android 13 and later take the not-exported flag directly. Older versions instead require
        // senders to hold the package-scoped permission, and the null handler makes onReceive run
        // on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.getApplicationContext().registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.getApplicationContext().registerReceiver(messageReceiver, filter,
                    appContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onDownloadTaskStarted(UcDownloadTask task) {
        // Without this entry, the buttons and taps on this task's notification do nothing,
        // although its notification is still drawn.
        tasks.put(task.getTaskId(), task);
    }

    @Override
    public void onTargetFileExist(CreateTaskInfo info) {

    }

    @Override
    public void onDownloadTaskResponse(UcDownloadTask task, boolean firstResp, int respCode, HashMap<String, String> header) {

    }

    @Override
    public void onDownloadTaskSuccess(UcDownloadTask task) {
        updateNotification(task);
    }

    @Override
    public void onDownloadTaskFailed(UcDownloadTask task) {
        updateNotification(task);
    }

    @Override
    public void onDownloadTaskSpeedChanged(UcDownloadTask task, int speed) {
        updateNotification(task);
    }

    @Override
    public void onDownloadTaskRetry(UcDownloadTask task, int retryCount) {

    }

    @Override
    public void onDownloadTaskPause(UcDownloadTask task) {
        updateNotification(task);
    }

    @Override
    public void onDownloadTaskRedirect(UcDownloadTask task, String redirectUrl) {

    }

    @Override
    public void onDownloadTaskResume(UcDownloadTask task) {
        updateNotification(task);
    }

    @Override
    public void onDownloadTaskUpdateSegmentType(UcDownloadTask task, int segmentType) {

    }

    @Override
    public boolean onInterceptDownloadWorkerRetry(UcDownloadTask task, DownloadWorker worker, int errorCode) {
        return false;
    }

    /**
     * Rebuilds the builder, channel and remote views from scratch on each call, reading size,
     * speed and state from the task at that moment.
     */
    private void updateNotification(UcDownloadTask task) {

        final NotificationManager manager = (NotificationManager)
                appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder notificationBuilder = new Notification.Builder(appContext)
                .setSmallIcon(appContext.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                .setVibrate(new long[]{0})
                .setSound(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on every update; creating a channel whose id already exists does not add a
            // second one.
            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID, "", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(DEFAULT_CHANNEL_ID);
        }

        String fileName = task.getInfo().fileName;
        DownloadNotificationRemoteViews notificationView = new DownloadNotificationRemoteViews(
                appContext, appContext.getPackageName());

        applyIconSize(appContext, notificationView);
        notificationView.setTypeIcon(ResUtil.getDrawableId(appContext, "adn_icon_apk"));
        notificationView.setTitle(fileName);
        // Progress is drawn for every state; the switch below then resets it, shows it paused or
        // hides it.
        applyProgress(task, notificationView);

        notificationBuilder.setContent(notificationView);

        // Both intents target only this package and use the action the receiver listens for.
        // attachPendingIntents decides which one becomes the body tap and which the control
        // button.
        Intent successIntent = new Intent();
        successIntent.setAction(NOTIFICATION_ACTION);
        successIntent.setPackage(appContext.getPackageName());

        Intent mainIntent = new Intent();
        mainIntent.setAction(NOTIFICATION_ACTION);
        mainIntent.setPackage(appContext.getPackageName());

        // FAILED hides the control button and offers retry, SUCCESS offers install, PAUSE and
        // TO_PAUSE offer resume, and every other state shows speed and remaining time and offers
        // pause. mainIntent gets a type extra only outside the default case.
        switch (task.getState()) {
            case FAILED:
                notificationView.resetProgress();

                notificationView.setInfo(NotificationConstants.getLocalizedText(appContext,
                        NotificationTextKey.Fail));
                notificationView.setSpeed("");
                notificationView.setControlButtonVisible(false);

                successIntent.putExtra(EXTRA_CONTROL_BUTTON_KEY, BUTTON_RETRY);
                successIntent.putExtra(EXTRA_TYPE_KEY, TYPE_FAILED);
                mainIntent.putExtra(EXTRA_TYPE_KEY, TYPE_FAILED);
                break;
            case SUCCESS:
                notificationView.setInfo(NotificationConstants.getLocalizedText(appContext,
                        NotificationTextKey.Success));
                notificationView.setSpeed("");
                notificationView.hideRunningProgress();
                notificationView.setControlButtonVisible(false);

                successIntent.putExtra(EXTRA_CONTROL_BUTTON_KEY, BUTTON_INSTALL);
                successIntent.putExtra(EXTRA_TYPE_KEY, TYPE_SUCCESS);

                mainIntent.putExtra(EXTRA_TYPE_KEY, TYPE_SUCCESS);
                break;

            case PAUSE:
            case TO_PAUSE:
                notificationView.setInfo(NotificationConstants.getLocalizedText(appContext,
                        NotificationTextKey.Pause));
                notificationView.setSpeed("");
                notificationView.showPausedProgress();
                notificationView.setControlButtonBackground(false);

                successIntent.putExtra(EXTRA_CONTROL_BUTTON_KEY, BUTTON_RESUME);
                successIntent.putExtra(EXTRA_TYPE_KEY, TYPE_DOWNLOADING);
                mainIntent.putExtra(EXTRA_TYPE_KEY, TYPE_DOWNLOADING);

                break;
            default:
                notificationView.setSpeed(buildSpeedText(task));
                notificationView.setControlButtonBackground(true);
                notificationView.setControlButtonVisible(true);

                notificationView.setInfo(buildStatusText(task));

                successIntent.putExtra(EXTRA_CONTROL_BUTTON_KEY, BUTTON_PAUSE);
                successIntent.putExtra(EXTRA_TYPE_KEY, TYPE_DOWNLOADING);
                break;
        }

        Notification notification;
        // If build throws, nothing is posted for this event and the previous notification for the
        // task stays.
        try {
            notification = notificationBuilder.build();
        } catch (Throwable throwable) {
            notification = null;
        }

        // FLAG_IMMUTABLE meets the Android 12+ rule that each PendingIntent states its mutability.
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent that already
        // exists.
        if (notification != null) {
            // mainIntent opens the notification, successIntent is bound to the control button
            attachPendingIntents(appContext, mainIntent, successIntent, notificationView, notification, task.getTaskId(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if (manager != null) {
                // Posting under the task id replaces the earlier notification for the same task
                // instead of stacking new ones.
                manager.notify(task.getTaskId(), notification);
            }
        }

    }

    /**
     * The first intent gets BUTTON_OPEN, overwriting any button code it had, and becomes the
     * content intent for taps on the body. The second keeps its button code and is bound to the
     * control button. Both get the task id. Exceptions are swallowed, so the notification may
     * still be posted without these intents.
     */
    private void attachPendingIntents(Context context, Intent successIntent, Intent mainIntent,
                                      DownloadNotificationRemoteViews notificationView, Notification notification, int taskKey, int flags) {
        try {
            successIntent.putExtra(EXTRA_TASK_KEY, taskKey);
            successIntent.putExtra(EXTRA_CONTROL_BUTTON_KEY, BUTTON_OPEN);
            successIntent.putExtra(EXTRA_UC_INTENT_ID, UC_INTENT_ID_VALUE);
            successIntent.setPackage(appContext.getPackageName());

            // PendingIntents are matched while ignoring extras, so without distinct request codes
            // these two same-action broadcasts would resolve to one, and FLAG_UPDATE_CURRENT would
            // overwrite the first one's extras.
            PendingIntent successPendingIntent = PendingIntent.getBroadcast(context,
                    ((int) System.currentTimeMillis() + requestCode), successIntent, flags);
            requestCode++;
            notification.contentIntent = successPendingIntent;

            mainIntent.putExtra(EXTRA_TASK_KEY, taskKey);
            mainIntent.putExtra(EXTRA_UC_INTENT_ID, UC_INTENT_ID_VALUE);
            mainIntent.setPackage(appContext.getPackageName());

            PendingIntent mainPendingIntent = PendingIntent.getBroadcast(context,
                    ((int) System.currentTimeMillis() + requestCode), mainIntent, flags);
            requestCode++;
            if (notificationView != null) {
                notificationView.setControlClickIntent(mainPendingIntent);
            }
        } catch (Throwable throwable) {
            //nothing to do
        }
    }

    private void applyIconSize(Context mContext, DownloadNotificationRemoteViews notificationView) {
        if (notificationView != null && mContext != null) {
            float density = mContext.getResources().getDisplayMetrics().densityDpi;
            // The icon bound is a quarter of the screen's dpi: 480 dpi gives 120 and 320 dpi gives
            // 80.
            int size = (int) (density / 4f);
            notificationView.setServiceIconMaxWidth(size);
            notificationView.setServiceIconMaxHeight(size);
        }
    }

    private void applyProgress(UcDownloadTask task,
                               DownloadNotificationRemoteViews notificationView) {
        // All values stay -1 when the total size is unknown or zero, which also keeps the
        // divisions below from dividing by zero.
        int progress = -1;
        long totalSize = task.getTotalSize();
        long current = -1;
        long currentSize = -1;
        int displayProgress = -1;
        if (totalSize > 0) {
            current = task.getCurSize();
            // Progress is in thousandths: 250,000 of 1,000,000 gives 250.
            progress = (int) (current * 1000 / totalSize);
            currentSize = task.getCurSize();
            int pv = (int) (1000 * currentSize / totalSize);
            // The shown value is floored at 6 thousandths so a bar that has just started is
            // visible: 3,000 of 1,000,000 gives 3, displayed as 6.
            pv = (pv < 6) ? 6 : pv;
            displayProgress = pv;
        }
        notificationView.updateProgress(totalSize, current, progress, currentSize, displayProgress);
    }

    private String buildStatusText(UcDownloadTask task) {

        int minute = 60;
        long day = (24 * 60 * 60);

        long total = task.getTotalSize();
        long curSize = task.getCurSize();
        String text;
        int speed = task.getSpeedCalculator().getAverageSpeed();
        if (speed > 0 && total > 0) {
            // Remaining size divided by average speed: 9,000,000 left at 50,000 gives 180, which
            // falls in the minutes case with a count of 3.
            long p = (total - curSize) / speed;
            // The buckets are under 60, under 3,600, under 86,400 and under 259,200 (three days).
            // The count shown is p in that bucket's unit, rounded down.
            if (p < minute) {
                text = NotificationConstants.getLocalizedText(appContext,
                        NotificationTextKey.SecondLeft);
                text = (text != null) ? text.replace("", p + "") : null;
            } else if (p < 60 * minute) {
                text = NotificationConstants.getLocalizedText(appContext,
                        NotificationTextKey.MinuteLeft);
                text = (text != null) ? text.replace("", p / minute + "") : null;
            } else if (p < 24 * 60 * minute) {
                text = NotificationConstants.getLocalizedText(appContext,
                        NotificationTextKey.HourLeft);
                text = (text != null) ? text.replace("", p / (60 * minute) + "") : null;
            } else if (p < 3 * (day)) {
                text = NotificationConstants.getLocalizedText(appContext,
                        NotificationTextKey.DayLeft);
                text = (text != null) ? text.replace("", (p / (day)) + "") : null;
            } else {
                text = NotificationConstants.getLocalizedText(appContext,
                        NotificationTextKey.MoreDayLeft);
                text = (text != null) ? text.replace("", (p / (day)) + "") : null;
            }
        } else if (curSize > 0) {
            // With no speed or no total but some bytes received, the text uses the received size
            // and the total, or the default file-size text when the total is unknown.
            text = "";
            text = (text != null) ? text.replace("", FileSizeFormatter.format(curSize)) : null;
            text = (text != null && total > 0) ? text.replace("", FileSizeFormatter.format(total))
                    : ((text != null) ? text.replace("", NotificationConstants
                    .getLocalizedText(appContext,
                            NotificationTextKey.MsgFilesizeDefault)) : null);
        } else {
            // Nothing has been received and there is no estimate, so a plain downloading label is
            // shown.
            text = NotificationConstants.getLocalizedText(appContext,
                    NotificationTextKey.Downloading);
        }
        return text;
    }

    private String buildSpeedText(UcDownloadTask task) {
        String text;
        // The average speed is formatted as a size when it is positive; otherwise the speed line
        // is left blank.
        if (task.getSpeedCalculator().getAverageSpeed() > 0) {
            text = "";
            text = (text != null) ? text.replace("", FileSizeFormatter.format
                    (task.getSpeedCalculator().getAverageSpeed())) : null;
        } else {
            text = "";
        }
        return text;
    }

    private void handleNotificationAction(Intent intent) {
        if (intent != null) {
            // Missing extras give -1, which matches no button code, so such intents do nothing.
            int taskKey = intent.getIntExtra(EXTRA_TASK_KEY, -1);
            int buttonKey = intent.getIntExtra(EXTRA_CONTROL_BUTTON_KEY, -1);
            UcDownloadTask task;
            switch (buttonKey) {
                case BUTTON_RETRY:
                    task = tasks.get(taskKey);
                    if (task != null) {
                        task.start();
                    }
                    break;

                case BUTTON_INSTALL:
                case BUTTON_OPEN:
                    task = tasks.get(taskKey);
                    if (task != null) {
                        String path = task.getInfo().directory + File.separator + task.getInfo().fileName;
                        // Drops the last four characters, the length of .tmp, to reach the renamed
                        // APK: .../abc.apk.tmp becomes .../abc.apk.
                        String tempPath = path.substring(0, path.length() - 4);
                        ApkFileUtils.installApk(appContext, tempPath);
                    }
                    break;

                case BUTTON_PAUSE:
                    task = tasks.get(taskKey);
                    if (task != null) {
                        task.pause();
                    }
                    break;

                case BUTTON_RESUME:
                    task = tasks.get(taskKey);
                    if (task != null) {
                        // A resume tap on a finished task installs the APK instead of restarting
                        // the download.
                        if (task.getState() == DownloadTaskState.SUCCESS) {
                            String path = task.getInfo().directory + File.separator + task.getInfo().fileName;
                            String tempPath = path.substring(0, path.length() - 4);
                            ApkFileUtils.installApk(appContext, tempPath);
                        } else {
                            task.start();
                        }
                    }
                    break;
            }
        }
    }

    public class NotificationMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and other actions are ignored before dispatch.
            if (intent != null && NOTIFICATION_ACTION.equals(intent.getAction())) {
                handleNotificationAction(intent);
            }
        }
    }

}

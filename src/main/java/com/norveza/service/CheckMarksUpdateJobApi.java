/*
 * Schedules a background check of bookmarked books and posts a notification naming updated titles.
 * On API 23 and later the check runs as a periodic JobScheduler job with id 2; on earlier versions
 * CheckMarksUpdateService uses an alarm or is started directly. checkUpdate applies its gates in
 * order: quiet hours before 6:00, app running, then the two-hour interval. It then refreshes the
 * shelf through BookmarkCloudManager and, when the refresh code is 3, counts items of update type
 * "1" on the main thread before notifying. The two-hour window is measured from the last update
 * time stored in ConfigSp.
 */
package com.norveza.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.bravadex.android.utils.AndroidVersion;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.android.utils.NotificationChannels;
import com.norveza.common.AppPrefs;
import com.norveza.common.CommonParams;
import com.norveza.common.bookmark.BookmarkCloudManager;
import com.norveza.common.bookmark.bean.BookmarkUpdateItem;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.model.collection.ConfigSp;
import com.norveza.service.push.a.BadgeUtil;
import com.norveza.splash.SplashActivity;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.ForegroundMonitor;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheckMarksUpdateJobApi {

    /**
     * Used below API 23, where JobScheduler is not used.
     */
    private static void startAlarmService(Context context) {
        CheckMarksUpdateService.scheduleAlarm(context);
    }

    private static void scheduleJobScheduler(Context context) {
        // Follows the user's reminder setting: nothing is scheduled when reminders are off.
        if(!AppPrefs.isNotificationRemindEnabled(context)){
            return;
        }
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(), CheckMarksUpdateJobService.class.getName());
            // Job id 2 is shared with cancelJob2. The period of 7,200,000 ms is two hours, the
            // same as the window in isCheckIntervalExpired.
            JobInfo jobInfo = new JobInfo.Builder(2, componentName)
                    .setPeriodic(7200000L)
                    .build();
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling with the id of a pending job replaces that job, so repeated calls leave a
            // single job.
            jobScheduler.schedule(jobInfo);
        } catch (Throwable e) {
            // Any failure, including a null system service, is logged and swallowed, so callers
            // never see an exception.
            AppLog.error("CheckMarksUpdateJobApi", "setJobScheduler exception: " + e);
        }
    }

    public static void startJob2(Context context) {
        // Chooses the mechanism by API level; the debug log below repeats the same test.
        if (AndroidVersion.isSdkAtLeast23()) {
            scheduleJobScheduler(context);
        } else {
            startAlarmService(context);
        }
        if (AppConfig.DEBUG) {
            AppLog.info("CheckMarksUpdateJobApi", "startJob(): " + (AndroidVersion.isSdkAtLeast23()? "setJobScheduler": "setAlarmManager"));
        }
    }

    public static void cancelJob2(Context context) {
        if (AndroidVersion.isSdkAtLeast23()) {
            try {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Cancels by the same id 2 that scheduleJobScheduler uses.
                jobScheduler.cancel(2);
            } catch (Throwable e) {
                AppLog.error("CheckMarksUpdateJobApi", "setJobScheduler exception: " + e);
            }
        } else {
            CheckMarksUpdateService.cancelAlarm(context);
        }
        if (AppConfig.DEBUG) {
            AppLog.info("CheckMarksUpdateJobApi", "cancelJob(): " + (AndroidVersion.isSdkAtLeast23()? "cancelScheduler": "cancelAlarmManager"));
        }
    }

    /**
     * Returns silently at the first gate that fails: app running, reminders off, interval not
     * expired, or quiet hours. Only when every gate passes is the job scheduled or the service
     * started.
     */
    public static void startCheckIfNeeded(Context context) {
        ForegroundMonitor forgetMonitor = ForegroundMonitor.getInstance();
        boolean blocked = forgetMonitor.isBlocked();
        if (blocked) {
            return;
        }
        if(!AppPrefs.isNotificationRemindEnabled(context)){
            return;
        }

        boolean checkIntervalExpired = isCheckIntervalExpired();
        if (!checkIntervalExpired) {
            return;
        }
        boolean disturbedTime = isDisturbedTime();
        if (disturbedTime) {
            return;
        }
        if (AndroidVersion.isSdkAtLeast23()) {
            scheduleJobScheduler(context);
        } else {
            // Below API 23 the service is started now rather than waiting for its alarm.
            Intent intent = new Intent(context, CheckMarksUpdateService.class);
            context.startService(intent);
        }
    }

    // Result codes: 1 checked, 2 quiet hours, 3 app running, 4 interval not expired
    public static void checkUpdate(Context context, final ResultCallback callback) {
        // Quiet hours are tested first, so from 0:00 to 5:59 the callback receives 2 even if the
        // app is running.
        boolean disturbedTime = isDisturbedTime();
        if (disturbedTime) {
            callback.onResult(2);
            return;
        }
        ForegroundMonitor forgetMonitor = ForegroundMonitor.getInstance();
        boolean blocked = forgetMonitor.isBlocked();
        if (blocked) {
            AppLog.error("CheckMarksUpdateJobApi", "软件已经开启，不检查更新");
            callback.onResult(3);
            return;
        }
        // For example, a refresh 90 minutes earlier gives 5,400,000 ms, which is not over
        // 7,200,000, so the callback receives 4.
        boolean checkIntervalExpired = isCheckIntervalExpired();
        if (!checkIntervalExpired) {
            callback.onResult(4);
            return;
        }

        // For VIP users, CommonParams is reinitialised with the app channel and empty extras. It
        // then gets the stored account's id, session and tag, so the refresh request carries them.
        if (CommonParams.isVipUser()) {
            DbUserInfo userInfo = AccountManagerProvider.getInstance().getUserInfo();
            CommonParams.initParams(context,
                    AppConfig.getChannel(), "", "", 0L);
            CommonParams.setUserInfo(userInfo.getUserId(), userInfo.getSession(),
                    AccountUtil.getUserTag(userInfo));
        }
        AppLog.error("CheckMarksUpdateJobApi", "软件未开启，开始检查更新...");

        // Notification work is posted to the main handler, but onResult(1) is called directly from
        // onRefresh for every refresh code.
        BookmarkCloudManager.RefreshCallback refreshCallback = new BookmarkCloudManager.RefreshCallback() {
            @Override
            public void onRefresh(boolean refreshed, final int code,final List<BookmarkUpdateItem> bookmarkUpdateItems) {
                // Only code 3 can lead to a notification; other codes still report 1.
                if (code == 3) {
                    TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (bookmarkUpdateItems != null && bookmarkUpdateItems.size() > 0) {
                                int count = 0;
                                List<BookmarkUpdateItem> itemList = new ArrayList<>();
                                for (BookmarkUpdateItem bookmarkUpdateItem : bookmarkUpdateItems) {
                                    String updateType = bookmarkUpdateItem.getUpdateType();
                                    // Only items whose update type is the string "1" are counted;
                                    // for example, types "1", "0", "1" give a count of 2.
                                    if ("1".equals(updateType)) {
                                        count++;
                                        itemList.add(bookmarkUpdateItem);
                                    }
                                }
                                AppLog.error("CheckMarksUpdateJobApi", "" + count + ", 应用运行状态:" + ForegroundMonitor.getInstance().isBlocked());
                                // The running state is read again on the main thread because the
                                // app may have been opened while the refresh was in progress.
                                if (!ForegroundMonitor.getInstance().isBlocked() && count != 0) {
                                    // The count fills the format argument of the
                                    // book_update_notify string.
                                    String title = AppContextHolder.getApplication().getString(R.string.book_update_notify, count);
                                    String content = buildBookNames(itemList);
                                    showUpdateNotification(context, title, content, count);
                                }
                            }

                        }
                    });

                }
                callback.onResult(1);
            }
        };
        BookmarkCloudManager.getInstance().refreshShelf(context, refreshCallback , false);
    }

    /**
     * Appends at most five book names, then "..." if more remain. For example, seven items give
     * five names plus "...", and exactly five give no ellipsis. A null or empty list gives an
     * empty string.
     */
    private static String buildBookNames(List<BookmarkUpdateItem> items) {
        StringBuilder builder = new StringBuilder(20);

        if (items != null && items.size() > 0) {
            int count = items.size();
            for (int index = 0; index < count; index++) {
                if (index == 5) {
                    builder.append("...");
                    break;
                }
                builder.append("");
                builder.append(items.get(index).getBookName());
                builder.append("");
            }
        }
        return builder.toString();
    }

    /**
     * Uses the device's local time, where hours 0 through 5 are quiet: 5:59 is quiet and 6:00 is
     * not.
     */
    private static boolean isDisturbedTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        boolean result = hour < 6;
        if (AppConfig.DEBUG)
            AppLog.error("CheckMarksUpdateJobApi", "check is disturbed Time hour = " + hour + ", result= " + result);
        return result;
    }

    public static boolean isCheckIntervalExpired() {
        ConfigSp config = ConfigSp.getInstance();
        long lastTime = config.getLastUpdateBookMarkTime();
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - lastTime;
        // A negative interval, such as a stored time ahead of the current clock, also counts as
        // expired, so the check cannot stay blocked. An interval of exactly 7,200,000 ms does not
        // count as expired.
        boolean result = intervalTime < 0 || intervalTime > 7200000L;
        AppLog.error("CheckMarksUpdateJobApi", (result ? "" : "") + "" +
                lastTime + " curTime=" + currentTime + " intervalTime=" + intervalTime / 1000 + "");
        return result;
    }

    private static void showUpdateNotification(Context context, String title, String content, int unread) {
        // Builds a launcher intent aimed at SplashActivity. The extras push_update=open,
        // Action_Type 201 and SplashExtra_from_push are sent with the launch.
        Intent intent = new Intent();
        String name = context.getPackageName();
        ComponentName componentName = new ComponentName(name, SplashActivity.class.getName());
        intent.putExtra("push_update", "open");
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("Action_Type", 201);
        intent.putExtra("SplashExtra",
                "SplashExtra_from_push");

        // Request code 20006 with FLAG_UPDATE_CURRENT makes a later notification reuse this
        // PendingIntent and replace its extras. FLAG_IMMUTABLE is required when targeting API 31
        // and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 20006, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getDefaultChannelId());
        builder.setDefaults(Notification.DEFAULT_SOUND).setContentIntent(pendingIntent).setContentTitle(title).setContentText(content)
                 .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.notification_small_icon)
                .setAutoCancel(true);

        // Priority matters only before notification channels exist; on API 26 and later the
        // channel's importance applies.
        if (AndroidVersion.isSdkAtLeast16()) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        try {
            Notification notify = builder.build();
            // The launcher badge is set to the number of updated books.
            BadgeUtil.updateBadgeCount(notify, context.getApplicationContext(), unread);
            if (notificationManager != null) {
                // The default channel is created before notify, because on API 26 and later a
                // notification posted to a missing channel is not shown.
                NotificationChannels.createDefaultChannel(notificationManager);
                // Uses the fixed id 20006, so each new update notification replaces the previous
                // one.
                notificationManager.notify(20006, notify);
            }
        } catch (Exception e) {
            AppLog.errorTrace("CheckMarksUpdateJobApi", e);
        }

    }

    /**
     * The codes passed to onResult are listed above checkUpdate.
     */
    interface ResultCallback {
        void onResult(int code);
    }
}

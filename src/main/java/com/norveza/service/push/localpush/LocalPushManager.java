/*
 * Decides whether to raise a local reminder notification and builds it. handleLocalPush checks the
 * enabled flag, the time since the last recorded launch, that the app is in the background, and an
 * evening hour window; if all pass, showLocalPush picks the text and broadcasts the push info for
 * a receiver to display. The last launch time is read from LocalPushStore and written by
 * recordLaunchTime. scheduleNewUserPush independently sets a one-day alarm that starts
 * NewUserLocalPushService, and only when the first-install flag is set.
 */
package com.norveza.service.push.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.norveza.common.AppPrefs;
import com.norveza.localpush.NewUserLocalPushService;
import com.norveza.localpush.bean.NewUserLocalPushRule;

import com.norveza.controller.push.R;
import com.norveza.service.push.AgooPushInfo;
import com.norveza.service.push.PushConfig;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.ForegroundMonitor;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalPushManager {

    private static final boolean DEBUG = PushConfig.DEBUG;

    /**
     * 处理本地通知
     * 逻辑：上次启动距离本次启动超过~天，本次时间为18点～20点之间
     */
    public static void handleLocalPush(Context context) {
        boolean enabled = LocalPushStore.isLocalPushEnabled();
        if (DEBUG) {
            AppLog.i("PushAgent", "LocalPushManager.handleLocalPush()  begin =====");
            AppLog.i("PushAgent", "    local push enabled = " + enabled);
            AppLog.i("PushAgent", "    context = " + context);
        }
        // A null context or a disabled flag ends the call before any check; the flag defaults to
        // enabled in LocalPushStore.
        if (context == null || !enabled) {
            if (DEBUG) {
                AppLog.i("PushAgent", "LocalPushManager.handleLocalPush()  end =====");
            }
            return;
        }
        // This stays false unless all three checks pass, in order: interval, background, window.
        // For example, a last launch 6 days ago with the 5-day default, app in the background, at
        // 19:30 shows the push; the same at 21:05 does not.
        boolean showLocalPush = false;

        // 最后启动时间间隔是否大于设定时间
        if (isLaunchIntervalExceeded()) {
            if (DEBUG) {
                AppLog.i("PushAgent", "    launch time interval is bigger than specified value");
            }
            // app是否前台状态
            boolean foreground = isAppForeground();
            if (DEBUG) {
                AppLog.i("PushAgent", "    app is foreground = " + foreground);
            }
            // 如果app在后台,且在18点～21点之间
            if(!foreground) {
                showLocalPush = isInEveningWindow();
            }
        }
        if (showLocalPush) {
            showLocalPush(context);
        }
        if (DEBUG) {
            AppLog.i("PushAgent", "    showLocalPush = " + showLocalPush);
            AppLog.i("PushAgent", "LocalPushManager.handleLocalPush()  end =====");
        }
    }

    /**
     * 新用户本地推送：安装后的首次启动定一个闹钟，一天后由 NewUserLocalPushService 按规则展示本地推送
     */
    public static void scheduleNewUserPush() {
        // Only runs when the first-install flag is set; on any other start nothing is scheduled.
        if (!AppPrefs.isFirstInstall) {
            return;
        }
        Context context = AppContextHolder.getApplication();
        Bundle bundle = new Bundle();
        // The "day1" rule travels inside a Bundle stored under PUSH_BUNDLE_EXTRA, which the
        // service reads back.
        bundle.putSerializable(NewUserLocalPushService.PUSH_RULE_EXTRA, new NewUserLocalPushRule("day1"));
        Intent intent = new Intent(context, NewUserLocalPushService.class);
        intent.putExtra(NewUserLocalPushService.PUSH_BUNDLE_EXTRA, bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
        // extras, so calling again does not create a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot and does not wake the device. 24*60*60*1000L is
        // 86,400,000 ms, one day.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 24 * 60 * 60 * 1000L, pendingIntent);
    }

    /**
     * 记录（保存）启动时间
     */
    public static void recordLaunchTime() {
        // Stores the current wall-clock time, which isLaunchIntervalExceeded later subtracts from
        // now.
        LocalPushStore.saveLastLaunchTime();
    }

    /**
     * 展示push
     */
    public static void showLocalPush(Context context) {
        if (context == null) {
            if (DEBUG) {
                AppLog.e("PushAgent", "    notifyLocalPush(), context = NULL");
            }
            return;
        }
        // 获取保存的文案（根据配置）
        LocalPushStore.LocalPushText localPushText = LocalPushStore.getSavedPushText();
        // 获取预置默认文案
        if (localPushText == null) {
            localPushText = LocalPushStore.getPresetPushText();
        }
        String ticker = localPushText == null ? "" : localPushText.getTicker();
        String title = localPushText == null ? "" : localPushText.getTitle();
        String text = localPushText == null ? "" : localPushText.getText();
        AgooPushInfo pushInfo = new AgooPushInfo();
        if (TextUtils.isEmpty(ticker)) {
            ticker = getStringRes(context, R.string.local_push_notification_ticker);
        }
        if (TextUtils.isEmpty(text)) {
            text = getStringRes(context, R.string.local_push_notification_text);
        }
        if (TextUtils.isEmpty(title)) {
            title = getStringRes(context, R.string.local_push_notification_title);
        }
        if (DEBUG) {
            AppLog.i("PushAgent", "    notifyLocalPush(), ticker = " + ticker + ", title = "
                    + title + ", text = "+ text);
        }
        // Type 15 marks the push as local: PushUtils skips its statistics report and records a
        // launch time when it is shown.
        pushInfo.setMessageId("");
        pushInfo.setText(text);
        pushInfo.setTicker(ticker);
        pushInfo.setTitle(title);
        pushInfo.setType(15);
        pushInfo.setSound(1);
        // 设置非强制通知
        pushInfo.setForce(0);
        // 点击后跳转到书架tab
        pushInfo.setTarget(getTarget());
        // Display is handed off through this broadcast action and extra; whichever receiver
        // handles it shows the notification.
        Intent intent = new Intent();
        intent.setAction("com.norveza.controller.lite.push.receiver");
        intent.putExtra("extra_push_message_info", pushInfo);
        context.sendBroadcast(intent);
    }

    private static String getTarget() {
        // Builds
        // {"pageName":"mainActivity","params":{"com.norveza.intent.extra.TAB_NAME":"tag_bookshelf"}},
        // or returns null if building fails.
        String target = null;
        // On a JSONException the target stays null, so the push is sent without a target.
        try {
            JSONObject rootTarget = new JSONObject();
            JSONObject tmpTarget = new JSONObject();
            tmpTarget.put("com.norveza.intent.extra.TAB_NAME", "tag_bookshelf");
            rootTarget.put("pageName", "mainActivity");
            rootTarget.put("params", tmpTarget);
            target = rootTarget.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return target;
    }

    /**
     * 检查启动时间间隔是否超过设定值
     */
    private static boolean isLaunchIntervalExceeded() {
        long currentTime = System.currentTimeMillis();
        long lastLaunchTime = LocalPushStore.getLastLaunchTime();
        long localPushInterval = LocalPushStore.getPushInterval();
        boolean result = false;
        // An interval of 0 or less disables the push. A last launch time of 0 (never recorded)
        // makes the difference equal to the current time, which passes any positive interval such
        // as the 5-day default.
        if (localPushInterval > 0) {
            // 超过设定时间间隔，显示通知
            if ((currentTime - lastLaunchTime) >= localPushInterval) {
                result = true;
            }
        }
        if (DEBUG) {
            AppLog.i("PushAgent", "    local push interval = " + localPushInterval
                    + ", currentTime - lastLaunchTime: " + (currentTime - lastLaunchTime)
                    + ", lastLaunchTime = " + lastLaunchTime
                    + ", currentTime = " + currentTime);
        }
        return result;
    }

    /**
     * app是否处于前台
     */
    private static boolean isAppForeground() {
        return ForegroundMonitor.getInstance().isForeground();
    }

    /**
     * 获取当前时间是不是在18:00~21:00之间
     */
    private static boolean isInEveningWindow() {
        // Uses the device's default time zone. Hours 18, 19 and 20 pass, so 21:00 is already
        // outside the window.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        boolean result = hour >= 18 && hour < 21;
        if (DEBUG) {
            AppLog.i("PushAgent", "    current time is " + hour + ", is in [18:00~21:00] = " + result);
        }
        return result;
    }

    private static String getStringRes(Context context, int resId) {
        return context.getString(resId);
    }

}

/*
 * Limits operational notifications to a per-day count, decides which push types may be shown, and
 * sends push events to analytics. canShowPushBar and recordPushShown share the date and shown
 * count stored through PushNotifyConfig: the first reads them, the second increments them.
 * showNotification passes display to NotificationHelper along with a callback that records the
 * show and reports it, in that order.
 */
package com.norveza.service.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.bravadex.android.utils.DateFormatUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.log.WaStatistics;
import com.norveza.service.push.localpush.LocalPushManager;
import com.norveza.support.global.AppLog;

import java.util.Map;
import java.util.Random;

public class PushUtils {

    private static final boolean DEBUG = PushConfig.DEBUG;

    /**
     * 获取一个随机数
     */
    static int nextRandomInt() {
        // A new Random seeded from System.nanoTime() is built on every call, so each call returns
        // the first value of a fresh sequence. The result can be any int, including negatives.
        Random random = new Random(System.nanoTime());
        return random.nextInt();
    }

    /**
     * 是否能展示运营push
     * 一天最多展示maxNum次
     *
     * @return false 不展示; true 展示
     */
    static boolean canShowPushBar() {
        // lastDate and the shown count are the values recordPushShown last saved. Today's date
        // uses the same FORMAT_5 format, so the two strings are equal only within the same
        // formatted day.
        final String lastDate = PushNotifyConfig.getOpPushDate();
        // 当前日期
        final String date = DateFormatUtils
                .formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_5);
        final int limit = PushNotifyConfig.getDayMaxPush();
        // 当前已展示次数
        int times = PushNotifyConfig.getOpPushShowedTimes();
        if (DEBUG) {
            AppLog.i("PushAgent", "    TaobaoPushUtils lastDate = " + lastDate + ", times = "
                    + times + ", date = " + date + ", limit = " + limit);
        }
        boolean isShow = false;
        // A date mismatch, including a null stored date, resets the stored count to 0 and allows
        // the show whatever the limit is. For example, with limit 3 and yesterday's count at 3,
        // the first show today returns true. On the same day, times < limit applies: with limit 3,
        // counts 0, 1 and 2 pass and 3 blocks.
        if(!date.equals(lastDate)) {
            // 如果是新的一天 次数清零 并更新当前的日期到本地（方便跟后面的时间比较）
            PushNotifyConfig.saveOpPushState(date, 0);
            isShow = true;
        }else {
            isShow = times < limit;
        }
        if (DEBUG) {
            AppLog.i("PushAgent", "    TaobaoPushUtils " + " [防骚扰]可否通知栏提示：" + isShow
                    + ", limit = " + limit + ", today has been shown times = " + times);
        }
        return isShow;
    }

    /**
     * 记录通知栏展示
     */
    static void recordPushShown() {
        final String date = DateFormatUtils
                .formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_5);
        // Saves today's date together with the stored count plus one, so it pairs with
        // canShowPushBar. For example, a stored 2 becomes 3, and with limit 3 further shows that
        // day are then blocked.
        int times = PushNotifyConfig.getOpPushShowedTimes();
        final int shownTimes = times + 1;
        // 记录
        PushNotifyConfig.saveOpPushState(date, shownTimes);

        if (DEBUG) {
            AppLog.d("PushAgent", "    TaobaoPushUtils [防骚扰]当天已显示通知次数：" + shownTimes);
        }
    }

    static void onPushArrived(AgooPushInfo pushInfo) {

    }

    static void onPushDismissed(AgooPushInfo pushInfo) {

    }

    static void onPushIgnored(AgooPushInfo pushInfo) {

    }

    /**
     * 点击或清除push
     *
     * @param clicked 点击或忽略
     */
    static void reportPushClick(AgooPushInfo pushInfo, boolean clicked) {
        // A null push info sends no event.
        if (pushInfo == null) {
            return;
        }
        // One event is sent per click or clear, with action "click" when clicked is true and
        // "clear" otherwise. content goes through String.valueOf, so a null text is sent as
        // "null".
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_virtual_push")
                .setSpmCnt(TrackerIds.SPM_13011449)
                .setActionId("push_click")
                .putParam("action", clicked ? "click" : "clear")
                .putParam("push_source", pushInfo.getFrom())
                .putParam("push_type", "push")
                .putParam("qt", pushInfo.getQt())
                .putParam("rid", pushInfo.getRid())
                .putParam("task_id", pushInfo.getTaskId())
                .putParam("extra_info", pushInfo.getExtraInfo())
                .putParam("content", String.valueOf(pushInfo.getText()));
        TrackerManager.getInstance().track(event);
    }

    /**
     * 统计push相关事件
     */
    private static void reportPush(AgooPushInfo pushInfo) {
        // A null push info sends no statistics.
        if (pushInfo != null) {
            final Map<String, String> map = new ArrayMap<>();
            map.put("type", String.valueOf(pushInfo.getType()));
            map.put("msgId", String.valueOf(pushInfo.getMessageId()));
            // qt and rid are added only as a pair, when both are non-empty.
            if (!TextUtils.isEmpty(pushInfo.getQt()) && !TextUtils.isEmpty(pushInfo.getRid())) {
                map.put("qt", pushInfo.getQt());
                map.put("rid", pushInfo.getRid());
            }
            // Type 15 is the type LocalPushManager.showLocalPush sets, so pushes built there are
            // not sent to this statistic.
            if (pushInfo.getType() != 15) {
                WaStatistics.reportClick("wa_push_message", "p_r_m2", map);
            }
        }
    }

    /**
     * 是否允许展示该类型的消息
     *
     * @param pushType {@link com.norveza.service.push.PushConstants}
     */
    public static boolean isPushTypeAllowed(int pushType) {
        // 青少年模式下不允许展示
        boolean youthMode = SharedPrefsUtils.getBoolean2("config", "key_youth_mode", false);
        // Youth mode, read from the "config" prefs with default false, blocks every push type
        // before the list is checked.
        if (youthMode) {
            return false;
        }

        // 配置的通知支持的展现类型
        final int[] pushTypes = PushConstants.pushTypes;
        // Linear scan of PushConstants.pushTypes: a type missing from the list, or an empty list,
        // gives false.
        for (int type : pushTypes) {
            if (type == pushType) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否允许推送（开关是否允许）
     */
    public static boolean isPushEnabled(Context context) {

        // context is not used; the answer comes only from PushCallbackHolder.isPushAllowed().
        return PushCallbackHolder.isPushAllowed();

    }

    /**
     * 展示通知
     */
    public static void showNotification(Context context, final AgooPushInfo pushInfo, int style) {
        // The Runnable holds the post-display steps; whether and when it runs is decided by
        // NotificationHelper.
        NotificationHelper.showNotification(context, pushInfo, style, new Runnable() {
            @Override
            public void run() {

                if (DEBUG) {

                    AppLog.d("PushAgent", "    show the notification.");

                }

                // For type 15 this saves the current time as the last launch time. That restarts
                // the interval LocalPushManager measures, so another local push needs a full
                // interval to pass.
                if (pushInfo.getType() == 15) {

                    // 如果是本地推送，记录启动app的时间
                    LocalPushManager.recordLaunchTime();

                }

                // The count is saved before the report, so the daily limit is updated even if
                // reporting sends nothing, as happens for type 15.
                PushUtils.recordPushShown();

                PushUtils.reportPush(pushInfo);

            }
        });

    }

}

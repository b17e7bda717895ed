/*
 * Shows two switches, for book-update and activity push notifications, and applies each toggle at
 * once through accept, which stores the preference, starts or cancels the update-check job where
 * relevant, and records a tracking event. Separately, the activity samples PushUtils.isPushEnabled
 * in onResume and again in onPause. If the value changed while the screen was visible,
 * checkThirdPushSwitch registers or unregisters system push. resumeAllClosed is the only state
 * shared between those two lifecycle callbacks.
 */
package com.norveza.preference;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.common.AppPrefs;
import com.norveza.controller.main.R;
import com.norveza.service.CheckMarksUpdateJobApi;
import com.norveza.service.push.PushAgent;
import com.norveza.service.push.PushUtils;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.List;

// 推送设置
public class PushSettingActivity extends PreferenceActivity implements Preference.ValueGuard,
        Preference.InterceptListener{

    /**
     * Holds the isPushEnabled result from the most recent onResume; onPause compares against it,
     * so its value only matters between a resume and the following pause.
     */
    private boolean resumeAllClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_setting_push));
    }

    @Override
    protected List<Preference> buildPreferenceItems() {
        // Each switch's initial checked state is read from the stored preferences, so the UI
        // matches what accept last wrote.
        Context appContext = getApplicationContext();
        List<Preference> items = new ArrayList<>();
        // 更新通知
        items.add(new SwitchPreference(this, KEY_BOOK_UPDATE_PUSH)
                .setChecked(AppPrefs.isNotificationRemindEnabled(appContext))
                .setValueGuard(this)
                .setArrowVisible(false)
                .setTitle(getString(R.string.setting_push_book_update))
                .setDividerVisible(true)
        );
        // 运营活动
        items.add(new SwitchPreference(this, KEY_ACTIVITIES_PUSH)
                .setChecked(AppPrefs.isActionRemindEnabled(appContext))
                .setValueGuard(this)
                .setArrowVisible(false)
                .setTitle(getString(R.string.setting_push_activities))
                .setDividerVisible(true)
                .setFirstDividerVisible(false)
        );
        return items;
    }

    /**
     * Declared after buildPreferenceItems; as static final constants, their position does not
     * affect their use in the switch cases of accept.
     */
    private static final String KEY_BOOK_UPDATE_PUSH = "item_book_update";
    private static final String KEY_ACTIVITIES_PUSH = "item_activities";
    private static final String KEY_BOOK_UNREAD_MESSAGE_PUSH = "item_unread_message";

    @Override
    public boolean accept(Preference item, Object newValue) {
        // newValue is unboxed as a Boolean: a non-Boolean value throws ClassCastException and null
        // throws NullPointerException.
        boolean value = (boolean) newValue;
        // A switch on a String compares with equals and throws NullPointerException if getKey()
        // returns null; unknown keys reach default and still return true.
        switch (item.getKey()) {
            case KEY_BOOK_UPDATE_PUSH:
                if (value) {
                    // Enabling book-update reminders both stores the flag and starts the
                    // background update-check job; disabling stores the flag and cancels that job,
                    // so the flag and the job stay in step.
                    AppPrefs.enableNotificationRemind(getApplicationContext());
                    CheckMarksUpdateJobApi.startJob2(getApplicationContext());
                } else {
                    AppPrefs.disableNotificationRemind(getApplicationContext());
                    CheckMarksUpdateJobApi.cancelJob2(this);
                }
                // 书籍更新提醒
                TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
                event.setPageId("page_personal_setting_push")
                        .setSpmCnt(TrackerIds.SPM_PERSONAL_SETTING_PUSH)
                        .setActionId("setting_book_update").setSwitch(value);
                TrackerManager.getInstance().track(event);
                break;
            case KEY_ACTIVITIES_PUSH:
                if (value) {
                    AppPrefs.enableActivityPush();
                } else {
                    AppPrefs.disableActivityPush();
                }
                // 运营活动
                TrackerManager.CtrlEvent event1 = new TrackerManager.CtrlEvent();
                event1.setPageId("page_personal_setting_push")
                        .setSpmCnt(TrackerIds.SPM_PERSONAL_SETTING_PUSH)
                        .setActionId("setting_act_notice").setSwitch(value);
                TrackerManager.getInstance().track(event1);
                break;
            case KEY_BOOK_UNREAD_MESSAGE_PUSH:
                AppPrefs.setUnreadMessageRemind(value);
                // 未读消息提醒
                TrackerManager.CtrlEvent event2 = new TrackerManager.CtrlEvent();
                event2.setPageId("page_personal_setting_push")
                        .setSpmCnt(TrackerIds.SPM_PERSONAL_SETTING_PUSH)
                        .setActionId("setting_nonread_notice").setSwitch(value);
                TrackerManager.getInstance().track(event2);
                break;

            default:
                break;
        }
        // Returns true for every key, including unknown ones.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baseline taken on each resume; checkThirdPushSwitch makes the same call on pause and
        // compares the two.
        resumeAllClosed = PushUtils.isPushEnabled(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so a change to the push state made while this screen was in front
        // is acted on when the user leaves it.
        checkThirdPushSwitch();
    }

    /**
     * 检查第三方推送开关是否发生变化
     */
    private void checkThirdPushSwitch() {
        Context appContext = getApplicationContext();
        boolean currentIsAllClosed = PushUtils.isPushEnabled(appContext);
        if (AppConfig.DEBUG) {
            AppLog.debug("PushAgent", "checkThirdPushSwitch: resumeAllClosed: " + resumeAllClosed + ", " +
                    "currentIsAllClosed: " + currentIsAllClosed);
        }
        // XOR is true only when the two samples differ: resume false and pause true calls
        // unregisterSystemPush2, resume true and pause false calls registerSystemPush2, and equal
        // samples do nothing.
        if (resumeAllClosed ^ currentIsAllClosed) {
            if (currentIsAllClosed) {
                PushAgent.unregisterSystemPush2(appContext);
            } else {
                PushAgent.registerSystemPush2(appContext);
            }
        }
    }

    @Override
    public Pair<String, String> getPageUTParams() {
        return new Pair<>("page_personal_setting_push", TrackerIds.SPM_PERSONAL_SETTING_PUSH);
    }

    @Override
    public boolean intercept(Preference item) {
        return true;
    }

}

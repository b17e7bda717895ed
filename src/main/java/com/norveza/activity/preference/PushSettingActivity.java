/*
 * Settings screen with push switches for book updates, activities and, when the message center is
 * enabled, unread messages. onPreferenceChanged stores each switch in CommonSettings, starts or
 * stops BookUpdateService for book updates, and sends a statistics event with the new state.
 * onResume records whether every push was off. onPause compares that with the state at that
 * moment, so the third-party push channel is turned off or on only when the all-off state changed
 * during the visit.
 */
package com.norveza.activity.preference;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.norveza.android.AppConfig;
import com.norveza.base.log.util.Logger;
import com.norveza.common.CommonSettings;
import com.norveza.controller.main.R;
import com.norveza.msgcenter.MessageCenterConfig;
import com.norveza.stat.PageUtConstants;
import com.norveza.stat.StatisticsManager;
import com.norveza.service.BookUpdateService;
import com.norveza.service.push.PushAgentSwitch;
import com.norveza.service.push.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置推送Activity
 */
public class PushSettingActivity extends PreferenceActivity
        implements PreferenceItem.ChangeListener,
        PreferenceItem.ClickListener {

    private final static String KEY_BOOK_UPDATE = "item_book_update";
    private final static String KEY_ACTIVITIES = "item_activities";
    private final static String KEY_UNREAD_MESSAGE = "item_unread_message";

    /**
     * Snapshot of PushManager.isAllPushClosed taken at the latest onResume; checkThirdPushSwitch
     * reads it in onPause.
     */
    private boolean allPushClosedOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_setting_push));
    }

    @Override
    protected List<PreferenceItem> createPreferenceItems() {
        Context context = getApplicationContext();
        List<PreferenceItem> preferenceItems = new ArrayList<PreferenceItem>();
        preferenceItems.add(new SwitchPreferenceItem(this, KEY_BOOK_UPDATE)
                .setChecked(CommonSettings.isBookUpdatePushEnabled(context))
                .setChangeListener((PreferenceItem.ChangeListener) this).setShowArrow(false).
                        setTitle(getString(R.string.setting_push_book_update)).
                        setEnabled(true));
        // The activities row hides its divider.
        preferenceItems.add(new SwitchPreferenceItem(this, KEY_ACTIVITIES)
                .setChecked(CommonSettings.isActivityPushEnabled(context))
                .setChangeListener((PreferenceItem.ChangeListener) this).setShowArrow(false).
                        setTitle(getString(R.string.setting_push_activities)).
                        setEnabled(true).setShowDivider(false));
        // The unread-message row is added only when the message center is enabled, so the list has
        // two or three rows.
        if (MessageCenterConfig.isEnabled()) {
            preferenceItems.add(new SwitchPreferenceItem(this, KEY_UNREAD_MESSAGE)
                    .setChecked(CommonSettings.isUnreadMessagePushEnabled())
                    .setChangeListener((PreferenceItem.ChangeListener) this).setShowArrow(false).
                            setTitle(getString(R.string.setting_push_unread_message)).
                            setEnabled(true));
        }
        return preferenceItems;
    }

    @Override
    public boolean onPreferenceChanged(PreferenceItem sender, Object newValue) {
        // newValue must be a Boolean: the cast unboxes it, and a null would throw
        // NullPointerException.
        boolean checked = (boolean)newValue;
        switch (sender.getKey()) {
            case KEY_BOOK_UPDATE:
                // Book update pushes also depend on the background service, so it is started or
                // stopped along with the stored setting.
                if (checked) {
                    CommonSettings.enableBookUpdatePush(getApplicationContext());
                    BookUpdateService.start(getApplicationContext());
                } else {
                    CommonSettings.disableBookUpdatePush(getApplicationContext());
                    BookUpdateService.stop(this);
                }
                // Each case sends the same page and SPM, with its own control name and the new
                // switch state.
                StatisticsManager.StatBuilder bookUpdateBuilder = new StatisticsManager.StatBuilder();
                bookUpdateBuilder.setPage("page_personal_setting_push").setSpm(
                        PageUtConstants.SPM_AB).setControlName("setting_book_update").setSwitchState(checked);
                StatisticsManager.getInstance().send(bookUpdateBuilder);
                break;
            case KEY_ACTIVITIES:
                if (checked) {
                    CommonSettings.enableActivityPush();
                } else {
                    CommonSettings.disableActivityPush();
                }
                StatisticsManager.StatBuilder activityBuilder = new StatisticsManager.StatBuilder();
                activityBuilder.setPage("page_personal_setting_push").setSpm(
                        PageUtConstants.SPM_AB).setControlName("setting_act_notice").setSwitchState(checked);
                StatisticsManager.getInstance().send(activityBuilder);
                break;
            case KEY_UNREAD_MESSAGE:
                CommonSettings.setUnreadMessagePushEnabled(checked);
                StatisticsManager.StatBuilder messageBuilder = new StatisticsManager.StatBuilder();
                messageBuilder.setPage("page_personal_setting_push").setSpm(
                        PageUtConstants.SPM_AB).setControlName("setting_nonread_notice").setSwitchState(checked);
                StatisticsManager.getInstance().send(messageBuilder);
                break;
        }
        // Keys that match no case fall through and still return true.
        return true;
    }

    /**
     * Returning true keeps the base class from calling performClick when a row is tapped.
     */
    @Override
    public boolean interceptItemClick(PreferenceItem preferenceItem) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        allPushClosedOnResume = PushManager.isAllPushClosed(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        checkThirdPushSwitch();
    }

    private void checkThirdPushSwitch(){
        Context context = getApplicationContext();
        boolean currentIsAllClosed = PushManager.isAllPushClosed(context);
        if (AppConfig.DEBUG) {
            Logger.d("PushAgent", "checkThirdPushSwitch: " +
                    "resumeAllClosed: " + allPushClosedOnResume +
                    ", currentIsAllClosed: " + currentIsAllClosed);
        }
        // XOR is true only when the all-closed state differs from the resume snapshot. If it was
        // false at resume and is true now, third-party push is disabled. If it was true and is now
        // false, it is enabled. No change makes no call.
        if (allPushClosedOnResume ^ currentIsAllClosed) {
            if (currentIsAllClosed) {
                PushAgentSwitch.disableThirdPush(context);
            }else{
                PushAgentSwitch.enableThirdPush(context);
            }
        }
    }

    @Override
    public Pair<String, String> getPageUTParams() {
            return new Pair<String, String>("page_personal_setting_push",
                    PageUtConstants.SPM_AB);
    }
}

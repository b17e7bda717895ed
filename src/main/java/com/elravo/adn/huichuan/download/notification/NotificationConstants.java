/*
 * Holds the broadcast action, intent extra keys and code values shared by the notification's
 * PendingIntents and its receiver, plus the string resource names for notification text.
 * getLocalizedText resolves a NotificationTextKey to a resource id by name through ResUtil, then
 * reads that string from the context's resources.
 */
package com.elravo.adn.huichuan.download.notification;

import android.content.Context;
import android.content.res.Resources;

import com.elravo.sdk.util.ResUtil;

public class NotificationConstants {

    //通知用的action
    public static final String NOTIFICATION_ACTION = "com.ucmobile.download.notification.broadcast";

    /**
     * Holds one of the BUTTON_ codes. handleNotificationAction switches on it, so the codes must
     * stay distinct.
     */
    public static final String EXTRA_CONTROL_BUTTON_KEY = "download_notification_controlbutton_key_id";

    /**
     * Carries the task id that the notification manager uses as its SparseArray key and
     * notification id.
     */
    public static final String EXTRA_TASK_KEY = "download_notification_task_key_id";

    public static final String EXTRA_UC_INTENT_ID = "uc_intent_id";

    public static final int UC_INTENT_ID_VALUE = 1;

    public static final int BUTTON_RESUME = 1033;

    public static final int BUTTON_INSTALL = 1032;

    public static final int BUTTON_RETRY = 1002;

    public static final int BUTTON_PAUSE = 1003;

    public static final int BUTTON_OPEN = 1034;

    /**
     * Holds one of the TYPE_ codes, chosen by task state when the notification is built.
     */
    public static final String EXTRA_TYPE_KEY = "download_notification_type";

    public static final int TYPE_DOWNLOADING = 0;

    public static final int TYPE_SUCCESS = 1;

    public static final int TYPE_FAILED = 2;

    /**
     * Each key names a string resource looked up by name at runtime, so renaming a resource
     * without updating its name here breaks the lookup.
     */
    public enum NotificationTextKey {
        Downloading("adn_downloading"),
        SecondLeft("adn_download_n_seconds_left"),
        MinuteLeft("adn_download_n_minutes_left"),
        HourLeft("adn_download_n_hours_left"),
        DayLeft("adn_download_n_days_left"),
        MoreDayLeft("adn_download_more_n_days_left"),
        Success("adn_download_success"),
        Fail("adn_download_fail"),
        Pause("adn_download_paused"),
        ConnectingTimes("adn_download_connecting_n_times"),
        FailWithRetryTimes("adn_download_fail_with_n_times_retry"),
        NoConnectTrying("adn_no_connecting_trying"),
        ResumeDownload("adn_resume_download"),
        MsgFilesizeDefault("adn_download_mgmt_dlg_msg_filesize_default"),
        StatusRetrying("adn_downloaded_status_retrying"),
        StatusWaitingProxy("adn_downloaded_status_waiting_proxy");

        private String resourceName;

        NotificationTextKey(String name) {
            this.resourceName = name;
        }

        public String getResourceName() {
            return this.resourceName;
        }
    }

    public static String getLocalizedText(Context mcontext, NotificationTextKey textkey) {
        int resourceID = ResUtil.getStringId(mcontext, textkey.getResourceName());
        Resources resources = mcontext.getResources();
        // If the id does not name a string, Resources.getString throws
        // Resources.NotFoundException.
        return resources.getString(resourceID);
    }
}

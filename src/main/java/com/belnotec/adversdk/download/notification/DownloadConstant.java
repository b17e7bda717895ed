/*
 * Maps each notification message kind to its Android string resource id, so a caller picks a
 * message by enum constant and resolves the text with Context.getString on getValue(). The manager
 * below uses Success, Fail and Pause this way, while its time-left and size texts read the same
 * resources directly.
 */
package com.belnotec.adversdk.download.notification;

import com.belnotec.base.R;

public class DownloadConstant {

    public enum RemoteStr {
        Downloading(R.string.downloading),
        SecondLeft(R.string.download_n_seconds_left),
        MinuteLeft(R.string.download_n_minutes_left),
        HourLeft(R.string.download_n_hours_left),
        DayLeft(R.string.download_n_days_left),
        MoreDayLeft(R.string.download_more_n_days_left),
        Success(R.string.download_success),
        Fail(R.string.download_fail),
        Pause(R.string.download_paused),
        ConnectingTimes(R.string.download_connecting_n_times),
        FailWithRetryTimes(R.string.download_fail_with_n_times_retry),
        NoConnectTrying(R.string.no_connecting_trying),
        ResumeDownload(R.string.resume_download),
        MsgFilesizeDefault(R.string.download_mgmt_dlg_msg_filesize_default),
        StatusRetrying(R.string.downloaded_status_retrying),
        StatusWaitingProxy(R.string.downloaded_status_waiting_proxy);

        /**
         * Resource id fixed when the constant is created; it comes from the base module's
         * generated R class.
         */
        private int mValue;

        RemoteStr(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}

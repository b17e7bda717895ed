/*
 * Wraps a RemoteViews for the download notification layout, with setters that address its view
 * ids. Each setter only records an action, which the system applies when it draws the
 * notification. Text colors and title size come from NotificationTextStyle, so the custom layout
 * follows the platform's notification text. The progress methods work in order: updateProgressBars
 * sets the three bars, then showPausedProgress, showSuccessProgress or showFailedProgress adjusts
 * them.
 */
package com.belnotec.adversdk.download.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.belnotec.base.R;

public class DownloadRemoteView extends RemoteViews {

    /**
     * Used only to fetch NotificationTextStyle; the RemoteViews itself holds just the package name
     * and layout.
     */
    private Context mContext;


    public DownloadRemoteView(Context context, String pkgName) {
        super(pkgName, R.layout.download_service_notification_bar);
        mContext = context;

    }

    public void setIconResource(int resId) {
        setImageViewResource(R.id.download_type_icon, resId);
    }

    /**
     * Calls ImageView.setMaxWidth by reflection when the view is drawn; the value is in pixels, as
     * computed by applyIconSize.
     */
    public void setMaxIconWidth(int width) {
        setInt(R.id.download_service_iv, "setMaxWidth", width);
    }

    public void setMaxIconHeight(int height) {
        setInt(R.id.download_service_iv, "setMaxHeight", height);
    }


    public void setTitleText(String title) {
        setTextViewText(R.id.download_service_title, title);
        setTextColor(R.id.download_service_title, NotificationTextStyle.getInstance(mContext).getTitleColor());
        // The size is in sp, since TextView.setTextSize(float) takes sp and NotificationTextStyle
        // divides the pixel size by scaledDensity.
        setFloat(R.id.download_service_title, "setTextSize", NotificationTextStyle.getInstance(mContext).getTitleTextSize());
    }

    public void setInfoText(String info) {
        setTextViewText(R.id.download_service_info, info);
        setTextColor(R.id.download_service_info, NotificationTextStyle.getInstance(mContext).getTextColor());
    }


    public void setSpeedText(String speedText) {
        setTextViewText(R.id.download_service_speed, speedText);
        setTextColor(R.id.download_service_speed, NotificationTextStyle.getInstance(mContext).getTextColor());
    }


    public void setControlButtonVisible(boolean visible) {
        if (visible) {
            setViewVisibility(R.id.download_control_btn, View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE lets the rest of the row take the button's space.
            setViewVisibility(R.id.download_control_btn, View.GONE);
        }
    }

    public void setControlButtonPaused(boolean paused) {
        if (paused) {
            setInt(R.id.download_control_btn, "setBackgroundResource",
                    R.drawable.download_control_btn_paused_bg);
        } else {

            setInt(R.id.download_control_btn, "setBackgroundResource", R.drawable.download_control_btn_downloading_bg);
        }
    }

    public void setControlClickIntent(PendingIntent pendingIntent) {
        setOnClickPendingIntent(R.id.download_control_btn, pendingIntent);
    }


    /**
     * Shows the running progress bar; all bars become indeterminate when the total size is unknown.
     *
     * @param totalSize
     * @param curSize
     * @param curProgress
     * @param curSecondaryProgress
     */
    public void updateProgressBars(long totalSize, long curSize,
                                   int curProgress, long curSecondaryProgress,
                                   int curSecondaryProgressProgress) {
        // Each call starts from a known layout with only the running bar visible, so the show
        // methods can switch from there.
        setViewVisibility(R.id.download_service_pb, View.GONE);
        setViewVisibility(R.id.download_service_pb_running_for_intl,
                View.VISIBLE);
        setViewVisibility(R.id.download_service_pb_paused_for_intl, View.GONE);
        if (totalSize > 0) {

            // The running and paused bars get the same values, so swapping their visibility in
            // showPausedProgress keeps the shown progress.
            setProgressBar(R.id.download_service_pb_running_for_intl, 1000,
                    curProgress, false);
            setInt(R.id.download_service_pb_running_for_intl,
                    "setSecondaryProgress",
                    curSecondaryProgressProgress);

            setProgressBar(R.id.download_service_pb_paused_for_intl, 1000,
                    curProgress, false);
            setInt(R.id.download_service_pb_paused_for_intl,
                    "setSecondaryProgress",
                    curSecondaryProgressProgress);

        } else {
            // total size is unknown, show indefinite progress bar
            setProgressBar(R.id.download_service_pb, 1000,
                    -1, true);
            setProgressBar(R.id.download_service_pb_running_for_intl, 1000,
                    -1, true);
            setProgressBar(R.id.download_service_pb_paused_for_intl, 1000,
                    -1, true);

        }
    }

    /**
     * Show paused progress when the task is paused.
     */
    public void showPausedProgress() {
        // Swaps the running bar for the paused bar, which updateProgressBars has filled with the
        // same values.
        setViewVisibility(R.id.download_service_pb_running_for_intl,
                View.GONE);
        // we show paused progress bar
        setViewVisibility(R.id.download_service_pb_paused_for_intl,
                View.VISIBLE);

    }

    /**
     * Task is completed, show success progress.
     */
    public void showSuccessProgress() {
        // The paused bar and the plain bar are already hidden by updateProgressBars, so after this
        // call no bar shows.
        setViewVisibility(R.id.download_service_pb_running_for_intl,
                View.GONE);
    }

    /**
     * Task is failed to finish, show failed progress.
     */
    public void showFailedProgress() {
        // Resets to an empty determinate bar; the running bar stays visible from
        // updateProgressBars, so a failure shows an empty bar.
        setProgressBar(R.id.download_service_pb, 1000, 0, false);
        setProgressBar(R.id.download_service_pb_running_for_intl, 1000, 0, false);
    }

}

/*
 * Fills a custom download notification laid out by the constructor's named layout, resolving every
 * view and drawable id by resource name through ResUtil on each call, so that layout must contain
 * each id the setters use. Callers set icons, texts, the control button and its click intent, and
 * the progress bars, then attach the object to a notification. Each setter only records an action
 * that the host process applies when it inflates the views. Title and text colors and the title
 * size come from the NotificationStyle singleton when each setter runs. Three progress bars
 * coexist, a plain one and a running and paused pair, and updateProgress, showPausedProgress and
 * hideRunningProgress decide which of them is visible.
 */
package com.elravo.adn.huichuan.download.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.elravo.sdk.util.ResUtil;

public class DownloadNotificationRemoteViews extends RemoteViews {

    /**
     * Needed by every setter to look up ids by name; the ids are resolved again on each call
     * rather than cached.
     */
    private Context context;

    public DownloadNotificationRemoteViews(Context context, String packageName) {
        // The layout id must be resolved before super runs, because RemoteViews takes it at
        // construction; packageName names the package whose resources are used to inflate that
        // layout.
        super(packageName, ResUtil.getLayoutId(context, "adn_download_service_notification_bar"));
        this.context = context;
    }

    /**
     * 设置服务icon
     *
     * @param sourceId
     */
    public void setServiceIcon(int sourceId) {
        setImageViewResource(ResUtil.getViewId(context, "download_service_iv"), sourceId);
    }

    public void setTypeIcon(int sourceId) {
        setImageViewResource(ResUtil.getViewId(context, "download_type_icon"), sourceId);
    }

    public void setTypeIconVisible(boolean visible) {
        setViewVisibility(ResUtil.getViewId(context, "download_type_icon"), visible ? View.VISIBLE : View.GONE);
    }

    public void setServiceIconMaxWidth(int maxWidth) {
        // Records a call of setMaxWidth by method name on the icon view; it takes effect only when
        // the host applies these views.
        setInt(ResUtil.getViewId(context, "download_service_iv"), "setMaxWidth", maxWidth);
    }

    public void setServiceIconMaxHeight(int maxHeight) {
        setInt(ResUtil.getViewId(context, "download_service_iv"), "setMaxHeight", maxHeight);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        setTextViewText(ResUtil.getViewId(context, "download_service_title"), title);

        // Color and size are read from the NotificationStyle singleton on each call, so a style
        // change shows only after setTitle is called again.
        setTextColor(ResUtil.getViewId(context, "download_service_title"), NotificationStyle.getInstance(context).getTitleColor());
        // setFloat invokes the single-argument TextView.setTextSize, so the style's title size is
        // taken in scaled pixels.
        setFloat(ResUtil.getViewId(context, "download_service_title"), "setTextSize", NotificationStyle.getInstance(context).getTitleSize());
    }

    /**
     * 设置通知信息
     *
     * @param info
     */
    public void setInfo(String info) {
        setTextViewText(ResUtil.getViewId(context, "download_service_info"), info);

        // Info and speed share the style's text color, while the title uses its own title color.
        setTextColor(ResUtil.getViewId(context, "download_service_info"), NotificationStyle.getInstance(context).getTextColor());
    }

    /**
     * 设置速度文案
     */
    public void setSpeed(String speed) {
        setTextViewText(ResUtil.getViewId(context, "download_service_speed"), speed);
        setTextColor(ResUtil.getViewId(context, "download_service_speed"), NotificationStyle.getInstance(context).getTextColor());
    }

    /**
     * 显示控制按钮
     *
     * @param visible
     */
    public void setControlButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button also gives up its space in the layout.
        if (visible) {
            setViewVisibility(ResUtil.getViewId(context, "download_control_btn"),
                    View.VISIBLE);
        } else {
            setViewVisibility(ResUtil.getViewId(context, "download_control_btn"),
                    View.GONE);
        }
    }

    /**
     * 设置控制按钮背景
     *
     * @param paused
     */
    public void setControlButtonBackground(boolean paused) {
        // True selects the paused background drawable, false the downloading one; both are
        // resolved by name and set through setBackgroundResource when the views are applied.
        if (paused) {
            setInt(ResUtil.getViewId(context, "download_control_btn"),
                    "setBackgroundResource",
                    ResUtil.getDrawableId(context, "adn_download_control_btn_paused_bg"));
        } else {
            setInt(
                    ResUtil.getViewId(context, "download_control_btn"),
                    "setBackgroundResource",
                    ResUtil.getDrawableId(context, "adn_download_control_btn_downloading_bg"));
        }
    }

    /**
     * 设置控制按钮点击事件
     *
     * @param clickIntent
     */
    public void setControlClickIntent(PendingIntent clickIntent) {
        // The PendingIntent fires when the control button is tapped; without this call the button
        // has no action.
        setOnClickPendingIntent(ResUtil.getViewId(context, "download_control_btn"),
                clickIntent);
    }

    /**
     * Always hides the plain bar, shows the running bar and hides the paused one. progress and
     * secondaryProgress are on a 0 to 1000 scale, so 250 draws a quarter-filled bar; totalBytes
     * and remainBytes are not read. The running and paused bars receive the same values so that
     * showPausedProgress can swap them without a jump.
     */
    public void updateProgress(long downloadedBytes, long totalBytes, int progress, long remainBytes, int secondaryProgress) {
        setViewVisibility(ResUtil.getViewId(context, "download_service_pb"),
                View.GONE);
        setViewVisibility(ResUtil.getViewId(context, "download_service_pb_running_for_intl"),
                View.VISIBLE);
        setViewVisibility(ResUtil.getViewId(context, "download_service_pb_paused_for_intl"),
                View.GONE);
        // With nothing downloaded yet, all three bars switch to indeterminate mode, in which the
        // -1 progress is ignored, instead of showing an empty determinate bar.
        if (downloadedBytes > 0) {
            setProgressBar(ResUtil.getViewId(context, "download_service_pb_running_for_intl"), 1000, progress, false);
            setInt(ResUtil.getViewId(context, "download_service_pb_running_for_intl"), "setSecondaryProgress", secondaryProgress);

            setProgressBar(ResUtil.getViewId(context, "download_service_pb_paused_for_intl"), 1000, progress, false);
            setInt(ResUtil.getViewId(context, "download_service_pb_paused_for_intl"), "setSecondaryProgress", secondaryProgress);
        } else {
            setProgressBar(ResUtil.getViewId(context, "download_service_pb"), 1000, -1, true);
            setProgressBar(ResUtil.getViewId(context, "download_service_pb_running_for_intl"), 1000, -1, true);
            setProgressBar(ResUtil.getViewId(context, "download_service_pb_paused_for_intl"), 1000, -1, true);
        }
    }

    /**
     * Swaps the running bar for the paused one, which shows whatever updateProgress last wrote
     * into it.
     */
    public void showPausedProgress() {
        setViewVisibility(ResUtil.getViewId(context, "download_service_pb_running_for_intl"),
                View.GONE);
        setViewVisibility(ResUtil.getViewId(context, "download_service_pb_paused_for_intl"),
                View.VISIBLE);
    }

    public void hideRunningProgress() {
        setViewVisibility(ResUtil.getViewId(context, "download_service_pb_running_for_intl"),
                View.GONE);
    }

    /**
     * Sets the plain bar to an empty determinate state but puts the running bar into indeterminate
     * mode; visibility of all bars is left unchanged.
     */
    public void resetProgress() {
        setProgressBar(
                ResUtil.getViewId(context, "download_service_pb"),
                1000, 0, false);
        setProgressBar(
                ResUtil.getViewId(context, "download_service_pb_running_for_intl"),
                1000, 0, true);
    }

    /**
     * 构造自定义通知栏
     *
     * @param title
     * @param notification
     * @return
     */
    public Notification buildNotification(final String title, final Context notification, String channelId) {
        return null;
    }

    public boolean isCustomNotification() {
        return false;
    }
}

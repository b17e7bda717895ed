/*
 * Registers three low-importance notification channels for default, download and voice use. Each
 * pairs a fixed id from a getter with a name from string resources, read through the global
 * application. All three public create methods go through one helper, which does nothing below
 * Android O, so callers can invoke them on any API level. Code that posts notifications can then
 * use the same getters to target a channel.
 */
package com.norveza.android.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.norveza.controller.ui.R;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 通知 Channel
 */
public class NotificationChannels {

    private static void createChannel(NotificationManager notificationManager, String id, String channelName) {
        // Notification channels exist only from API 26 (O), so on older releases the call returns
        // without doing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    id, channelName, NotificationManager.IMPORTANCE_LOW);
            // Every channel gets this same description text, whichever id and name it is created
            // with.
            channel.setDescription("sq voice channel description");
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 创建默认 Channel
     */
    public static void createDefaultChannel(NotificationManager notificationManager) {
        createChannel(notificationManager,
                getDefaultChannelId(),
                AppContextHolder.getApplication().getString(R.string.channel_name_default));
    }

    /**
     * 创建下载 Channel
     */
    public static void createDownloadChannel(NotificationManager notificationManager) {
        createChannel(notificationManager,
                getDownloadChannelId(),
                AppContextHolder.getApplication().getString(R.string.channel_name_download));
    }

    /**
     * 创建语音 Channel
     */
    public static void createVoiceChannel(NotificationManager notificationManager) {
        createChannel(notificationManager,
                getVoiceChannelId(),
                AppContextHolder.getApplication().getString(R.string.channel_name_voice));
    }

    /**
     * 默认 channel id。
     */
    public static String getDefaultChannelId() {
        return "sq_notification_channel_id";
    }

    /**
     * 下载 channel id。
     */
    public static String getDownloadChannelId() {
        return "sq_notice_channel_id_download";
    }

    /**
     * 语音 channel id。
     */
    public static String getVoiceChannelId() {
        return "sq_notice_channel_id_voice";
    }
}

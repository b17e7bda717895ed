/*
 * Registers a low-importance notification channel with a fixed id and a localized name for
 * downloads on API 26 and later; on older versions it does nothing.
 */
package com.bravadex.android.downloads.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bravadex.android.downloads.R;

public class NotificationHelper {

    public static void createChannel(Context context, NotificationManager notificationManager) {
        // Channels exist only from API 26, so earlier versions skip the whole body; registering
        // the same id again is allowed by NotificationManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(context == null) {
                return;
            }
            CharSequence name = context.getResources().getString(R.string.channel_name_download);
            String description = "download channel description";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("download_notification_channel_id", name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}

/*
 * Builds a plain notification with only a title and text, which NotificationTextStyle inflates to
 * read the system's notification text style.
 */
package com.belnotec.adversdk.download.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {
    public static Notification buildNotification(final Context context, String title, String content) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content);
        Notification notification;
        // Notification.Builder.build() exists from API 16; older versions use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }

        return notification;
    }
}

/*
 * Builds and posts push notifications from AgooPushInfo, optionally with a downloaded image. With
 * no image URL, showNotification posts at once; otherwise it loads the image first and posts from
 * the loader callback. Either way, realNotify builds the notification, sends a push_show tracking
 * event and posts it, and then the optional runnable runs. A tap or a dismissal becomes a
 * broadcast back into the app carrying the push info, and the image size picks one of three custom
 * layouts.
 */
package com.norveza.service.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.ViewUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.utils.NotificationChannels;
import com.norveza.controller.push.R;
import com.norveza.service.push.a.BadgeUtil;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

/**
 * 显示Notification的工具类
 */
class NotificationHelper {

    private static final boolean DEBUG = PushConfig.DEBUG;

    /**
     * 显示通知，带大图片
     */
    public static void showNotification(final Context context, final AgooPushInfo info, final int id,
            final Runnable notifiedRunnable) {
        if (context == null) {
            return;
        }
        if (info == null) {
            return;
        }

        final String imageUrl = info.getImageUrl();
        // The loader callback uses only this application context, not the caller's context.
        final Context appContext = context.getApplicationContext();

        if (DEBUG) {
            AppLog.debug("PushAgent", "    NotificationManager.nofity(), context = " + appContext);
            AppLog.debug("PushAgent", "    NotificationManager.nofity(), imageUrl = " + imageUrl);
        }

        // Without an image URL the notification is posted synchronously with no picture, and the
        // callback runs right away.
        if (TextUtils.isEmpty(imageUrl)) {
            realNotify(context, info, null, id);
            runCallback(notifiedRunnable);
            return;
        }

        // 加载图片
        ImageLoader.getInstance().load(imageUrl, new OnLoadImageListener() {
            @Override
            public void onLoadImage(Object tag, ImageLoadResult res) {
                // A null load result is treated like a failed download: the notification is still
                // posted, only without the picture.
                Bitmap bigPicture;
                if (res != null) {
                    bigPicture = res.bitmap;
                } else {
                    bigPicture = null;
                }

                realNotify(appContext, info, bigPicture, id);
                runCallback(notifiedRunnable);
                if (bigPicture != null) {
                    PushUtils.onPushIgnored(info);
                }
                // The cached image file is removed from disk after every load attempt, whether or
                // not a bitmap came back.
                ImageLoader.getInstance().removeFromDisk(imageUrl);
            }
        });
    }

    /**
     * 取消消息通知
     */
    public static void cancelNotification(Context context, int id) {
        if (DEBUG) {
            AppLog.debug("PushAgent", "NotificationManager.cancel(), id = " + id + ", context = " + context);
        }

        // A null context does nothing, and any Throwable thrown by cancel is swallowed.
        if (context != null) {
            NotificationManagerCompat nm = NotificationManagerCompat.from(context);
            try {
                nm.cancel(id);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * 显示消息通知，带大图片
     */
    private static void realNotify(Context context, AgooPushInfo info, Bitmap bigPicture, int id) {
        // A null context or null info returns before anything else. The big-picture flag on info
        // is set before the title/text check, so it is updated even when nothing is shown.
        if (context == null) {
            return;
        }
        if (info == null) {
            return;
        }
        // 有通知图片，标记一下
        info.setHasBigPicture(bigPicture != null);
        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Both pending intents use the notification id as request code. Reposting the same id
        // replaces their extras through FLAG_UPDATE_CURRENT, while different ids keep separate
        // intents.
        PendingIntent contentIntent = createClickIntent(context, info, id);
        PendingIntent deleteIntent = createClearIntent(context, info, id);

        String title = info.getTitle();
        String text = info.getText();
        String ticker = info.getTicker();
        // This is the launcher badge count; only a positive value updates the badge after posting.
        int redCount = info.getLaunchIconRedCount();

        if (DEBUG) {
            AppLog.debug("PushAgent", "    NotificationManager.realNotify(), bigPicture = " + bigPicture);
        }

        // A missing title or text drops the whole notification, including the tracking event
        // below.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            return;
        }

        // In debug builds the push source is put in brackets before the title; for example, source
        // "agoo" and title "Sale" give "【agoo】Sale".
        if (AppConfig.DEBUG && !TextUtils.isEmpty(info.getFrom())) {
            title = "【" + info.getFrom() + "】" + title;
        }

        // Defaults give sound only, and auto-cancel removes the notification when it is tapped.
        // The small and large icon ids come from PushNotifyConfig and are 0 until
        // setNotificationIcon is called.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getDefaultChannelId());
        builder.setContentIntent(contentIntent).setDeleteIntent(deleteIntent)
                .setDefaults(Notification.DEFAULT_SOUND).setContentTitle(title)
                .setContentText(text).setTicker(ticker)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PushNotifyConfig.getLargeIconRes()))
                .setSmallIcon(PushNotifyConfig.getSmallIconRes()).setAutoCancel(true);

        if (AndroidVersion.isSdkAtLeast16()) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        // Only a loaded bitmap gets a custom layout; otherwise the standard title and text view is
        // kept.
        if (bigPicture != null) {
            applyBigPictureStyle(context, info, builder, bigPicture);
        }

        //推送弹出上传埋点
        TrackerManager.TrackerEvent trackerEvent = new TrackerManager.OtherEvent();
        // push_show is tracked before posting, so it is recorded even if build or notify then
        // throws.
        trackerEvent.setPageId("page_virtual_push")
                .setSpmCnt(TrackerIds.SPM_13011449)
                .setActionId("push_show")
                .putParam("qt", info.getQt())
                .putParam("rid", info.getRid())
                .putParam("task_id", info.getTaskId())
                .putParam("extra_info", info.getExtraInfo())
                .putParam("content", String.valueOf(info.getText()));
        trackerEvent.putParam("push_source", info.getFrom());
        trackerEvent.putParam("push_type", "push");
        TrackerManager.getInstance().track(trackerEvent);

        // Exceptions from building or posting are printed and dropped, and a failure also skips
        // the badge update for this push.
        try {
            Notification notify = builder.build();
            if (notificationManager != null) {
                // The default channel is created right before notify, because the builder targets
                // that channel id and Android 8+ drops notifications for a channel that does not
                // exist.
                NotificationChannels.createDefaultChannel(notificationManager);
                notificationManager.notify(id, notify);
            }
            if (redCount > 0) {
                // 更新桌面图标
                BadgeUtil.updateBadgeCount(notify, context, redCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (DEBUG) {
            AppLog.debug("PushAgent", "    NotificationManager.realNotify(), show notification");
        }
    }

    /**
     * A tap broadcasts the push info back to this package only, where the PushClickReceiver
     * registered in PushAgent listens for this action.
     */
    private static PendingIntent createClickIntent(Context context, AgooPushInfo info, int notifyId) {
        Intent intent = new Intent("com.norveza.controller.lite.push.click");
        intent.setPackage(context.getPackageName());
        intent.putExtra("push_info", info);
        return PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Dismissal uses the same request code as the click intent but a different action, so the
     * system keeps them as two separate PendingIntents.
     */
    private static PendingIntent createClearIntent(Context context, AgooPushInfo info, int notifyId) {
        Intent intent = new Intent("com.norveza.controller.lite.push.clear");
        intent.setPackage(context.getPackageName());
        intent.putExtra("push_info", info);
        return PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void runCallback(final Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    private static void applyBigPictureStyle(Context context, AgooPushInfo pushInfo,
            NotificationCompat.Builder builder, Bitmap bigPicture) {
        if (context == null) {
            return;
        }
        if (pushInfo == null) {
            return;
        }
        if (bigPicture == null) {
            return;
        }

        String title = pushInfo.getTitle();
        String content = pushInfo.getText();
        int type = getImageStyle(bigPicture);
        // The chosen image type is stored on pushInfo before the view is built.
        pushInfo.setImageType(type);
        if (1 == type) {
            // 左边一个小图片
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.notifycation_push_left_img);
            remoteViews.setImageViewBitmap(R.id.notifycation_icon, bigPicture);
            remoteViews.setTextViewText(R.id.notifycation_title, title);
            remoteViews.setTextViewText(R.id.notifycation_message, content);
            ViewUtils.setTextColorFromTheme(context, remoteViews, R.id.notifycation_title);
            ViewUtils.setTextColorFromTheme(context, remoteViews, R.id.notifycation_message);
            builder.setContent(remoteViews);
        } else if (2 == type) {
            // 长图
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.notifycation_push_long_img);
            remoteViews.setImageViewBitmap(R.id.notifycation_img, bigPicture);
            builder.setContent(remoteViews);
        } else if (3 == type) {
            // 大图片的
            if (AndroidVersion.isSdkAtLeast16()) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.notifycation_push_big_img);
                remoteViews.setImageViewBitmap(R.id.notifycation_img, bigPicture);
                builder.setCustomBigContentView(remoteViews);
            } else {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(bigPicture);
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(content);
                builder.setStyle(bigPictureStyle);
            }
        }
    }

    // 0 - 空, 1 - 200 * 120以下左图, 2 - 宽超过200且高不超过120的长图, 3 - 大图
    private static int getImageStyle(Bitmap bitmap) {
        // For example, 180x100 gives 1 and 400x100 gives 2. Both 400x300 and 150x300 give 3, since
        // any height above 120 means a big image whatever the width.
        if (bitmap == null) {
            return 0;
        }
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();

        if (w <= 200 && h <= 120) {
            return 1;
        } else if (w > 200 && h <= 120) {
            return 2;
        } else {
            return 3;
        }
    }

}

/*
 * Builds and keeps one ongoing playback notification with a custom RemoteViews layout whose
 * buttons send broadcasts. getNotification builds it once from a VoiceNotificationBean and returns
 * the cached object. update either cancels it on the close action or refreshes its texts and play
 * or pause button and posts it under ID. The cached mNotification is the shared state: it is
 * non-null while showing, and only cancel clears it so that the next getNotification rebuilds.
 */
package com.bravadex.android.audio.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bravadex.android.audio.bean.VoiceNotificationBean;
import com.bravadex.android.audio.service.R;
import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.LazyValue;
import com.bravadex.android.utils.NotificationColorUtils;
import com.norveza.android.utils.NotificationChannels;
import com.norveza.support.global.app.AppContextHolder;

public class VoiceNotificationManager {
    /**
     * The single notification id used by both notify and cancel.
     */
    public static final int ID = R.id.bravadex_audio_notification;

    /**
     * Created on the first getInstance call; the constructor is also public, so separate instances
     * with their own cached notification can still be made.
     */
    private static final LazyValue<VoiceNotificationManager> mInstance = new LazyValue<VoiceNotificationManager>() {
        @Override
        protected VoiceNotificationManager createInstance(Object... params) {
            return new VoiceNotificationManager();
        }
    };

    private Context mContext;

    private NotificationManager mNotificationManager;
    private Notification mNotification;

    public static VoiceNotificationManager getInstance() {
        return mInstance.get();
    }

    public VoiceNotificationManager() {
        mContext = AppContextHolder.getApplication();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Any action other than close is passed on as the play state, and an update before the
     * notification is built is ignored, since updateNotification edits the cached contentView.
     */
    public void update(VoiceNotificationBean bean, String action) {
        if ("close".equals(action)) {
            cancel();
        } else if (bean != null && isShowing()) {
            updateNotification(bean, action);
        }
    }

    /**
     * Builds only when nothing is cached, so a later bean is ignored until close cancels; with a
     * null bean and nothing cached this returns null.
     */
    public Notification getNotification(VoiceNotificationBean bean, String lastState) {
        if (bean != null && mNotification == null) {
            buildNotification(bean, lastState);
        }
        return mNotification;
    }

    private void buildNotification(VoiceNotificationBean bean, String lastState) {
        RemoteViews remoteViews;
        // A white contrast text color selects the default layout, and any other color selects the
        // black variant.
        if (NotificationColorUtils.getContrastTextColor(mContext) == Color.WHITE) {
            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.audio_sdk_voice_notification);
        } else {
            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.audio_sdk_voice_notification_black);
        }

        remoteViews.setImageViewBitmap(R.id.voice_icon, bean.getIcon());
        remoteViews.setTextViewText(R.id.voice_bookname, bean.getBookName());
        remoteViews.setTextViewText(R.id.voice_chaptername, bean.getChapterName());
        // Defaults to the pause button being shown; updatePlayPauseState overrides this only for
        // playing and pause, so other states keep these defaults.
        remoteViews.setViewVisibility(R.id.voice_play, View.GONE);
        remoteViews.setViewVisibility(R.id.voice_pause, View.VISIBLE);
        updatePlayPauseState(remoteViews, lastState);

        // All button broadcasts share request code 0 but differ in action, which keeps their
        // PendingIntents distinct.
        PendingIntent pauseIntent = createBroadcastIntent(mContext, "com.norveza.controller.intent.action.VOICE_PAUSE");
        remoteViews.setOnClickPendingIntent(R.id.voice_pause, pauseIntent);

        PendingIntent playIntent = createBroadcastIntent(mContext, "com.norveza.controller.intent.action.VOICE_PLAY");
        remoteViews.setOnClickPendingIntent(R.id.voice_play, playIntent);

        PendingIntent nextIntent = createBroadcastIntent(mContext, "com.norveza.controller.intent.action.VOICE_NEXT");
        remoteViews.setOnClickPendingIntent(R.id.voice_next, nextIntent);

        PendingIntent preIntent = createBroadcastIntent(mContext, "com.norveza.controller.intent.action.VOICE_PRE");
        remoteViews.setOnClickPendingIntent(R.id.voice_pre, preIntent);

        // The jump intent becomes the content intent for the whole notification rather than a
        // button; FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        PendingIntent jumpIntent = createJumpToIntent(mContext);

        PendingIntent closeIntent = createBroadcastIntent(mContext, "com.norveza.controller.intent.action.VOICE_CLOSE");
        remoteViews.setOnClickPendingIntent(R.id.voice_close, closeIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NotificationChannels.getVoiceChannelId());
        builder.setContentIntent(jumpIntent)
                .setContent(remoteViews)
                .setWhen(System.currentTimeMillis())
                .setTicker(bean.getBookName())
                .setOngoing(true)
                .setSmallIcon(com.bravadex.android.audio.AudioConstants.statusCode);

        // PRIORITY_MAX is set only when AndroidVersion.isSdkAtLeast16() holds.
        if (AndroidVersion.isSdkAtLeast16()) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        // Building only stores the notification; nothing here calls notify for a fresh build,
        // while updateNotification does so on later updates.
        mNotification = builder.build();
    }

    private void updateNotification(VoiceNotificationBean bean, String lastState) {
        // Edits the cached notification's own contentView in place, so the icon and pending
        // intents from the build remain; the voice channel is created before each notify.
        RemoteViews remoteViews = mNotification.contentView;
        remoteViews.setTextViewText(R.id.voice_bookname, bean.getBookName());
        remoteViews.setTextViewText(R.id.voice_chaptername, bean.getChapterName());
        updatePlayPauseState(remoteViews, lastState);
        try {
            if (mNotificationManager != null) {
                NotificationChannels.createVoiceChannel(mNotificationManager);
                mNotificationManager.notify(ID, mNotification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return mNotification != null;
    }

    private void cancel() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(ID);
        }
        // Clearing the cache makes isShowing false and lets the next getNotification rebuild from
        // a new bean.
        mNotification = null;
    }

    /**
     * Every intent carries the same marker extra, and FLAG_IMMUTABLE stops the sender from filling
     * in or altering it.
     */
    private PendingIntent createBroadcastIntent(Context context, String action) {
        Intent pauseIntent = new Intent(action);
        pauseIntent.putExtra("com.norveza.controller.intent.action.VOICE_NOTIFATION_INTENT_KEY",
                "com.norveza.controller.intent.action.VOICE_NOTIFATION_INTENT_VALUE");
        return PendingIntent.getBroadcast(context, 0, pauseIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent createJumpToIntent(Context context) {
        Intent intent = new Intent("com.norveza.controller.intent.action.VOICE_JUMPTO");
        intent.putExtra("com.norveza.controller.intent.action.VOICE_NOTIFATION_INTENT_KEY",
                "com.norveza.controller.intent.action.VOICE_NOTIFATION_INTENT_VALUE");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void updatePlayPauseState(RemoteViews remoteViews, String lastState) {
        // lastState must be non-null, since switching on a null String throws
        // NullPointerException; any other state leaves the visibilities unchanged.
        switch (lastState) {
            case "playing":
                remoteViews.setViewVisibility(R.id.voice_pause, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.voice_play, View.GONE);
                break;

            case "pause":
                remoteViews.setViewVisibility(R.id.voice_pause, View.GONE);
                remoteViews.setViewVisibility(R.id.voice_play, View.VISIBLE);
                break;
        }
    }

}

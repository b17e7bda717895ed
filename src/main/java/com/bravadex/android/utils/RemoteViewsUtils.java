package com.bravadex.android.utils;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * 通知自定义视图的样式。
 */
public class RemoteViewsUtils {

    /**
     * 文字使用与系统通知栏背景相配的颜色。
     */
    public static void applyTextStyle(Context context, RemoteViews remoteViews, int viewId) {
        remoteViews.setTextColor(viewId, NotificationColorUtils.getNotificationTextColor(context));
    }
}

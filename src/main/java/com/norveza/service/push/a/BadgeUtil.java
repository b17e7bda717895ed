/*
 * Sets or clears the number badge on the app's launcher icon, choosing a mechanism by substring
 * match on the lowercased Build.MANUFACTURER. The mechanisms are a reflective call on the
 * notification with a broadcast fallback, plain broadcasts, and content-provider calls.
 * updateBadgeCount first resolves the launcher activity's class name and clamps the count, then
 * takes the first manufacturer branch that matches. clearBadge is the same call with count 0 and
 * no notification.
 */
package com.norveza.service.push.a;

import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.support.global.AppLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 角标管理
 */
public class BadgeUtil {

    private static final String TAG = CommonUtils.addSqPrefix("BadgeUtil");

    /**
     * 清除角标
     */
    public static void clearBadge(Context context) {
        // With a null notification, the branch that needs a notification is skipped, so on those
        // devices this returns false and changes nothing.
        updateBadgeCount(null, context, 0);
    }

    public static boolean updateBadgeCount(Notification notification, Context context, int count) {
        // Every mechanism targets the launcher activity class, so without one nothing is sent and
        // the result is false.
        String launcherClassName = getLauncherClassName(context);
        if (TextUtils.isEmpty(launcherClassName)) {
            return false;
        }
        // The count is clamped to 0..99; for example -3 becomes 0 and 150 becomes 99.
        if (count < 0) {
            count = 0;
        } else if (count > 99) {
            count = 99;
        }
        // Lowercasing makes the substring checks case-insensitive, and the first matching branch
        // wins. brand is only logged.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND;
        AppLog.i(TAG,"Build.MANUFACTURER = " + manufacturer + ",brand=" + brand + ", count="+count);
        if (manufacturer.contains("xiaomi")) {
            // This branch acts only when a notification is given; otherwise control falls through
            // to the unsupported log and false.
            if (notification != null) {
                setMiuiBadge(notification, context, count, launcherClassName);
                return true;
            }
        }else if (manufacturer.contains("sony")) {
            // Broadcast branches return true as soon as the broadcast is sent, without any
            // confirmation. The two provider branches return the result of their call.
            sendSonyBadge(context, count, launcherClassName);
            return true;
        }else if (manufacturer.contains("samsung")) {
            sendSamsungBadge(context, count, launcherClassName);
            return true;
        }else if (manufacturer.contains("vivo")) {
            sendVivoBadge(context, count, launcherClassName);
            return true;
        }else if (manufacturer.contains("huawei")) {
            return sendHuaweiBadge(context, count, launcherClassName);
        }else if (manufacturer.contains("honor")) {
            return sendHonorBadge(context, count, launcherClassName);
        }
        AppLog.e(TAG, "unSupport badge");
        return false;
    }

    /**
     * The class name comes from the component of the package's launch intent. It is null when
     * there is no launch intent, the intent has no component, or any Throwable is raised.
     */
    private static String getLauncherClassName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // 获取应用的启动Intent
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                AppLog.e(TAG,"Unable to find launch intent for package " + context.getPackageName());
                return null;
            }
            // 启动Intent指向的组件
            ComponentName name = intent.getComponent();
            if (name == null) {
                return null;
            }
            // 返回启动Activity的类名
            return name.getClassName();
        } catch (Throwable e) {
            return null;
        }
    }

    private static void setMiuiBadge(Notification notification, Context context, int count, String launcherClassName) {
        //针对小米系，6和7角标与以往不同
        try {
            // Reflection reads the field "extraNotification", declared on the notification's
            // runtime class itself, and calls setMessageCount(int) on its value. Any failure along
            // the way, such as a missing field or method, ends in the catch and the broadcast
            // fallback.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);

            AppLog.i(TAG, "MIUI 6&7 method finish");
        } catch (Throwable e) {
            e.printStackTrace();
            AppLog.e(TAG, "try MIUI 6&7 error, then try MIUI 5 method ...");
            // The fallback names the component as "package/launcherClass" and sends the count as
            // text, with 0 sent as an empty string; for example, 5 is sent as "5".
            Intent intent1 = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            intent1.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/" + launcherClassName);
            intent1.putExtra("android.intent.extra.update_application_message_text", (count == 0 ? "" : String.valueOf(count)));
            context.sendBroadcast(intent1);
        }
    }

    private static void sendSonyBadge(Context context, int count, String launcherClassName) {
        boolean isShow = true;
        // A count of 0 hides the badge through the show flag, while the message extra still
        // carries "0".
        if (count == 0) {
            isShow = false;
        }
        Intent localIntent = new Intent();
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShow);
        // 类名
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
                launcherClassName);
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(localIntent);
        AppLog.e(TAG, "sendToSony finish ...");
    }

    private static void sendSamsungBadge(Context context, int count, String launcherClassName) {
        // The raw int count is sent together with the package and launcher class names; 0 is
        // passed through unchanged.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

        //Enter the current number of messages participants
        intent.putExtra("badge_count", count);

        //Participants input package names
        intent.putExtra("badge_count_package_name", context.getPackageName());

        //Enter the class name entry
        intent.putExtra("badge_count_class_name", launcherClassName);

        context.sendBroadcast(intent);

        AppLog.e(TAG, "sendToSamsumg finish ...");
    }

    private static void sendVivoBadge(Context context, int count, String launcherClassName) {
        // Same shape as the previous broadcast, with its own action and extra keys; the int count
        // is sent unchanged.
        Intent intentVivo = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intentVivo.putExtra("packageName", context.getPackageName());
        intentVivo.putExtra("className", launcherClassName);
        intentVivo.putExtra("notificationNum", count);
        context.sendBroadcast(intentVivo);
        AppLog.e(TAG, "sendToVivo finish ...");
    }

    private static boolean sendHuaweiBadge(Context context, int count, String launcherClassName) {
        try {
            // The package, launcher class and count go in a Bundle handed to the provider's
            // "change_badge" call method.
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launcherClassName);
            extra.putInt("badgenumber", count);
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
            // Success here means a resolver existed and the call returned no Bundle, so a returned
            // Bundle counts as failure. Any Throwable from the call is logged and gives false.
            Bundle bundle = contentResolver == null ? null : contentResolver.call(uri, "change_badge", null, extra);
            boolean success = contentResolver != null && bundle == null;
            AppLog.e(TAG, "sendToHuawei success count:" + count + ",result=" + success);
            return success;
        } catch (Throwable throwable) {
            AppLog.e(TAG, "sendToHuawei error:" + throwable);
        }
        return false;
    }

    private static boolean sendHonorBadge(Context context, int count, String launcherClassName) {
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launcherClassName);
            extra.putInt("badgenumber", count);
            ContentResolver contentResolver = context.getContentResolver();
            // Identical to the previous method except for the provider authority; the log text is
            // the same too.
            Uri uri = Uri.parse("content://com.hihonor.android.launcher.settings/badge/");
            Bundle bundle = contentResolver == null ? null : contentResolver.call(uri, "change_badge", null, extra);
            boolean success = contentResolver != null && bundle == null;
            AppLog.e(TAG, "sendToHuawei success count:" + count + ",result=" + success);
            return success;
        } catch (Throwable throwable) {
            AppLog.e(TAG, "sendToHuawei error:" + throwable);
        }
        return false;
    }

}

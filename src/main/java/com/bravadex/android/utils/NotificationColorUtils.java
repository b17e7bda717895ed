/*
 * Works out whether the system notification template uses dark text. It builds an empty
 * notification, inflates the notification's content layout and reads a TextView color from it.
 * isDarkNotification and getContrastTextColor build on getNotificationTextColor. The first
 * non-white color found, on the standard title or by a depth-first search of the layout, is cached
 * in a static field. Fallbacks are black on an exception or a missing content view and white when
 * no non-white text exists. Neither fallback is cached, so those cases are recomputed on every
 * call.
 */
package com.bravadex.android.utils;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

public class NotificationColorUtils {

    /**
     * @param context 上下文
     * @return 通知栏字体较深时返回黑色，否则返回白色
     */
    public static int getContrastTextColor(Context context) {
        return isDarkNotification(context) ? Color.BLACK : Color.WHITE;
    }

    /**
     * @param context 上下文
     * @return 判断当前通知栏文字颜色是不是比较深的颜色
     */
    public static boolean isDarkNotification(Context context) {
        int textColor = getNotificationTextColor(context);
        // Dark means within distance 180 of black. Gray 0x666666 (102 per channel) gives
        // sqrt(3·102²) ≈ 176.7 and counts as dark, while 0x757575 (117 per channel) gives ≈ 202.6
        // and counts as light.
        return isColorSimilar(Color.BLACK, textColor);
    }


    /**
     * 判断两个颜色值是否相似
     *
     * @param color1 第一个颜色值
     * @param color2 第二个颜色值
     * @return true/false
     */
    private static boolean isColorSimilar(int color1, int color2) {
        //对不带alpha颜色的补齐alpha值
        int baseColor = color1 | 0xff000000;
        int otherColor = color2 | 0xff000000;
        // Alpha is forced to full above, so only the RGB channels enter the distance.
        int redDiff = Color.red(baseColor) - Color.red(otherColor);
        int greenDiff = Color.green(baseColor) - Color.green(otherColor);
        int blueDiff = Color.blue(baseColor) - Color.blue(otherColor);
        //颜色的欧氏距离小于180
        return Math.sqrt(redDiff * redDiff + greenDiff * greenDiff + blueDiff * blueDiff) < 180.0;
    }

    /**
     * Stays null until a non-white text color is found, and is only set by this method and
     * findTextViewColor.
     */
    private static Integer textColorCache;

    /**
     * 获取当前系统版本的通知栏的字体颜色
     *
     * @param context 上下文
     * @return int 获取字体颜色
     */
    public static int getNotificationTextColor(Context context) {
        if (textColorCache != null) {
            return textColorCache;
        }
        try {
            Notification notification = new NotificationCompat.Builder(context).build();
            // A notification built with no content views may have a null contentView; in that case
            // black is returned without caching.
            if (notification.contentView == null) {
                return Color.BLACK;
            }
            int layoutId = notification.contentView.getLayoutId();
            // The inflated root is cast to ViewGroup. A different root type throws, and the catch
            // below turns that into black.
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(
                    layoutId, null, false);
            View notificationTitle = contentView.findViewById(android.R.id.title);
            if (notificationTitle != null) {
                // 优先使用标题的文字颜色
                int textColor = ((TextView) notificationTitle).getCurrentTextColor();
                // White is treated as "not found", so a white title falls through to the full
                // layout search.
                if (textColor != Color.WHITE) {
                    textColorCache = textColor;
                    if (DebugFlag.DEBUG) {
                        Log.e("NotificationUtils", "getNotificationTextColor: " + textColorCache);
                    }
                    return textColorCache;
                }
            }
            // A true result means findTextViewColor has already stored textColorCache, so it is
            // non-null when returned here.
            if (findTextViewColor(contentView)) {
                return textColorCache;
            }
        } catch (Exception e) {
            if (DebugFlag.DEBUG) {
                e.printStackTrace();
                Log.e("NotificationUtils", "getNotificationTextColor exception: " + e);
            }
            // 出现异常时默认返回黑色
            return Color.BLACK;
        }
        if (DebugFlag.DEBUG) {
            Log.e("NotificationUtils", "not find text Color use default: Color.WHITE");
        }
        // 未找到时默认返回白色
        return Color.WHITE;
    }

    /**
     * Searches depth-first in child order, so a nested group is searched fully before its later
     * siblings. The first TextView whose color is not white wins and is written to textColorCache.
     */
    private static boolean findTextViewColor(ViewGroup v) {
        int childCount = v.getChildCount();
        View view;
        for (int i = 0; i < childCount; i++) {
            view = v.getChildAt(i);
            if (view instanceof TextView) {
                int textColor = ((TextView) view).getCurrentTextColor();
                if (textColor != Color.WHITE) {
                    textColorCache = textColor;
                    if (DebugFlag.DEBUG) {
                        Log.e("NotificationUtils", "findTextViewColor: " + textColorCache);
                    }
                    return true;
                }
            } else if (view instanceof ViewGroup) {
                if (findTextViewColor((ViewGroup) view)) {
                    return true;
                }
            }
        }
        return false;
    }

}

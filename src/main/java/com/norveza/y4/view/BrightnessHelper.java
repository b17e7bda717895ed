/*
 * Reads the system screen brightness setting and turns it into a whole percentage of the 0 to 255
 * range.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.provider.Settings;

import com.bravadex.android.utils.SystemSettingsUtil;

public class BrightnessHelper {

    /**
     * 亮度
     */
    private static int getSystemBrightness(Context context) {
        return SystemSettingsUtil.getSystemIntOrDefault(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /***
     * 获取当前屏幕的亮度百分比
     */
    public static int getBrightnessPercent(Context context) {
        // Example: a setting of 128 gives 128 / 255 * 100 = 50.19, cast to 50; a missing setting
        // (-1) gives -0.39, which the int cast truncates to 0.
        return (int) (getSystemBrightness(context) / 255F * 100);
    }

}

/*
 * Reads and writes integer entries in Settings.System through a ContentResolver. putSystemInt and
 * getSystemIntOrDefault catch every Throwable, log it only when DebugFlag.DEBUG is set, and fall
 * back to false or the given default. getSystemInt instead lets a missing setting surface as
 * SettingNotFoundException.
 */
package com.bravadex.android.utils;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

public class SystemSettingsUtil {
    private static final boolean DEBUG = DebugFlag.DEBUG;

    public static boolean putSystemInt(ContentResolver cr, String name, int value) {
        try {
            // A rejected write, such as one that throws SecurityException, is caught and reported
            // as false.
            return Settings.System.putInt(cr, name, value);
        } catch (Throwable e) {
            if (DEBUG) {
                Log.e("SystemSettingsUtil", String.valueOf(e));
            }
            return false;
        }
    }

    public static int getSystemInt(ContentResolver cr, String name) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(cr, name);
    }

    public static int getSystemIntOrDefault(ContentResolver cr, String name, int def) {
        try {
            return Settings.System.getInt(cr, name, def);
        } catch (Throwable e) {
            if (DEBUG) {
                Log.e("SystemSettingsUtil", String.valueOf(e));
            }
            // Also returned when the lookup itself throws, not only when the name is absent.
            return def;
        }
    }
}

/*
 * Detects a YunOS ROM from two Java system properties. When one is found, it reads the cloud UUID
 * from Android system properties by calling android.os.SystemProperties through reflection.
 * getRomUuid returns that UUID, or an empty string on other ROMs. The UUID lookup tries a second
 * key when the first one yields "-1".
 */
package com.bravadex.android.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * 判断是否自定义RomOS
 *
 */
@SuppressWarnings("unused")
public class RomUtils {

    private final static String TAG = "RomUtils";

    private final static boolean DEBUG = DebugFlag.DEBUG;

    /**
     * 若为YunOS的Rom则返回其uuid，否则返回空字符串.
     * */
    public static String getRomUuid() {
        if (isYunOsRom()) {
            return getYunOsUuid();
        }
        return "";
    }

    /**
     * @return true if device run YunOS rom system
     */
    public static boolean isYunOsRom() {
        String name = System.getProperty("java.vm.name");
        String version = System.getProperty("ro.yunos.version");
        // Either a VM name containing "lemur" in any case, or any non-null ro.yunos.version value,
        // marks the ROM as YunOS.
        if ((name != null && name.toLowerCase().contains("lemur"))
                || (version != null)) {
            if (DEBUG) {
                Log.i(TAG, "IS YunOS Rom: name= " + name + ", version= " + version);
            }
            return true;
        } else {
            if (DEBUG) {
                Log.i(TAG, "IS NOT YunOS Rom: name= " + name);
            }
            return false;
        }
    }

    public static String getYunOsUuid() {
        String uuid = getSystemProperty("ro.aliyun.clouduuid", "-1");

        // "-1" is the shared default, so here it means the first key was unset or the reflective
        // read failed. The second key's result, including "-1", is returned unchanged.
        if ("-1".equals(uuid)) {
            uuid = getSystemProperty("ro.sys.aliyun.clouduuid", "-1");
            if (DEBUG) {
                Log.i(TAG, "魅族YunOs uuid="+uuid);
            }
        } else {
            if (DEBUG) {
                Log.i(TAG, "通用YunOd uuid="+uuid);
            }
        }

        return uuid;
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) through reflection. Any failure leaves
     * defaultValue, so callers never see an exception.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(null, key, defaultValue));
        } catch (Exception e) {
            if (DEBUG) {
                Log.w(TAG, "read YunOs property fail : " + e);
            }
        }
        return value;
    }

}

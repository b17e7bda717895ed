package com.uc.util.base.system;

/**
 * 读取系统属性。
 */
public class SystemProperties {

    public static int get(String key, int def) {
        return android.os.SystemProperties.getInt(key, def);
    }
}

/*
 * Reads string, int and boolean config values and writes boolean switches, all through
 * SharedPrefsUtils files. getString looks first in the "config" file under the configParams_
 * prefix, then in ConfigStore, then falls back to the default; getInt and getBoolean both start
 * from getString. getBoolean then falls through to a global "app_config_switches" file and then a
 * per-user file. Both of those use the key_ prefix and are the files the two setters write.
 */
package com.norveza.base.model.properties;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.base.common.UserSession;

/**
 * 配置参数与开关的读取和写入
 */
public class ConfigPro {
    private static final String TAG = "ConfigPro";
    // 操作开关的前缀
    public static final String KEY_OPERATION_PRE = "key_";

    // 存放广告的prefrences文件以configAD_开头
    public static final String KEY_CONFIG_PREFIX_AD = "configAD_";

    // 存储开关
    public static final String FILE_OPERATION_USER_DATA = "file_operation_data_";

    public static final String KEY_CONFIG_PREFIX_PARAMS = "configParams_";

    /**
     * 获取参数
     */
    public static String getString(String key, String defaultValue){
        String paramsKey = KEY_CONFIG_PREFIX_PARAMS + key;
    	//读取config中的参数，如果存在，返回
    	if(SharedPrefsUtils.contains2("config",paramsKey)){
    		return SharedPrefsUtils.getString2("config", paramsKey, defaultValue);
    	}
    	// Reached only when the prefs file lacks the prefixed key, so a value stored there wins
    	// over ConfigStore.
    	if(ConfigStore.getInstance().contains(key)){
    		return ConfigStore.getInstance().getString(key);
    	}
    	return defaultValue;
    }
    /**
     * 获取参数
     */
    public static int getInt(String key, int defaultValue){
    	String keyValue = getString(key,"");
    	if(!TextUtils.isEmpty(keyValue)){
    		try {
				// A non-numeric value such as "abc" is printed and the caller's default is
				// returned unchanged; an empty value skips parsing.
				defaultValue = Integer.parseInt(keyValue);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
    	}
    	return defaultValue;
    }

    /**
     * 获取开关参数
     *
     * @param key
     * @param defaultValue
     */
    public static boolean getBoolean(String key, boolean defaultValue){
    	String keyValue = getString(key,"");
    	if(!TextUtils.isEmpty(keyValue)){
    		try {
				// Both "true" in any case and "1" count as on; any other non-empty value, e.g.
				// "0", returns false without looking at the switch files.
				return Boolean.parseBoolean(keyValue)|| "1".equals(keyValue);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
    	}
        // Reached only when getString found nothing or an empty string; the key_ prefix matches
        // what both setters write.
        key = KEY_OPERATION_PRE + key;
        if(SharedPrefsUtils.contains2("app_config_switches", key)){
            return SharedPrefsUtils.getBoolean2("app_config_switches", key, defaultValue);
        }

        // The per-user file name appends the session user id, so for user "123" the file is
        // file_operation_data_123.
        String userId = UserSession.getUserId();
        String fileOperationName = FILE_OPERATION_USER_DATA + userId;
        if(SharedPrefsUtils.contains2(fileOperationName, key)){
            return SharedPrefsUtils.getBoolean2(fileOperationName, key, defaultValue);
        }
        return defaultValue;
    }

    public static void setOperationBoolean(String key, boolean defaultValue) {
        key = KEY_OPERATION_PRE + key;
        //写在这个文件里
        SharedPrefsUtils.putBoolean("app_config_switches", key, defaultValue);
    }

    public static void setUserOperationBoolean(String key, boolean defaultValue) {
        key = KEY_OPERATION_PRE + key;
        String userId = UserSession.getUserId();
        String fileOperationName = FILE_OPERATION_USER_DATA + userId;
        SharedPrefsUtils.putBoolean(fileOperationName, key, defaultValue);
    }
}

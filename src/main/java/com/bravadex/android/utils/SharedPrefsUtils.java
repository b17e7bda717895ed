/*
 * Wraps reads and writes of app SharedPreferences. The first String argument names the preferences
 * file, and a null or empty name selects the default preferences. Most writes go through one
 * helper that applies asynchronously on the main thread and commits synchronously on other
 * threads. The commit* methods always commit and return whether it succeeded. Every call looks the
 * file up again through the application context from AppContextHolder.
 */
package com.bravadex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;
import java.util.Map.Entry;

/**
 * SharedPreferences简单操作封装类
 */
public class SharedPrefsUtils {

    /**
     * The getters end in 2. If the entry holds a different type, SharedPreferences throws
     * ClassCastException instead of returning the default.
     */
    public static String getString2(String key, String name, String defaultValue){
        return getPrefs(key).getString(name, defaultValue);
    }

    public static void putString(String key, String name, String value) {
        Editor editor = getPrefs(key).edit();
        editor.putString(name, value);
        apply(editor);
    }

    private static void apply(Editor editor){
        // apply() only queues the disk write and returns at once, which keeps disk I/O off the UI
        // thread. On other threads, commit() blocks until the data is written, so the write is
        // finished on return. The boolean from commit is discarded here.
        if (isMainThread(Thread.currentThread())){
            editor.apply();
        }else {
            editor.commit();
        }
    }

    public static float getFloat2(String key, String name, float defaultValue){
        return getPrefs(key).getFloat(name, defaultValue);
    }

    public static void putFloat(String key, String name, float value) {
        Editor editor = getPrefs(key).edit();
        editor.putFloat(name, value);
        apply(editor);
    }

    public static long getLong2(String key, String name, long defaultValue){
        return getPrefs(key).getLong(name, defaultValue);
    }

    public static void putLong(String key, String name, long value) {
        Editor editor = getPrefs(key).edit();
        editor.putLong(name, value);
        apply(editor);
    }

    public static int getInt2(String key, String name, int defaultValue){
        return getPrefs(key).getInt(name, defaultValue);
    }

    public static void putInt(String key, String name, int value) {
        Editor editor = getPrefs(key).edit();
        editor.putInt(name, value);
        apply(editor);
    }

    /**
     * 调用commit保存
     *
     * @param key SharedPreference标示
     * @param name 属性名称
     * @param value 属性值
     * @return boolean 是否成功
     */
    public static boolean commitLong(String key, String name, long value) {
        Editor editor = getPrefs(key).edit();
        editor.putLong(name, value);
        // Commits even on the main thread, so the caller blocks until the disk write finishes.
        return editor.commit();
    }

    /**
     * 调用commit保存
     *
     * @param key SharedPreference标示
     * @param name 属性名称
     * @param value 属性值
     * @return boolean 是否成功
     */
    public static boolean commitInt(String key, String name, int value) {
        Editor editor = getPrefs(key).edit();
        editor.putInt(name, value);
        return editor.commit();
    }

    /**
     * 调用commit保存
     *
     * @param key SharedPreference标示
     * @param name 属性名称
     * @param value 属性值
     * @return boolean 是否成功
     */
    public static boolean commitString(String key, String name, String value) {
        Editor editor = getPrefs(key).edit();
        editor.putString(name, value);
        return editor.commit();
    }

    public static boolean getBoolean2(String key, String name, boolean defaultValue){
        return getPrefs(key).getBoolean(name, defaultValue);
    }

    private static boolean isMainThread(Thread thread){
        // Compares against the thread that owns the main Looper.
        return thread == Looper.getMainLooper().getThread();
    }

    public static void putBoolean(String key, String name, boolean value) {
        Editor editor = getPrefs(key).edit();
        editor.putBoolean(name, value);
        apply(editor);
    }

    public static void remove(String key, String name) {
        Editor editor = getPrefs(key).edit();
        editor.remove(name);
        apply(editor);
    }

    public static void clear(String key) {
        // Only clear catches failures, for example when the context or file lookup throws; the
        // other methods let such exceptions reach the caller.
        try {
            Editor editor = getPrefs(key).edit();
            editor.clear();
            apply(editor);
        } catch (Throwable e) {
            if (DebugFlag.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    public static boolean contains2(String key, String name) {
        return getPrefs(key).contains(name);
    }

    public static void putAll(String key, Map<String, Object> map) {
        Editor editor = getPrefs(key).edit();
        // A single editor holds all the entries, so they are written together in one apply or
        // commit. Values of any other type, including null and Double, are skipped silently.
        for (Entry<String, Object> entry : map.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(name, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(name, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(name, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(name, (Float) value);
            } else if (value instanceof String) {
                editor.putString(name, (String) value);
            }
        }
        apply(editor);
    }

    public static Map<String, ?> getAll2(String key) {
        return getPrefs(key).getAll();
    }

    /**
     * Works like contains2 but with the parameter names swapped: here name picks the file and key
     * is the entry.
     */
    public static boolean hasKey(String name, String key) {
        return getPrefs(name).contains(key);
    }

    private static SharedPreferences getPrefs(String key) {
        final Context ctx = AppContextHolder.getAppContext();
        // A null or empty name reaches the default preferences; any other name is opened with
        // MODE_PRIVATE.
        return !TextUtils.isEmpty(key) ?
                ctx.getSharedPreferences(key, Context.MODE_PRIVATE) : PreferenceManager.getDefaultSharedPreferences(ctx);
    }
}

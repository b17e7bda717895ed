/*
 * Singleton facade over the reader's preferences. Guide, help and first-open flags are read and
 * written in the "booksettings" preference file through SharedPrefsUtils. Reading history goes to
 * a separate preference file. Auto page turning, auto speed and keep-screen settings are forwarded
 * to the static settings2 ReadSettings class. The instance has no instance fields, so every call
 * reads or writes storage directly.
 */
package com.norveza.y4.common.file;

import android.content.Context;

import com.bravadex.android.utils.SharedPrefsUtils;

/**
 * 阅读设置管理
 */
public class ReadSettings {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile ReadSettings instance = null;

    /**
     * History entries live in their own preference file, so they never collide with keys in
     * "booksettings".
     */
    private static String historyPrefName = "sq_read_history";

    public static ReadSettings getInstance(Context context) {

        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (ReadSettings.class) {
                if (instance == null) {
                    instance = new ReadSettings();
                }
            }
        }
        return instance;
    }

    public int getGuideState() {
        // Returns 0 until setGuideState has stored a value.
        return SharedPrefsUtils.getInt2("booksettings", "guide_state", 0);
    }

    public void setGuideState(int guideState) {
        saveIntSetting("guide_state", guideState);
    }

    public void setAutoPageTurning(int autoPageTurning) {
        // Delegates to the static settings2 class, so the value is shared with every other user of
        // that class, not scoped to this instance.
        com.norveza.android.reader.settings2.ReadSettings.setAutoPageTurning(autoPageTurning);
    }

    public int getAutoPageTurning() {
        return com.norveza.android.reader.settings2.ReadSettings.getAutoPageTurning();
    }

    public void setAutoSpeed(int speed) {
        com.norveza.android.reader.settings2.ReadSettings.setAutoSpeed(speed);
    }

    public int getAutoSpeed() {
        return com.norveza.android.reader.settings2.ReadSettings.getAutoSpeed();
    }

    public void setHelpShown(boolean isHelpShown) {
        saveBooleanSetting("helpshow", isHelpShown);
    }

    public boolean isHelpShown() {
        return SharedPrefsUtils.getBoolean2("booksettings", "helpshow", false);
    }

    public boolean isFirstOpenRead() {
        // Defaults to true, so it reports a first open until markFirstOpenReadDone writes false.
        return SharedPrefsUtils.getBoolean2("booksettings", "firstOpenRead", true);
    }

    public void markFirstOpenReadDone() {
        SharedPrefsUtils.putBoolean("booksettings", "firstOpenRead", false);
    }

    public void setHelpScrollShown(boolean isHelpScrollShown) {
        saveBooleanSetting("helpscrollshow", isHelpScrollShown);
    }
    
    public void putHistory(String key,String data){
        // Uses the same key namespace as getHistory, so writing a key again overwrites the earlier
        // entry.
        SharedPrefsUtils.putString(historyPrefName,key,data);
    }
    
    public String getHistory(String key){
        // Returns an empty string when the key has never been written.
        return SharedPrefsUtils.getString2(historyPrefName,key,"");
    }

    public int getKeepScreenTime() {
        return com.norveza.android.reader.settings2.ReadSettings.getKeepScreenTime();
    }

    /**
     * Both save helpers write to "booksettings", the same file the getters read, so the reads and
     * writes stay paired.
     */
    private void saveIntSetting(String keyName, int value) {
        SharedPrefsUtils.putInt("booksettings", keyName, value);
    }

    private void saveBooleanSetting(String keyName, boolean value) {
        SharedPrefsUtils.putBoolean("booksettings", keyName, value);
    }

    public boolean isKeepScreenTimeTips() {
        return com.norveza.android.reader.settings2.ReadSettings.isKeepScreenTimeTips();
    }

    public void setKeepScreenTimeTips(boolean enable) {
        com.norveza.android.reader.settings2.ReadSettings.setKeepScreenTimeTips(enable);
    }
}

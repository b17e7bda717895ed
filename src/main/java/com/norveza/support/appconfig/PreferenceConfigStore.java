/*
 * Configuration source kept in SharedPreferences, one file per user id and looked up on every
 * call, so a change of user switches files at once. isEnabled returns false.
 */
package com.norveza.support.appconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

public class PreferenceConfigStore implements AppConfig.ConfigSource {

    public static void putValue(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        // On the main thread apply writes asynchronously so the UI is not blocked; on other
        // threads commit writes synchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    private static SharedPreferences getPrefs() {
        String name = "file_operation_data_" + AppConfigContext.getUserId();
        return AppConfigContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public boolean containsKey(String key) {
        return getPrefs().contains(key);
    }

    @Override
    public String getValue(String key) {
        return getPrefs().getString(key, "");
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

}

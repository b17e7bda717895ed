/*
 * Keeps four boolean flags (boutique, male, female and "two") in the shared-preferences store
 * named "preference", each read and written through SharedPrefsUtils under its own key. The class
 * holds no in-memory state, so every getter and setter goes straight to the store, and a value
 * written by a setter is what the matching getter reads next. Each getter passes false as the
 * default for a key that has never been written.
 */
package com.norveza.userpreference;

import com.bravadex.android.utils.SharedPrefsUtils;

public class PreferenceSetStore {

    /**
     * All four keys live under this one store name, so changing it makes the getters read from a
     * different store than the one earlier values were written to.
     */
    private static final String PREFERENCE_SET_PREFS_NAME = "preference";

    /**
     * Each key backs exactly one getter/setter pair; the keys must stay distinct, or two flags
     * would read and overwrite the same stored value.
     */
    private static final String KEY_PREFERENCE_SET_BOUTIQUE = "key_preference_set_boutique";
    private static final String KEY_PREFERENCE_SET_MALE = "key_preference_set_male";
    private static final String KEY_PREFERENCE_SET_FEMALE = "key_preference_set_female";
    private static final String KEY_PREFERENCE_SET_TWO = "key_preference_set_two";

    /**
     * The third argument, false, is the fallback when this key has not been stored yet.
     */
    public static boolean isBoutiqueSet() {
        return SharedPrefsUtils.getBoolean2(PREFERENCE_SET_PREFS_NAME, KEY_PREFERENCE_SET_BOUTIQUE, false);
    }

    public static void setBoutiqueSet(boolean isBoutiqueSet) {
        SharedPrefsUtils.putBoolean(PREFERENCE_SET_PREFS_NAME, KEY_PREFERENCE_SET_BOUTIQUE, isBoutiqueSet);
    }

    public static boolean isMaleSet() {
        return SharedPrefsUtils.getBoolean2(PREFERENCE_SET_PREFS_NAME, KEY_PREFERENCE_SET_MALE, false);
    }

    public static void setMaleSet(boolean isMaleSet) {
        SharedPrefsUtils.putBoolean(PREFERENCE_SET_PREFS_NAME, KEY_PREFERENCE_SET_MALE, isMaleSet);
    }

    public static boolean isFemaleSet() {
        return SharedPrefsUtils.getBoolean2(PREFERENCE_SET_PREFS_NAME, KEY_PREFERENCE_SET_FEMALE, false);
    }

    public static void setFemaleSet(boolean isFemaleSet) {
        SharedPrefsUtils.putBoolean(PREFERENCE_SET_PREFS_NAME, KEY_PREFERENCE_SET_FEMALE, isFemaleSet);
    }

    public static boolean isTwoSet() {
        return SharedPrefsUtils.getBoolean2(PREFERENCE_SET_PREFS_NAME, KEY_PREFERENCE_SET_TWO, false);
    }

    public static void setTwoSet(boolean isTwoSet) {
        SharedPrefsUtils.putBoolean(PREFERENCE_SET_PREFS_NAME, KEY_PREFERENCE_SET_TWO, isTwoSet);
    }
}

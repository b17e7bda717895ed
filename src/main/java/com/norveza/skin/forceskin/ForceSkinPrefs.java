/*
 * Stores force-skin state as strings in the shared-preferences file named force_skin, with each
 * setter writing one key through SharedPrefsUtils.commitString. reset clears the state by writing
 * empty strings rather than removing the keys.
 */
package com.norveza.skin.forceskin;

import com.bravadex.android.utils.SharedPrefsUtils;

public class ForceSkinPrefs {

    /**
     * Preferences file name used by every key below.
     */
    public static final String NAME = "force_skin";
    public static final String KEY_USER_ORIGIN_SKIN_VER = "sp_user_origin_skin_ver";
    public static final String KEY_CUR_FORCE_SKIN = "sp_cur_skin";
    public static final String KEY_NEXT_FORCE_SKIN = "sp_next_skin";
    public static final String KEY_NEED_REMOVE_SKIN_NET = "sp_need_remove_skin_net";
    public static final String KEY_NEED_REMOVE_SKIN_USER = "sp_need_remove_skin_user";


    public static void setUserOriginSkinVersion(String skinVer) {
        SharedPrefsUtils.commitString(NAME, KEY_USER_ORIGIN_SKIN_VER, skinVer);
    }

    public static void setCurrentSkin(String skinValue) {
        SharedPrefsUtils.commitString(NAME, KEY_CUR_FORCE_SKIN, skinValue);
    }

    public static void setNextSkin(String nextSkin) {
        SharedPrefsUtils.commitString(NAME, KEY_NEXT_FORCE_SKIN, nextSkin);
    }

    public static void setNeedRemoveSkinNet(String skinValue) {
        SharedPrefsUtils.commitString(NAME, KEY_NEED_REMOVE_SKIN_NET, skinValue);
    }

    public static void setNeedRemoveSkinUser(String skinValue) {
        SharedPrefsUtils.commitString(NAME, KEY_NEED_REMOVE_SKIN_USER, skinValue);
    }

    /**
     * An empty string stands for "unset" in each key; reset writes it to every key it clears.
     */
    public static void reset() {
        setCurrentSkin("");
        setNextSkin("");
        setUserOriginSkinVersion("");
        setUserOriginSkinVersion("");
        setNeedRemoveSkinNet("");
        setNeedRemoveSkinUser("");
    }

}

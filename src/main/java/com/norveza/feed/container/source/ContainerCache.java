/*
 * Stores raw page responses in a shared preferences file, one entry per page key and signed-in
 * user, so a later load can parse the last saved response.
 */
package com.norveza.feed.container.source;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.account2.AccountUtil;

public class ContainerCache {

    private static final String NAME_FILE_CONTAINER = "file_container_data";


    public static void saveCachedData(String pageKey, String data) {
        if (!TextUtils.isEmpty(pageKey) && !TextUtils.isEmpty(data)) {
            putString(buildCacheKey(pageKey), data);
        }
    }

    /**
     * A missing entry reads as the empty default and is returned as null.
     */
    public static String loadCachedData(String pageKey) {
        String data = getString(buildCacheKey(pageKey));
        return TextUtils.isEmpty(data) ? null : data;
    }

    /**
     * Appending the current user id keeps each account's entry apart, e.g. page key "home" for
     * user "42" becomes "home42".
     */
    private static String buildCacheKey(String pageKey) {
        return pageKey + AccountUtil.getCurrentUserId();
    }

    private static void putString(String key, String value) {
        SharedPrefsUtils.putString(NAME_FILE_CONTAINER, key, value);
    }

    private static String getString(String key) {
        return SharedPrefsUtils.getString2(NAME_FILE_CONTAINER, key, "");
    }
}

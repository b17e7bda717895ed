/*
 * Stores one string of reading-time data that has not been uploaded, under a single preferences
 * key. Each save replaces the previous value, and a read returns "" when nothing is stored.
 */
package com.norveza.base.readtime.storage;

import com.bravadex.android.utils.SharedPrefsUtils;

public class ReadTimeStorage {

    public static void saveUnuploaded(String infos) {
        SharedPrefsUtils.putString("notuploaded_book_readtime",
                "notuploaded_data", infos);
    }

    public static String getUnuploaded() {
        return SharedPrefsUtils.getString2("notuploaded_book_readtime",
                "notuploaded_data", "");
    }
}

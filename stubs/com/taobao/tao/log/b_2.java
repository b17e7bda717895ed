/*
 * Stand-in for the maker's log library's obfuscated facade com.taobao.tao.log.b_2: writes to the
 * Android log.
 */
package com.taobao.tao.log;

import android.util.Log;

public class b_2 {
    public static void aO(String module, String tag, String message) {
        Log.i(module + "." + tag, message);
    }
}

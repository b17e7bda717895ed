/*
 * Routes every call through one static AndroidLogger under a fixed outer tag, folding the caller's
 * tag into the message as "tag : msg".
 */
package com.norveza.android.reader.log;

import com.bravadex.android.readsdk.util.Logger;

public class LogUtil {

    private static Logger logger = new AndroidLogger();

    public static void log(String tag, String msg) {
        logger.d("WxReaderLogUtil", tag + " : " + msg);
    }
}

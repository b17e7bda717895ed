/*
 * Hands out a SimpleDateFormat for a pattern. On the main thread, one instance per pattern is
 * cached in a static HashMap and reused. Other threads get a new instance on every call, so
 * neither the map nor a shared formatter is used off the main thread.
 */
package com.uc.util.base.system;

import com.uc.util.base.thread.ThreadManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * SimpleDateFormat缓存：主线程上按格式复用实例，其他线程每次新建。
 */

public class DateFormatUtil {
    private static HashMap<String, SimpleDateFormat> mSimpleDateFormatCache = new HashMap<String, SimpleDateFormat>();
    /**
     * The trailing space is part of the pattern, so it also appears in timeFormat output.
     */
    private static final String						 TIME_FORMAT_STRING		= "yyyy-MM-dd HH:mm ";

    public static SimpleDateFormat getSimpleDateFormat(String format) {
        if (!ThreadManager.isMainThread()) {
            return new SimpleDateFormat(format);
        }
        SimpleDateFormat simpleDateFormat = mSimpleDateFormatCache.get(format);
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat(format);
            mSimpleDateFormatCache.put(format, simpleDateFormat);
        }
        return simpleDateFormat;
    }

    
    public static String timeFormat(long time) {
        String timeText = getSimpleDateFormat(TIME_FORMAT_STRING).format(new Date(time));
        return timeText;
    }
}

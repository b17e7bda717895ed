package com.elravo.sdk.util;

import java.util.TimeZone;

public class TimeZoneUtil {

    /**
     * The default zone's offset as "GMT+08:00".
     */
    public static String getGmtTimezone() {
        int offsetMinutes = TimeZone.getDefault().getRawOffset() / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format("GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}

package com.norveza.msgcenter.msgnotice;

import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    public static String formatTime(long time) {
        if (time < 10000000000L) { // 小于此值视为秒级时间戳，转换为毫秒
            time *= 1000;
        }
        Calendar calendar = Calendar.getInstance();
        float timeDis = calendar.getTimeInMillis() - time;
        float day = timeDis / (24 * 60 * 60 * 1000);
        float hour = timeDis / (60 * 60 * 1000);
        float minute = timeDis / (60 * 1000);
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDay = calendar.get(Calendar.DATE);

        Date date = new Date(time);
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMS = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DATE, 1);
        if ((curYear == calendar.get(Calendar.YEAR)) && (curMonth == calendar.get(Calendar.MONTH) + 1)
                && (curDay == calendar.get(Calendar.DAY_OF_MONTH))) {
            return "昨天";
        }
        boolean less10Month = month < 10;
        boolean less10Day = dayOfMS < 10;
        if (curYear > year) { // 按YYYY-MM-DD格式
            return year + "-" + (less10Month ? "0" : "") + month + "-" + (less10Day ? "0" : "") + dayOfMS;
        }
        if (day >= 1) { //按MM-DD格式
            return (less10Month ? "0" : "") + month + "-" + (less10Day ? "0" : "") + dayOfMS;
        }
        if (hour >= 1) { // x小时前
            return (int)hour + "小时前";
        }
        if (minute >= 1) { // x分钟前
            return (int)minute + "分钟前";
        }
        return "刚刚";
    }
}

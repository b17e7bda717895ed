/*
 * Clock text for the reader status bar that follows the system 12/24-hour setting. onResume,
 * reached through setVisible(true), registers a receiver for ACTION_TIME_TICK, which the system
 * sends each minute, and both that receiver and onResume itself rewrite the text via
 * getTimeString. onPause unregisters it, and receiverRegistered keeps the two paired across
 * repeated visibility changes.
 */
package com.bravadex.android.readsdk.view.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravadex.android.readsdk.R;
import com.bravadex.android.readsdk.view2.TextWidget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeView2 extends TextWidget {

    private boolean receiverRegistered;
    private BroadcastReceiver timeTickReceiver;
    /**
     * Static and shared by every instance, so all formatting goes through the synchronized
     * formatCurrentTime, since SimpleDateFormat is not thread-safe. The locale is fixed when the
     * class loads.
     */
    private static SimpleDateFormat format12h = new SimpleDateFormat("hh:mm", Locale.getDefault());
    private static SimpleDateFormat format24h = new SimpleDateFormat("HH:mm", Locale.getDefault());


    protected TimeView2() {
        super(null);
    }

    public void onResume() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            try {
                IntentFilter timeTickFilter
                        = new IntentFilter(Intent.ACTION_TIME_TICK);
                // Built once and reused, so the same object is later handed to unregisterReceiver.
                if (timeTickReceiver == null) {
                    timeTickReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            setText(getTimeString());
                        }
                    };
                }
                getContext().registerReceiver(timeTickReceiver, timeTickFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set immediately because the first tick only arrives at the next minute boundary.
        setText(getTimeString());
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            onResume();
        } else {
            onPause();
        }
    }

    public void onPause() {
        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                getContext().unregisterReceiver(timeTickReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取时间字符串
     * 12小时制时在时间前加上上午/下午标记，否则使用24小时制。
     */
    public String getTimeString() {
        return buildTimeString(getContext());
    }

    private String buildTimeString(Context ctx) {
        String timeString;
        // Only the exact value "12" selects 12-hour output; an unset setting returns null and
        // falls to 24-hour. Example: 14:05 in 12-hour mode gives the PM resource string followed
        // by "02:05".
        if (TextUtils.equals(get12HourSetting(ctx), "12")) {
            timeString = getAmPmMarker(ctx) + formatCurrentTime(format12h);
        } else {
            timeString = formatCurrentTime(format24h);
        }
        return timeString;
    }

    private static String get12HourSetting(Context ctx) {
        return Settings.System.getString(ctx.getContentResolver(), Settings.System.TIME_12_24);
    }

    private static String getAmPmMarker(Context ctx) {
        Calendar currentTime = Calendar.getInstance();
        int marker = currentTime.get(Calendar.AM_PM);
        String markerString;
        if (marker == Calendar.AM) {
            markerString = ctx.getResources().getString(R.string.reader_time_am);
        } else if (marker == Calendar.PM) {
            markerString = ctx.getResources().getString(R.string.reader_time_pm);
        } else {
            markerString = "";
        }
        return markerString;
    }

    /**
     * 得到当前时间
     */
    private static synchronized String formatCurrentTime(SimpleDateFormat df) {
        return df.format(new Date(System.currentTimeMillis()));
    }


    public  interface TimeChangeListener {
        void onTimeChanged();
    }
}

/*
 * Shows the current time and refreshes it on each ACTION_TIME_TICK broadcast, which arrives once a
 * minute while the receiver is registered. onResume registers the receiver and sets the text at
 * once, onPause unregisters it, and setVisible chooses between the two. On each tick the text is
 * updated first, then the optional listener is told. The default text follows the system
 * 12/24-hour setting, and subclasses change the format by overriding getTimeString.
 */
package com.norveza.reader.extensions.view.headtail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravadex.android.readsdk.R;
import com.bravadex.android.readsdk.view.status.TimeView2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeView extends TextView {

    /**
     * Both formats are shared by all instances and fixed to the default locale when the class
     * loads. SimpleDateFormat is not thread-safe, so they are used only through the synchronized
     * formatTime.
     */
    private static SimpleDateFormat format12h = new SimpleDateFormat("hh:mm", Locale.getDefault());
    private static SimpleDateFormat format24h = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private boolean registered;
    private TimeView2.TimeChangeListener listener;

    /** The constructor that layout inflation calls (layout_read_footer's reader_time). */
    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getTimeString is called here, before any subclass constructor body runs, so overrides
        // must not depend on subclass fields.
        setText(getTimeString());
    }

    public void setListener(TimeView2.TimeChangeListener l) {
        listener = l;
    }

    public void onResume() {
        if (!registered) {
            registered = true;
            try {
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
                getContext().registerReceiver(timeReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sets the text at once because the next tick may be up to a minute away.
        setText(getTimeString());
    }

    public void setVisible(boolean visible) {
        super.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            onResume();
        } else {
            onPause();
        }
    }

    public void onPause() {
        if (registered) {
            registered = false;
            try {
                getContext().unregisterReceiver(timeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateTime() {
        setText(getTimeString());
    }

    public String getTimeString() {
        return buildTimeString(getContext());
    }

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
            if (listener != null){
                listener.onTimeChanged();
            }
        }
    };

    private String buildTimeString(Context context) {
        // Only the value "12" selects the 12-hour form; "24" or an unset (null) setting falls
        // through to 24-hour. At 14:05 in 12-hour mode, the text is the PM marker followed by
        // "02:05".
        if (TextUtils.equals(readTimeFormatSetting(context), "12")) {
            return amPmMarker(context) + formatTime(format12h);
        } else {
            return formatTime(format24h);
        }
    }

    private static String readTimeFormatSetting(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
    }

    /**
     * 获取上午/下午标识
     *
     * @param context context
     * @return 上午/下午标识，无法判断时返回空串
     */
    private static String amPmMarker(Context context) {
        int amPm = Calendar.getInstance().get(Calendar.AM_PM);
        if (amPm == Calendar.AM) {
            return context.getResources().getString(R.string.reader_time_am);
        } else if (amPm == Calendar.PM) {
            return context.getResources().getString(R.string.reader_time_pm);
        }
        return "";
    }

    private synchronized static String formatTime(SimpleDateFormat format) {
        return format.format(new Date(System.currentTimeMillis()));
    }
}

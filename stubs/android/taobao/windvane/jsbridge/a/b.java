package android.taobao.windvane.jsbridge.a;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Stand-in for WindVane's notification helper (obfuscated names kept).
 */
public class b {
    /** Whether the app may post notifications. */
    public static boolean I(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}

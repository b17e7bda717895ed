/*
 * Checks and requests the permission to modify system settings. Below API 23 writing always counts
 * as allowed, and from 23 on Settings.System.canWrite decides. The request opens the system
 * settings screen for this package, and its result comes back to the activity with requestCode.
 */
package com.bravadex.android.utils.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.DebugFlag;

public class WriteSettingsHelper {

    public static boolean canWriteSettings(Context context) {
        if (AndroidVersion.isSdkAtLeast23()) {
            return Settings.System.canWrite(context);
        }
        return true;
    }

    public static void requestWriteSettings(Activity activity, int requestCode) {
        try {
            // The "package:" URI points the settings screen at this app's own entry.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            if (DebugFlag.DEBUG) {
                e.printStackTrace();
            }
        }
    }
}

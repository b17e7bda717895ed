/*
 * Holds the fixed set of phone-state and storage permissions that PermissionApplyActivity treats
 * as necessary, and restarts the app when any of them is missing.
 */
package com.bravadex.android.permission.process;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.bravadex.android.permission.PermissionAgent;

import java.util.List;

public class PermissionHelper {

    /**
     * 存储权限和获取设备状态权限
     */
    private static final String[] storagePermissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                                                                    Manifest.permission
                                                                            .READ_EXTERNAL_STORAGE, Manifest.permission
                                                                            .WRITE_EXTERNAL_STORAGE};

    public static String[] getStoragePermissions() {
        // Returns the shared array itself, so a caller that writes into it changes the set for
        // every later check.
        return storagePermissions;
    }

    public static List<String> getMissingStoragePermissions(Context context) {
        // Below API M this list is always empty, so the restart never triggers there.
        List<String> missingPermissions = PermissionAgent.getMissingPermissions(context, getStoragePermissions());
        return missingPermissions;
    }

    /**
     * 重启应用
     */
    public static void restartApp(Context context) {
        if (context == null) {
            return;
        }
        // The launch intent with CLEAR_TOP brings up the app's launcher activity, and System.exit
        // then ends the current process so that the activity starts in a fresh one.
        Intent i = context.getPackageManager().
                getLaunchIntentForPackage(context.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
        System.exit(0);
    }
}

package com.tencent.tinker.loader.shareutil;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for Tinker's internal helpers: the manifest's TINKER_ID, the process name, the VM.
 */
public class ShareTinkerInternals {
    /** Set by the app's loader (through reflection) before loading. */
    private static String processName = null;

    public static boolean isNullOrNil(String value) {
        return value == null || value.length() == 0;
    }

    public static String getManifestTinkerID(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData == null ? null : info.metaData.get("TINKER_ID");
            return id == null ? null : String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getProcessName(Context context) {
        if (processName == null) {
            processName = Application.getProcessName();
        }
        return processName;
    }

    public static boolean isInMainProcess(Context context) {
        String name = getProcessName(context);
        return name == null || name.equals(context.getPackageName());
    }

    public static boolean isVmArt() {
        String version = System.getProperty("java.vm.version");
        return version == null || !version.startsWith("1.");
    }
}

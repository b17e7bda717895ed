package com.elravo.sdk.util;

import android.os.Build;

public class SystemUtil {

    /**
     * "1" on a device whose build tags name a test (unofficial) build, else "0".
     */
    public static String isUname() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys") ? "1" : "0";
    }
}

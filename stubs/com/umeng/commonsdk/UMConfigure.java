// Stand-in for the Umeng common SDK (analytics start-up): it takes the app's key and channel and
// sends nothing (no analytics service here).
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    private static void ignoreSdkCheck(Context context) {
    }
}
